package com.renvivex.whashapp.ui.addE3lan

import android.content.Context
import android.content.res.Configuration
import android.hardware.Camera
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Shows a preview of the camera passed in. That camera must be non-null when the surface is
 * created, since surfaceCreated dereferences it with !!.
 */
class CameraApi : SurfaceView , SurfaceHolder.Callback {
    lateinit var surfaceHolder : SurfaceHolder
    var camera : Camera? = null

     constructor(context: Context,camera: Camera?) : super(context) {
         this.camera = camera
         surfaceHolder = holder
         surfaceHolder.addCallback(this)
     }



    override fun surfaceChanged(p0: SurfaceHolder?, p1: Int, p2: Int, p3: Int) {
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        //read the current camera parameters
        val param = camera!!.getParameters();
                //check the app is running on Landscape or Portrait
        if(resources.configuration.orientation!= Configuration.ORIENTATION_LANDSCAPE){
            //running on portrait mode
            param.set("Orientation", "portrait");
            // setDisplayOrientation turns the on-screen preview, while setRotation sets the
            // orientation recorded in captured pictures.
            camera!!.setDisplayOrientation(90);
            param.setRotation(90);
        }else{
            //running on landscape mode
            param.set("Orientation", "landscape");
            camera!!.setDisplayOrientation(0);
            param.setRotation(0);
        }
                //set parameter
        camera!!.setParameters(param);
        // Parameters are applied first, and setPreviewDisplay must precede startPreview.
        try {
            camera!!.setPreviewDisplay(holder);
            camera!!.startPreview();
        }catch (e : Exception){
            // A preview failure leaves the preview blank; it is logged.
            Log.e("CameraApi", e.toString())
        }
    }

    override fun surfaceDestroyed(p0: SurfaceHolder?) {
    }
}
