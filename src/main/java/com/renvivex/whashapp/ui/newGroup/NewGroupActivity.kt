/*
 * Lets the user pick group members and an image, then sends a create-group request and reports its
 * result. onCreate wires two adapters, the users list and the selected-members list. The users
 * list is given the selected-members adapter at construction. It then asks the view model for all
 * users and fills the list when that LiveData emits. Tapping the image button checks storage
 * permission, opens the gallery picker and stores the returned URI. Tapping the add button checks
 * the name, members and image, turns the image into a multipart part and observes the view model's
 * create-group result.
 */
package com.renvivex.whashapp.ui.newGroup

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renvivex.whashapp.R
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.pojo.response.Users
import com.renvivex.whashapp.ui.main.MainActivity
import com.renvivex.whashapp.ui.newGroup.adapters.UsersAdapter
import com.renvivex.whashapp.ui.newGroup.adapters.UsersSelectedAdapter
import kotlinx.android.synthetic.main.activity_new_group.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class NewGroupActivity : AppCompatActivity() {
    /**
     * Its usersSelected list is what gets checked and submitted when the add button is tapped.
     */
    lateinit var usersSelectedAdapter: UsersSelectedAdapter
    lateinit var usersAdapter: UsersAdapter
    /**
     * Stays null until the picker returns a result, and the group cannot be submitted while it is
     * null.
     */
    var groupImageUri: Uri? = null

    lateinit var addGroupViewModel: AddGroupViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_group)
        addGroupViewModel = ViewModelProviders.of(this).get(AddGroupViewModel::class.java)
        usersSelectedAdapter = UsersSelectedAdapter(applicationContext)
        rv_users_selected.adapter = usersSelectedAdapter
        usersAdapter = UsersAdapter(applicationContext, usersSelectedAdapter)
        rv_users.adapter = usersAdapter
        // The request starts before the observer is attached. This order still works because
        // LiveData hands its latest value to an observer once it becomes active.
        addGroupViewModel.allUser(User(applicationContext).token)
        addGroupViewModel.allUsersMutableLiveData.observe(this, Observer {
            usersAdapter.setData(
                it.data as ArrayList<Users>
            )
        })


        imb_group.setOnClickListener {
            // The Boolean result is ignored. The picker opens either right away or later from
            // onRequestPermissionsResult once permission is granted.
            isStoragePermissionGranted()
        }

        add_groub.setOnClickListener {
            val name: String = et_name.text.toString()
            // Branches are tried in order, so only the first problem is reported. For example, an
            // empty name with no members selected shows only the name error.
            when {
                name.isNotEmpty() && usersSelectedAdapter.usersSelected.isNotEmpty() && groupImageUri != null -> {
                    // The branch condition has just confirmed that groupImageUri is non-null.
                    val image = getImageToUpload(groupImageUri!!)
                    val progressDialog = ProgressDialog(this)
                    progressDialog.show()
                    addGroupViewModel.addGroup(
                        User(applicationContext).token,
                        name,
                        image,
                        usersSelectedAdapter.usersSelected,
                        usersAdapter.adminIds
                    )
                    // The result arrives asynchronously, and the progress dialog is dismissed on
                    // every outcome: success, server error or failed request.
                    addGroupViewModel.addGroupMutableLiveData.observe(this, Observer {
                        progressDialog.dismiss()
                        // An `error` of 0 means the group was created. Any other value shows the
                        // server's message, and a failed request (null) a notice.
                        if (it == null) Toast.makeText(
                            applicationContext,
                            R.string.request_failed,
                            Toast.LENGTH_SHORT
                        ).show()
                        else if (it.error == 0) {
                            Toast.makeText(
                                applicationContext,
                                resources.getString(R.string.group_succ),
                                Toast.LENGTH_SHORT
                            ).show()
                            // The activity does not call finish, so it stays on the back stack
                            // beneath MainActivity.
                            startActivity(Intent(this@NewGroupActivity,MainActivity::class.java))
                        } else Toast.makeText(
                            applicationContext,
                            it.message,
                            Toast.LENGTH_SHORT
                        ).show()

                    })
                }

                name.isEmpty() -> {
                    et_name.error = resources.getString(R.string.not_empty)
                }
                usersSelectedAdapter.usersSelected.isEmpty() -> {
                    Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.choose_group_members),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                groupImageUri == null -> {
                    Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.choose_group_image),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }


    }

    /**
     * From API 23 (M) onward, READ_EXTERNAL_STORAGE is a runtime permission and must be checked or
     * requested. On older versions it is granted at install time. Request code 111 is also used
     * for the picker.
     */
    fun isStoragePermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                gotoImage()
                true
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 111
                )
                false
            }
        } else {
            gotoImage()
            true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // requestCode is not checked, so any permission result whose first entry is granted opens
        // the picker. An interrupted request gives an empty array and falls through to the toast.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gotoImage()
        } else {
            Toast.makeText(
                applicationContext, R.string.image_prem_accept,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun gotoImage() {
        // ACTION_PICK on the external images collection lets the user choose one image. Its URI
        // comes back through onActivityResult.
        val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(
            Intent.createChooser(photoPickerIntent, "Select Picture"),
            111
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick or missing data leaves the earlier groupImageUri and preview unchanged.
        if (requestCode == 111 && RESULT_OK == resultCode && data != null) {
            imb_group.setImageURI(data.data!!)
            groupImageUri = data.data
        }
    }

    /**
     * Resolves the image to a file path through the MediaStore DATA column, then wraps that file
     * as the form field "image". The file name becomes the part's filename.
     */
    internal fun getImageToUpload(uri: Uri): MultipartBody.Part {
        val cursor = contentResolver.query(uri, null, null, null, null)
        // With no cursor, row or DATA value, the URI's own path is used as the file path.
        val filePath = if (cursor == null) {
            uri.path.toString()
        } else {
            // moveToFirst returns false when the query matched no rows. In that case, and when the
            // DATA column is missing, the URI's path is used instead.
            val found = cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            val path = (if (found && idx >= 0) cursor.getString(idx) else null) ?: uri.path.toString()
            cursor.close()
            path
        }
        val file = File(filePath)
        val requestFile: RequestBody = RequestBody.create(MediaType.parse("image/*"), file)
        return MultipartBody.Part.createFormData(
            "image",
            file.name, requestFile
        )
    }

}
