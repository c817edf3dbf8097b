/*
 * Builds a form screen that lists the user's groups, shows a live camera preview for taking
 * photos, and uploads a titled, priced, described entry with those photos to one chosen group.
 * onCreateView wires everything together: the view model fetches groups and posts them to
 * groupAdapter, the shutter button feeds JPEG bytes through mPicture into photosAdapter, and the
 * add button checks the fields before sending multipart parts through addE3lan. The camera is
 * opened only if permission is already held when the view is created, and onDestroy releases it.
 */
package com.renvivex.whashapp.ui.addE3lan

import android.Manifest
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.pojo.response.Group
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.addE3lan.adapters.GroupsAdapter
import com.renvivex.whashapp.ui.addE3lan.adapters.PhotosAdapter
import com.google.android.material.tabs.TabLayout

import okhttp3.MediaType
import okhttp3.RequestBody

class AddE3lanFragment : Fragment() {

    lateinit var v:View
    lateinit var addE3lanViewModel: AddE3lanViewModel
    lateinit var groupAdapter: GroupsAdapter
    lateinit var photosAdapter: PhotosAdapter
    /**
     * Set only when camera permission was granted at creation; because it is lateinit, reading it
     * otherwise throws.
     */
    lateinit var cameraApi: CameraApi
    /**
     * Stays null without camera permission at creation, and the button handlers use ?. so that
     * they do nothing then.
     */
    var mCamera:Camera?=null
    var mPicture: Camera.PictureCallback?=null



    public override fun onCreateView(

        inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
    ): View?{
        v= inflater.inflate(R.layout.activity_add_e3lan, container, false)


        addE3lanViewModel = ViewModelProviders.of(this).get(AddE3lanViewModel::class.java)

        groupAdapter= GroupsAdapter(activity!!)
        v.findViewById<RecyclerView>(R.id.rv_users_selected).adapter=groupAdapter




        // The token comes from a User built on the application context; the answer arrives later
        // through myGroupsMutableLiveData.
        addE3lanViewModel.myGroups(User(activity!!.applicationContext).token)

        addE3lanViewModel.myGroupsMutableLiveData.observe(viewLifecycleOwner, Observer {
            // An empty group list leaves the adapter untouched and asks the user to create a group
            // first, since an entry cannot be sent without a groupId.
            if(it.data.isEmpty())
            Toast.makeText(activity!!.applicationContext,activity!!.resources.getString(R.string.add_group_first), Toast.LENGTH_LONG).show()
            else
                groupAdapter.setData(it.data as ArrayList<Group>)
        })

        photosAdapter= PhotosAdapter(activity!!.applicationContext)



        v.findViewById<RecyclerView>(R.id.rv_photos).adapter=photosAdapter


        // The camera preview is only set up when the camera permission is already granted
        if(isCameraPermissionGranted()) {
            mCamera = Camera.open()
            cameraApi = CameraApi(activity!!.applicationContext, mCamera);
            val preview = v.findViewById(R.id.help_img) as FrameLayout
            preview.addView(cameraApi);

            // Receives the image bytes and ignores the second parameter, the camera.
            mPicture = Camera.PictureCallback { data, _ ->
                Log.e("fdkj", "eorjkt fe r")
                photosAdapter.addPhoto(data)

                // takePicture stops the preview, so it is restarted here to allow the next shot.
                mCamera!!.startPreview()
            }
        }



        v.findViewById<Button>(R.id.btn_take_photo).setOnClickListener {
            Log.e("fdkj", "eor-----------------------")

            // Shutter and raw callbacks are null; only mPicture runs, receiving the JPEG bytes,
            // which it adds to photosAdapter.
            // Without camera permission there is no camera, and the tap does nothing.
            mCamera?.takePicture(null, null, mPicture)
        }

        v.findViewById<ImageButton>(R.id.btn_add_product).setOnClickListener {
            val pd=ProgressDialog(activity!!)


            var name = v.findViewById<EditText>(R.id.et_title).text.toString()
            var price = v.findViewById<EditText>(R.id.et_price).text.toString()
            var desc = v.findViewById<EditText>(R.id.et_desc).text.toString()


                // A groupId of 0 means no group is chosen in groupAdapter; all four checks must
                // pass before anything is sent.
                if (name.length>0 && desc.length>0 && price.length>0 && groupAdapter.groupId!=0) {
                // The preview, if any, stays stopped during the upload and is restarted when the
                // answer arrives.
                mCamera?.stopPreview()
                pd.show()


                    // Every text value goes as a multipart/form-data body, including the token and
                    // the group id turned into a string; the photos go as photosAdapter.data.
                    addE3lanViewModel.addE3lan(RequestBody.create(MediaType.parse("multipart/form-data"),User(activity!!.applicationContext).token),
                        photosAdapter.data, RequestBody.create(MediaType.parse("multipart/form-data"), name), RequestBody.create(MediaType.parse("multipart/form-data"), desc),
                        RequestBody.create(MediaType.parse("multipart/form-data"), price), RequestBody.create(MediaType.parse("multipart/form-data"), groupAdapter.groupId.toString()))
                addE3lanViewModel.addE3lanMutableLiveData.observe(viewLifecycleOwner, Observer {
                    pd.dismiss()
                    mCamera?.startPreview()
                    // A null value means the request failed; error 0 means success, and any other
                    // value shows the server's message.
                    if (it == null) {
                        Toast.makeText(activity!!.applicationContext, R.string.request_failed, Toast.LENGTH_LONG).show()
                    } else if (it.error==0) {
                        v.findViewById<EditText>(R.id.et_title).setText("")
                        v.findViewById<EditText>(R.id.et_price).setText("")
                        v.findViewById<EditText>(R.id.et_desc).setText("")

                        Toast.makeText(activity!!.applicationContext,activity!!.resources.getString(R.string.add_succ), Toast.LENGTH_LONG).show()
                        // After success the form is cleared and the activity's tab layout jumps to
                        // its first tab.
                        activity!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
                    } else {
                        Toast.makeText(activity!!.applicationContext, it.message, Toast.LENGTH_LONG).show()


                    }

                })


            }else
                {

                    // Each empty field gets its own error text, so several fields can be marked in
                    // one tap.
                    if(name.length==0)
                        v.findViewById<EditText>(R.id.et_title).error=activity!!.resources.getString(R.string.not_empty)

                    if(desc.length==0)
                        v.findViewById<EditText>(R.id.et_desc).error=activity!!.resources.getString(R.string.not_empty)

                    if(price.length==0)
                        v.findViewById<EditText>(R.id.et_price).error=activity!!.resources.getString(R.string.not_empty)

                    if(groupAdapter.groupId==0)
                        Toast.makeText(activity!!.applicationContext,activity!!.resources.getString(R.string.choose_group), Toast.LENGTH_LONG).show()


                }

        }



        return  v
    }
    override fun onDestroy() {


        // mCamera is null when permission was missing at creation; the resulting exception is
        // swallowed here. The camera is released so that other apps and this screen can open it.
        try {
            mCamera!!.stopPreview()
            mCamera!!.release()
        }catch (e:Exception){}
        super.onDestroy()
    }
    fun isCameraPermissionGranted(): Boolean {
        // Below API 23 permissions are granted at install, so the check returns true.
        if (Build.VERSION.SDK_INT >= 23)
            if (ContextCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Asks the activity to request the permission and returns false at once; nothing
                // here waits for the user's answer, so the preview is not set up for this view.
                this.activity!!.requestPermissions(arrayOf(Manifest.permission.CAMERA), 111)
                return false
            }
        return true
    }
}
