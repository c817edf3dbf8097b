/*
 * Shows the ads of one group, whose name and id come in the intent extras "group_name" and
 * "group_id". onCreate sets the toolbar title, wires the adapter to the list, shows a loading
 * dialog, starts the request through E3lanatViewModel and then observes its LiveData. The observer
 * hides the dialog and either reports a failure or hands the ads to the adapter. The !! calls
 * throw when the intent carries no extras.
 */
package com.renvivex.whashapp.ui.groupE3lanat

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.adapters.E3lanatAdapter
import com.renvivex.whashapp.pojo.response.ShowGroupE3lansResponse
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.loading.LoadingDialog

class GroupE3lanatActivity : AppCompatActivity() {

    lateinit var e3lanatAdapter: E3lanatAdapter
    lateinit var e3lanatViewModel: E3lanatViewModel
    lateinit var loadingDialog: LoadingDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_e3lanat)

        setSupportActionBar(findViewById<Toolbar>(R.id.tb))
        supportActionBar!!.title = intent.extras!!.getString("group_name","")

        // The ViewModel outlives configuration changes, but each onCreate, a rotation included,
        // calls getData again on it.
        e3lanatViewModel = ViewModelProviders.of(this).get(E3lanatViewModel::class.java)

        e3lanatAdapter = E3lanatAdapter(this)

        findViewById<RecyclerView>(R.id.rv_e3lanat).adapter = e3lanatAdapter


        loadingDialog = LoadingDialog(this,"loading")

        loadingDialog.show()

        // A missing key yields 0, which is still sent to the server.
        val group_id = intent.extras!!.getInt("group_id",0)

        // Observing after this call is fine: the result arrives on the main thread after onCreate
        // returns, and LiveData also gives its current value to new observers.
        e3lanatViewModel.getData(User(applicationContext).token,group_id)

        e3lanatViewModel.e3lanatMutableLiveData.observe(this,object : Observer<ShowGroupE3lansResponse> {
            override fun onChanged(data: ShowGroupE3lansResponse?) {

                // A failed request (null) closes the dialog and is told.
                if (data == null) {
                    loadingDialog.dismiss()
                    Toast.makeText(applicationContext, R.string.request_failed, Toast.LENGTH_SHORT).show()
                    return
                }
                // An empty list still goes to the adapter below, clearing the rows, after the
                // toast.
                if (data.data.isEmpty()) Toast.makeText(applicationContext,resources.getString(R.string.no_e3lans), Toast.LENGTH_SHORT).show()

                loadingDialog.dismiss()
                e3lanatAdapter.setData(data.data)

            }

        })

    }
}
