/*
 * Intro screen reached when no user id is stored. An auto-scrolling pager shows three drawable
 * slides, and the accept button starts sign-up.
 */
package com.renvivex.whashapp.ui.splash

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import cn.jerry.autoscroll.AutoScrollViewPager

import com.renvivex.whashapp.R
import com.renvivex.whashapp.ui.signUp.SignUpActivity
import com.renvivex.whashapp.ui.splash.adapters.SpalshAdapter

import java.util.ArrayList

class SplashActivity_1 : AppCompatActivity() {
    lateinit var adapter: SpalshAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_1)
        // The existing paint flags are kept and the underline flag is ORed in.
        findViewById<TextView>(R.id.tv_accept).paintFlags =
            findViewById<TextView>(R.id.tv_accept).paintFlags or Paint.UNDERLINE_TEXT_FLAG

        findViewById<Button>(R.id.btn_accept).setOnClickListener {
            var intent = Intent(this, SignUpActivity::class.java)
            // Clearing the task makes SignUpActivity the new root, so Back from sign-up cannot
            // return to this intro or the splash.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        adapter = SpalshAdapter(this)
        findViewById<AutoScrollViewPager>(R.id.auto_vp).adapter = adapter
        // fill must run after the adapter is created and attached, because it calls setData on the
        // lateinit field.
        fill()
    }

    private fun fill() {
        var list = ArrayList<Int>()
        list.add(R.drawable.s1)
        list.add(R.drawable.im2)
        list.add(R.drawable.im3)
        adapter.setData(list)
    }
}
