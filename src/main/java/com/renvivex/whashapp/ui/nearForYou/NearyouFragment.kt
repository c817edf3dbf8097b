/*
 * Shows nearby items and the user's groups, fetched through NearViewModel with the stored user's
 * token and coordinates and delivered to LiveData observers bound to the view's lifecycle.
 * onCreateView inflates the layout and keeps it in VIEW, then onViewCreated builds the user, view
 * model and adapters and starts the group, nearby and notification-count requests. The options
 * menu adds a search field with a hidden button that appears once the query changes or is
 * submitted. The button opens a filter dialog whose done action sends the search and switches
 * rv_nears over to search results.
 */
package com.renvivex.whashapp.ui.nearForYou

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.renvivex.whashapp.R
import com.renvivex.whashapp.adapters.NearsAdapter
import com.renvivex.whashapp.adapters.SearchAdapter
import com.renvivex.whashapp.pojo.response.Group
import com.renvivex.whashapp.pojo.response.MyGroupsResponse
import com.renvivex.whashapp.pojo.response.NearMazad
import com.renvivex.whashapp.pojo.response.NearResponse
import com.renvivex.whashapp.pojo.response.NotificationCountResponse
import com.renvivex.whashapp.pojo.response.SearchData
import com.renvivex.whashapp.pojo.response.SearchResponse
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.chat.MessagesActivity
import com.renvivex.whashapp.ui.loading.LoadingDialog
import com.renvivex.whashapp.ui.newGroup.NewGroupActivity
import com.renvivex.whashapp.ui.trend.adapters.GroupAdapter

import kotlinx.android.synthetic.main.fragment_nearyou.view.*
import kotlinx.android.synthetic.main.layout_search.view.*

import okhttp3.MediaType
import okhttp3.RequestBody

class NearyouFragment : Fragment() {

    lateinit var nearViewModel: NearViewModel
    lateinit var nearsAdapter : NearsAdapter
    lateinit var groupAdapter: GroupAdapter
    lateinit var searchAdapter: SearchAdapter
    /**
     * Holds the root inflated in onCreateView; the search observer reads it because the menu
     * callbacks get no view parameter.
     */
    lateinit var VIEW: View
    lateinit var user: User

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        VIEW = inflater.inflate(R.layout.fragment_nearyou, container, false)

        return VIEW
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without this call onCreateOptionsMenu is not invoked, so the search item and its button
        // would never appear.
        setHasOptionsMenu(true)
        //user
        user = User(activity!!.applicationContext)

        // viewModel
        nearViewModel = ViewModelProviders.of(this).get(NearViewModel::class.java)

        view.civ_chat.setOnClickListener(){
            startActivity(Intent(activity!!,MessagesActivity::class.java))
        }

        view.add_group.setOnClickListener(){
            activity!!.startActivity(Intent(activity,NewGroupActivity::class.java))
        }
        //recycler
        nearsAdapter = NearsAdapter(activity!!)
        groupAdapter = GroupAdapter(activity!!)
        searchAdapter = SearchAdapter(activity!!)


        // rv_nears starts with nearsAdapter; the first search result replaces it with
        // searchAdapter.
        view.rv_nears.adapter = nearsAdapter
        view.rv_groups.adapter = groupAdapter

        // groups
        nearViewModel.myGroups(user.token)
        // An empty group list shows the add_group_first toast and leaves the adapter as it was; a
        // non-empty list replaces the adapter's data.
        nearViewModel.myGroupsMutableLiveData.observe(viewLifecycleOwner, Observer<MyGroupsResponse> { response->

            if (response.data.isEmpty()){
                Toast.makeText(activity!!.applicationContext,activity!!.resources.getString(R.string.add_group_first),Toast.LENGTH_LONG).show()
            }else{
                groupAdapter.setData(response.data as ArrayList<Group>)
            }

        })

