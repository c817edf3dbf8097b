package com.renvivex.whashapp.ui.loading

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView

import com.renvivex.whashapp.R

/**
 * A spinner with text, shown while a request runs and dismissed by the caller when the response
 * arrives. Back closes it, so a request that never answers does not lock the screen; a touch
 * outside does not.
 */
class LoadingDialog(context: Context, var text: String) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_loading).text = text
    }

    companion object {
        const val EXECUTING = "جاري التنفيذ..."
    }
}
