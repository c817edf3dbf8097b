/*
 * Shows the activity_mazad_details layout when created and keeps no state or logic of its own.
 */
package com.renvivex.whashapp.activites

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renvivex.whashapp.R

class MazadDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mazad_details)
    }
}