        // nears
        setData(view)
    }

    /**
     * Shows the progress bar, requests nearby items at the user's stored latitude and longitude,
     * and requests the unread notification count.
     */
    private fun setData(view:View) {

        view.progressBar.visibility = View.VISIBLE
        nearViewModel.getNearMazads(user.token, user.getLatitude().toDouble(), user.getLongitude().toDouble())
        // The bar is hidden on every delivery: null means the request failed, an empty list shows
        // no_near, and anything else goes to nearsAdapter.
        nearViewModel.nearMutableLiveData.observe(viewLifecycleOwner, Observer<NearResponse> { response ->
            view.progressBar.visibility = View.GONE
            if (response == null) {
                Toast.makeText(activity!!.applicationContext, R.string.request_failed, Toast.LENGTH_LONG).show()
            } else if (response.data.isEmpty()) {
                Toast.makeText(activity!!.applicationContext,activity!!.resources.getString(R.string.no_near),Toast.LENGTH_LONG).show()
            } else {
                nearsAdapter.setData(response.data as ArrayList<NearMazad>)
            }
        })

        // The count is fetched with a fresh User's token, and tv_badge shows the returned number
        // as text.
        nearViewModel.notificationCount(User(activity!!.applicationContext).token)
        nearViewModel.countMutableLiveData.observe(viewLifecycleOwner, Observer<NotificationCountResponse>{ response ->
            view.tv_badge.text = response.data.toString()
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        activity!!.menuInflater.inflate(R.menu.search_menu,menu)

        val menuSearch = menu.findItem(R.id.item_search)
        menuSearch.isVisible = true
        // The button is appended to the SearchView's first child LinearLayout, so it sits inline
        // beside the query field.
        val searchView:SearchView = menu.findItem(R.id.item_search).actionView as SearchView
        val button = Button(activity!!)
        button.text = activity!!.resources.getString(R.string.search)
        button.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        (searchView.getChildAt(0) as LinearLayout).addView(button)
        (searchView.getChildAt(0) as LinearLayout).gravity = Gravity.LEFT
        // Hidden until the query text changes or is submitted; closing the search view hides it
        // again.
        button.visibility = View.GONE

        searchView.setOnCloseListener(object: SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                button.visibility = View.GONE
                return false
            }
        })

        val user = User(activity!!.applicationContext)

        // Captured by the click listeners and overwritten on each done press, so they hold the
        // filters from the last search.
        var name:String? = null
        var area = 0
        var price = 0
        var averageArea = 0

        // Read once when the menu is created, so every later search uses the location stored at
        // that moment.
        val longitude = user.getLongitude().toDouble()
        val latitude = user.getLatitude().toDouble()

        button.setOnClickListener {
            // Each press builds a new dialog and inflates a fresh layout, so the switches and the
            // 0 to 10000 seek bar restart from their layout defaults.
            val loadingDialog = AlertDialog.Builder(activity!!).create()
            val layout = layoutInflater.inflate(R.layout.layout_search,null)
            layout.seekbar.min = 0
            layout.seekbar.max = 10000

            layout.btn_cancel.setOnClickListener(){
                loadingDialog.dismiss()
            }

            // For example, with sw_1 on, sw_2 off and the bar at 2500, the search sends price 1,
            // area 0 and averageArea 2500.
            layout.ibtn_done.setOnClickListener {
                name = searchView.query.toString()
                area = if(layout.sw_2.isChecked) 1 else 0
                price = if (layout.sw_1.isChecked) 1 else 0
                averageArea = layout.seekbar.progress
                loadingDialog.dismiss()
                //show loading
                val loadingSearch = LoadingDialog(activity!!, LoadingDialog.EXECUTING)
                // Stays on screen until the search observer receives a result.
                loadingSearch.show()

                // search request
                nearViewModel.makeSearch(RequestBody.create(MediaType.parse("multipart/form-data"),user.token)
                    ,RequestBody.create(MediaType.parse("multipart/form-data"),name!!)
                    ,averageArea,
                    price,
                    area,
                    longitude,
                    latitude)

                // From the first search result on, rv_nears shows search results instead of nearby
                // items. A null data list hides rv_nears; a later result shows it again. A failed
                // request (null) is told and changes nothing.
                nearViewModel.searchMutableLiveData.observe(viewLifecycleOwner, Observer<SearchResponse>{
                    // The loading dialog is dismissed before the null check, so it closes on
                    // failure as well.
                    response -> loadingSearch.dismiss()
                    if (response == null) {
                        Toast.makeText(activity!!.applicationContext, R.string.request_failed, Toast.LENGTH_LONG).show()
                        return@Observer
                    }
                    // The adapter is swapped before data is checked, so even a null-data result
                    // leaves rv_nears on searchAdapter.
                    VIEW.rv_nears.adapter = searchAdapter
                    if (response.data != null){
                        searchAdapter.setData(response.data as ArrayList<SearchData>)
                        VIEW.rv_nears.visibility = View.VISIBLE
                    }else{
                        VIEW.rv_nears.visibility = View.GONE
                        Toast.makeText(activity!!.applicationContext,resources.getString(R.string.no_search),Toast.LENGTH_LONG).show()
                    }
                })

            }

            // seek bar change

            layout.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Shows the raw progress with an M suffix, so 350 reads "350M"; until the bar
                    // moves the label keeps its layout text.
                    layout.tv_avarage.text = "${progress}M"
                }

                // Empty bodies required by SeekBar.OnSeekBarChangeListener; only progress changes
                // update the label.
                override fun onStartTrackingTouch(p0: SeekBar?) {

                }

                override fun onStopTrackingTouch(p0: SeekBar?) {

                }

            })


            // Cancel dismisses this dialog without touching the stored filters.
            loadingDialog.setView(layout)
            loadingDialog.show()

        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            // Returning false leaves submit handling to SearchView; the query is read only when
            // done is pressed in the dialog.
            override fun onQueryTextSubmit(query: String): Boolean {
                button.visibility = View.VISIBLE
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Writes an error-level log entry on every keystroke before revealing the button.
                Log.e("wkrjeoyl" , "Trend")
                button.visibility = View.VISIBLE
                return false
            }

        })
    }
}
