/*
 * Shows the phone number passed in the "phone" extra on two labels and offers two exits: the next
 * button opens PersonalInfoActivity and the edit label returns to SignUpActivity. Both targets
 * start in a fresh task that clears this one, so Back never comes back here.
 */
package com.renvivex.whashapp.ui.signUp

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renvivex.whashapp.R

class CoupnActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupn)
        // The launching intent must carry extras, or the !! throws and the screen fails to open; a
        // missing "phone" key shows an empty string instead.
        val bundle: Bundle = intent.extras!!

        findViewById<TextView>(R.id.tv_phone).text = bundle.getString("phone", "")
        findViewById<TextView>(R.id.tv_phone_1).text = bundle.getString("phone", "")
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            val intent: Intent = Intent(this@CoupnActivity, PersonalInfoActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            val intent: Intent = Intent(this@CoupnActivity, SignUpActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }
}
