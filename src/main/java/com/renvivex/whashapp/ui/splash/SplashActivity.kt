/*
 * Shows the splash layout, then after half a second routes on the stored user id. A non-zero id
 * opens MainActivity and zero opens the SplashActivity_1 intro. Either way the splash finishes, so
 * Back does not return to it.
 */
package com.renvivex.whashapp.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.renvivex.whashapp.R
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.main.MainActivity

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The no-argument Handler uses the current thread's looper, which is the main thread
        // inside onCreate.
        Handler().postDelayed({
            Log.e("bj", User(applicationContext).id.toString())
            if (User(applicationContext).id != 0) {
                var intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                var intent = Intent(this, SplashActivity_1::class.java)
                startActivity(intent)
                finish()
            }
        }, 500)
    }
}
