/*
 * Collects a display name and a profile picture, uploads both through SignUpViewModel.update, and
 * on success stores the returned user and opens MainActivity. Tapping the image runs the storage
 * permission check, which either opens the gallery picker at once or asks for permission, and the
 * grant callback then opens the picker. The picker's result fills the image button and sets
 * imageUri. The next button needs that URI and a non-empty name before it shows a progress dialog,
 * builds the multipart part and observes the view model's response.
 */
package com.renvivex.whashapp.ui.signUp

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.Observer
import com.renvivex.whashapp.R
import com.renvivex.whashapp.pojo.response.UpdateProfileResponse
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.main.MainActivity
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PersonalInfoActivity : AppCompatActivity() {


    /**
     * Obtained through ViewModelProviders scoped to this activity, so it survives configuration
     * changes; it is assigned in onCreate before any click handler can use it.
     */
    lateinit var signUpViewModel: SignUpViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_info)
        signUpViewModel = ViewModelProviders.of(this).get(SignUpViewModel::class.java)

        findViewById<ImageButton>(R.id.img).setOnClickListener {
            isStoragePermissionGranted()

        }
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            val pd: ProgressDialog = ProgressDialog(this@PersonalInfoActivity)
            val name: String = findViewById<EditText>(R.id.et_name).text.toString()
            // Both inputs are required. When either is missing, the else branch flags each one on
            // its own, so an empty name with no image gives both the field error and the toast.
            if (name.length > 0 && imageUri != null) {
                pd.show()
                signUpViewModel.update(
                    applicationContext,
                    getImageToUpload(imageUri!!),
                    name
                )
                // The dialog is dismissed on any response, but user data is stored only when error
                // is 0. A failed request (null) is told.
                signUpViewModel.updateProfileMutableLiveData.observe(
                    this@PersonalInfoActivity,
                    object : Observer<UpdateProfileResponse> {
                        override fun onChanged(updateProfileResponse: UpdateProfileResponse?) {
                            pd.dismiss()
                            if (updateProfileResponse == null) {
                                Toast.makeText(applicationContext, R.string.request_failed, Toast.LENGTH_SHORT).show()
                            } else if (updateProfileResponse.error == 0) {
                                Toast.makeText(
                                    applicationContext,
                                    resources.getString(R.string.update_succ),
                                    Toast.LENGTH_SHORT
                                ).show()
                                // A space is appended to the stored last name, so a last name of
                                // "X" is saved as "X ".
                                User(applicationContext).setUserData(
                                    updateProfileResponse.data.first_name,
                                    updateProfileResponse.data.last_name + " ",
                                    updateProfileResponse.data.address,
                                    updateProfileResponse.data.phone,
                                    updateProfileResponse.data.image
                                )
                                pd.dismiss()
                                startActivity(Intent(this@PersonalInfoActivity, MainActivity::class.java))

                            }

                        }

                    })
            } else {
                if (name.length == 0) {
                    findViewById<EditText>(R.id.et_name).error =
                        resources.getString(R.string.enter_name)
                }
                if (imageUri == null) {
                    Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.choose_image),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Returns whether the picker was opened directly. From API 23 the runtime
     * READ_EXTERNAL_STORAGE grant is checked; without it, a request with code 111 is made, false
     * is returned, and the picker opens later from onRequestPermissionsResult. Below API 23
     * permissions are granted at install, so the picker opens straight away.
     */
    fun isStoragePermissionGranted(): Boolean {
        if (Build.VERSION.SDK_INT >= 23) {

            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                gotoImage()
                return true
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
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
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read, since one permission was requested. An empty array, which
        // Android delivers when the request is cancelled, counts as a denial.
        if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(
                applicationContext,
                R.string.image_prem_accept,
                Toast.LENGTH_SHORT
            ).show()
        } else {
            gotoImage()
        }
    }

    /**
     * Set only by a successful pick in onActivityResult and read by the next button; while it
     * stays null the upload cannot start.
     */
    var imageUri: Uri? = null;
    private fun gotoImage() {

        // Wraps a pick intent over external image media in a chooser; onActivityResult matches
        // request code 111 to recognise this result.
        startActivityForResult(
            Intent.createChooser(
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                "Select Picture"
            ), 111
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
        // A cancelled pick, or any result other than RESULT_OK, leaves the current image and
        // imageUri unchanged; an OK result with no intent or data URI throws at the !! below.
        if (requestCode == 111 && RESULT_OK == resultCode) {
            val img: ImageButton = findViewById(R.id.img)
            img.setImageURI(imageReturnedIntent!!.data!!)
            imageUri = imageReturnedIntent.data

        }
    }

    /**
     * Resolves the picked content URI to a file path through the DATA column. When the query
     * returns null, or no row or DATA value, the URI's own path is used instead. The file is sent as multipart field
     * "image" under its own file name.
     */
    fun getImageToUpload(uri: Uri): MultipartBody.Part {
        val filePath: String
        val cursor: Cursor? = contentResolver.query(uri, null, null, null, null)
        if (cursor == null)
            filePath = uri.path.toString()
        else {
            val found = cursor.moveToFirst()
            val idx: Int = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            filePath = (if (found && idx >= 0) cursor.getString(idx) else null) ?: uri.path.toString()
            cursor.close()
        }

        val file = File(filePath)
        val reqFile = RequestBody.create(MediaType.parse("image/*"), file)
        return MultipartBody.Part.createFormData("image", file.name, reqFile)
    }



}
