/*
 * Shows the signed-in user's profile with lists of their groups, favorites and deals, and lets
 * them edit their name, phone and picture. onCreate wires the three adapters, asks
 * ProfileViewModel for each list using the stored token, and hides a section whose list comes back
 * empty. The edit icon opens and closes the edit controls through vis and the editable flag.
 * Picking a picture runs through the storage permission check, a chooser and onActivityResult,
 * which records imageUri. Update sends either that picked file via getImageToUpload or the
 * displayed picture re-encoded via localImage, and on success saves the returned fields into User.
 */
package com.renvivex.whashapp.ui.profile

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Deal
import com.renvivex.whashapp.pojo.response.Favorite
import com.renvivex.whashapp.pojo.response.Group
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.profile.adapters.DealsAdapter
import com.renvivex.whashapp.ui.profile.adapters.FavoriteAdapter
import com.renvivex.whashapp.ui.profile.adapters.GroupsAdapter
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_my_profile.*

import java.io.ByteArrayOutputStream
import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class MyProfileActivity : AppCompatActivity() {


    lateinit var profileViewModel: ProfileViewModel
    /**
     * Set only in onActivityResult after a successful pick; while it stays null, update re-encodes
     * the shown picture instead of reading a file.
     */
    var imageUri: Uri? = null
    /**
     * True means the next tap on img_edit opens the edit controls; it flips after every tap, so it
     * tracks whether those controls are currently hidden.
     */
    var editable = true
    lateinit var groupAdapter: GroupsAdapter
    lateinit var favoriteAdapter: FavoriteAdapter
    lateinit var dealsAdapter: DealsAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)

        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        im_back.setOnClickListener {
            finish()
        }
        groupAdapter = GroupsAdapter(applicationContext)
        favoriteAdapter = FavoriteAdapter(applicationContext)
        dealsAdapter = DealsAdapter(applicationContext)

        rv_deals.adapter = dealsAdapter
        rv_fav.adapter = favoriteAdapter
        rv_groups.adapter = groupAdapter

        // The remote picture loads only when a stored file name exists; its URL is USER_IMG_URL
        // with that name appended.
        if (User(applicationContext).image.length > 0) {
            Picasso.get().load(ApiCreater.USER_IMG_URL + User(applicationContext).image)
                .into(cim_user)
        }
        img_edit.setOnClickListener {
            if (editable) {
                vis(true)
                // imb_user is filled here, when the controls open, so a later update without a new
                // pick re-encodes whatever was loaded at this point.
                if (User(applicationContext).image.length > 0) {
                    Picasso.get()
                        .load(ApiCreater.USER_IMG_URL + User(applicationContext).image)
                        .into(imb_user)
                }
            } else {
                vis(false)
            }
            editable = !editable
        }

        btn_add_img.setOnClickListener {
            isStoragePermissionGranted()
        }
        imb_user.setOnClickListener {
            isStoragePermissionGranted()
        }
        btn_update.setOnClickListener {
            // A new dialog is made on each tap but shown only when both fields are filled.
            val dialog = ProgressDialog(this)
            val name = et_name.text.toString()
            val phone = et_phone.text.toString()
            if (name.isNotEmpty()&&phone.isNotEmpty()) {
                dialog.show()
                if (imageUri != null) {
                    profileViewModel.update(
                        applicationContext,
                        getImageToUpload(imageUri!!),
                        name,
                        phone
                    )
                    // The dialog is dismissed on any result. Null means the request failed; a
                    // non-zero error closes the dialog without any message.
                    profileViewModel.updateProfileMutableLiveData.observe(this, Observer {
                        dialog.dismiss()
                        if (it == null)
                            Toast.makeText(applicationContext, R.string.request_failed, Toast.LENGTH_SHORT).show()
                        else if (it.error == 0) {

                            Toast.makeText(
                                applicationContext,
                              resources.getString(R.string.update_succ),
                                Toast.LENGTH_SHORT
                            ).show()
                            // Stores the server's copy of the profile, with a trailing space
                            // appended to last_name, so the saved image name matches what was
                            // uploaded.
                            User(applicationContext).setUserData(
                                it.data.first_name,
                                it.data.last_name+" ",
                                it.data.address,
                                it.data.phone,
                                it.data.image
                            )
                            vis(false)
                        }
                    })
                } else {
                    // With no new pick, the picture currently in imb_user is sent under the stored
                    // image file name.
                    profileViewModel.update(applicationContext, localImage(), name, phone)
                    profileViewModel.updateProfileMutableLiveData.observe(this, Observer {
                        dialog.dismiss()
                        if (it == null)
                            Toast.makeText(applicationContext, R.string.request_failed, Toast.LENGTH_SHORT).show()
                        else if (it.error == 0) {

                            Toast.makeText(
                                applicationContext,
                                resources.getString(R.string.update_succ),
                                Toast.LENGTH_SHORT
                            ).show()
                            User(applicationContext).setUserData(
                                it.data.first_name,
                                it.data.last_name+" ",
                                it.data.address,
                                it.data.phone,
                                it.data.image
                            )
                            vis(false)
                        }
                    })
                }

            }
            else{
                // Both checks run on their own, so each empty field shows its own error.
                if(name.isEmpty()){
                    et_name.error=resources.getString(R.string.enter_name)
                }
                if(phone.isEmpty()){
                    et_phone.error=resources.getString(R.string.enter_phone)
                }
            }


        }


        // Each list request uses the stored token. On an empty list the observer hides the list
        // and its title, plus the divider view for groups, and shows a toast; otherwise the data
        // goes to the adapter.
        profileViewModel.myGroups(User(applicationContext).token)
        profileViewModel.myGroupsMutableLiveData.observe(this, Observer {
            if (it.data.isEmpty()) {
                rv_groups.visibility= View.GONE
                tv_g.visibility= View.GONE
                view.visibility= View.GONE
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.no_group),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                groupAdapter.setData(it.data as ArrayList<Group>)
            }
        })

        profileViewModel.myFavorites(User(applicationContext).token)
        profileViewModel.myFavoritesMutableLiveData.observe(this, Observer {
            if (it.data.isEmpty()) {
                rv_fav.visibility= View.GONE
                tv_b.visibility= View.GONE
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.no_favorite),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                favoriteAdapter.setData(it.data as ArrayList<Favorite>)
            }
        })

        profileViewModel.myDeals(User(applicationContext).token)
        profileViewModel.myDealsMutableLiveData.observe(this, Observer {
            if (it.data.isEmpty()) {
                rv_deals.visibility= View.GONE
                tv_a.visibility= View.GONE
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.no_deals),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                dealsAdapter.setData(it.data as ArrayList<Deal>)
            }
        })


    }

    /**
     * Both callers ignore the return value. On API 23 and above, a missing permission triggers a
     * request with code 111, and the picker then opens from onRequestPermissionsResult instead.
     * Below 23 the picker opens directly.
     */
    fun isStoragePermissionGranted():Boolean {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                gotoImage()
                return true
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    111
                )
                return false
            }
        } else {

            gotoImage()
            return true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read because exactly one permission is requested; an empty
        // array, as when the request is interrupted, is treated as a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gotoImage()
        } else {
            Toast.makeText(applicationContext, R.string.image_prem_accept, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Reuses code 111 from the permission request; the two cannot clash because their results
     * arrive in different callbacks.
     */
    private fun gotoImage() {
        val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(Intent.createChooser(i, "Select Picture"), 111)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both image views show the pick at once, but nothing is uploaded until update is tapped;
        // a cancelled pick leaves imageUri unchanged.
        if (requestCode == 111 && RESULT_OK == resultCode && null != data) {
            imb_user.setImageURI(data.data!!)
            cim_user.setImageURI(data.data!!)
            imageUri = data.data
        }
    }

    /**
     * Turns a picked content URI into a multipart part named "image". The file path comes from the
     * first row's DATA column. If the query returns no cursor, row or DATA value, the URI's own
     * path is used as the file path.
     */
    fun getImageToUpload(uri: Uri): MultipartBody.Part {
        val cursor = contentResolver.query(uri, null, null, null, null)
        var filePath: String = if (cursor == null) {
            uri.path.toString()
        } else {
            val found = cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            // For example, a MediaStore URI whose row has a DATA value yields that absolute path,
            // while a URI with no matching row falls back to its own path segment.
            val path = (if (found && idx >= 0) cursor.getString(idx) else null) ?: uri.path.toString()
            cursor.close()
            path
        }
        val file = File(filePath)
        // The body references the file rather than copying it, so the file is read when the
        // request is written out.
        val requestFile: RequestBody = RequestBody.create(MediaType.parse("image/*"), file)
        return MultipartBody.Part.createFormData("image", file.name, requestFile)
    }

    /**
     * Shows or hides the add-image button, the editable picture, the update button and tb_2
     * together, and swaps the icon between clear and edit to match; called from the edit tap and
     * after a successful update.
     */
    fun vis(visible: Boolean) {
        if (visible) {
            btn_add_img.visibility = View.VISIBLE
            imb_user.visibility = View.VISIBLE
            btn_update.visibility = View.VISIBLE
            tb_2.visibility = View.VISIBLE

            img_edit.setImageResource(R.drawable.ic_clear_black_24dp)
        } else {
            btn_add_img.visibility = View.GONE
            imb_user.visibility = View.GONE
            btn_update.visibility = View.GONE
            tb_2.visibility = View.GONE

            img_edit.setImageResource(R.drawable.ic_edit_black_24dp)
        }
    }

    // Uploads the currently shown picture when no new one was picked
    fun localImage():MultipartBody.Part{
        // The picture is re-encoded as JPEG at quality 100 and sent as bytes under the same part
        // name "image" that getImageToUpload uses, so the server gets one field either way.
        val bitmap = imb_user.getDrawable().toBitmap()
        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,bos)
        val requestFile: RequestBody = RequestBody.create(MediaType.parse("image/*"), bos.toByteArray())
        return MultipartBody.Part.createFormData("image", User(applicationContext).image, requestFile)
    }

}
