/*
 * Shows the bidders for one listing, whose id arrives as the int extra e3lan_id. onCreate attaches
 * MUsersAdapter to the RecyclerView, asks ElmazaidonViewModel to fetch with the stored user token,
 * and observes its LiveData. Each emission hides the progress bar, then either shows a failure
 * toast on null or hands the list to the adapter.
 */
package com.renvivex.whashapp.ui.elmezaidoon

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.pojo.response.MUser
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.elmezaidoon.adapters.MUsersAdapter

import java.util.ArrayList

class BiddersActivity : AppCompatActivity() {

    lateinit var elmazaidonViewModel: ElmazaidonViewModel
    lateinit var adapter: MUsersAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bidders)

        elmazaidonViewModel = ViewModelProviders.of(this).get(ElmazaidonViewModel::class.java)
        adapter = MUsersAdapter(applicationContext)
        findViewById<RecyclerView>(R.id.rv_mezaidon).adapter = adapter
        // The !! throws if the activity was started without extras, and getInt returns 0 when the
        // key is missing.
        elmazaidonViewModel.getMezaidon(User(applicationContext).token,intent.extras!!.getInt("e3lan_id"))
        elmazaidonViewModel.mezaidonMutableLiveData.observe(this, Observer {
            findViewById<ProgressBar>(R.id.progressBar4).visibility = View.GONE
            if (it == null) {
                Toast.makeText(applicationContext, R.string.request_failed, Toast.LENGTH_SHORT).show()
                return@Observer
            }
            // The cast expects data to be an ArrayList of MUser.
            adapter.setData(it.data as ArrayList<MUser>)
        })
        findViewById<ImageButton>(R.id.back).setOnClickListener {
            finish()
        }
    }
}
