/*
 * Shows a screen with a group list, a list of trend items and a notification badge, all fed by
 * TrendViewModel using the stored user token. onViewCreated sets up the adapters, asks the view
 * model for groups, trends and the count, and observes each result with the view's lifecycle
 * owner, so the callbacks stop when the view is destroyed. The options menu adds a hidden Search
 * button inside the SearchView. The button appears once the query is typed or submitted. Pressing
 * it opens a filter dialog whose values, with the query, token and stored coordinates, go to
 * makeSearch. A search result replaces the trend adapter on rv_nears with searchAdapter.
 */
package com.renvivex.whashapp.ui.trend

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
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.adapters.SearchAdapter
import com.renvivex.whashapp.adapters.TrendAdapter
import com.renvivex.whashapp.pojo.response.SearchData
import com.renvivex.whashapp.pojo.response.Group
import com.renvivex.whashapp.pojo.response.Trend
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.chat.MessagesActivity
import com.renvivex.whashapp.ui.loading.LoadingDialog
import com.renvivex.whashapp.ui.trend.adapters.GroupAdapter

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import kotlinx.android.synthetic.main.layout_search.view.*

import okhttp3.MediaType
import okhttp3.RequestBody

class TrendFragment : Fragment() {
    lateinit var trendViewModel: TrendViewModel
    lateinit var trendAdapter: TrendAdapter
    lateinit var groupAdapter: GroupAdapter
    lateinit var searchAdapter: SearchAdapter
    /**
     * Keeps the root from onCreateView so the search observer, set up later from menu callbacks,
     * can reach rv_nears without a view parameter.
     */
    lateinit var VIEW: View
    override fun onCreateView(

        inflater: LayoutInflater, container: ViewGroup?,

        savedInstanceState: Bundle?

    ): View? {
        VIEW = inflater.inflate(R.layout.fragment_trend, container, false)
        return VIEW
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without this call the fragment never receives onCreateOptionsMenu, so the search button
        // would not exist.
        setHasOptionsMenu(true)

        trendViewModel = ViewModelProviders.of(this).get(TrendViewModel::class.java)
        view.findViewById<CircleImageView>(R.id.civ_chat).setOnClickListener {
            startActivity(Intent(activity!!, MessagesActivity::class.java))
        }


        trendAdapter = TrendAdapter(activity!!)
        groupAdapter = GroupAdapter(activity!!)
        searchAdapter = SearchAdapter(activity!!)

        view.findViewById<RecyclerView>(R.id.rv_nears).adapter = trendAdapter
        view.findViewById<RecyclerView>(R.id.rv_groups).adapter = groupAdapter
        // The request goes out before observing; LiveData hands its latest value to the observer
        // once it is active, so an early result is still delivered.
        trendViewModel.myGroups(User(activity!!.applicationContext).token)
        trendViewModel.myGroupsMutableLiveData.observe(viewLifecycleOwner, Observer {
            // An empty list only shows a toast and leaves groupAdapter as it was; the cast below
            // needs the data to be an ArrayList at runtime.
            if (it.data.isEmpty()) {

                Toast.makeText(
                    activity!!.applicationContext,
                    activity!!.resources.getString(R.string.add_group_first),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                groupAdapter.setData(it.data as ArrayList<Group>)

            }
        })
        setData(view)
    }

    private fun setData(view: View) {
        trendViewModel.getTrend(User(activity!!.applicationContext).token)

        trendViewModel.trendMutableLiveData.observe(viewLifecycleOwner, Observer {

            // Every trend result replaces the adapter's whole list.
            trendAdapter.setData(it.data as ArrayList<Trend>)

        })

        trendViewModel.notificationCount(User(activity!!.applicationContext).token)
        trendViewModel.countMutableLiveData.observe(viewLifecycleOwner, Observer {

            // The count is turned into text by the template; for example, a count of 3 shows "3".
            view.findViewById<TextView>(R.id.tv_badge).setText("${it.data}")

        })

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        activity!!.menuInflater.inflate(R.menu.search_menu, menu)
        menu.findItem(R.id.item_search).isVisible = true
        // The button is put into the SearchView's first child layout and stays hidden until the
        // query listener shows it.
        var search_item = menu.findItem(R.id.item_search)
        var searchView = search_item.actionView as SearchView
        var search = Button(activity!!)
        search.text = activity!!.resources.getString(R.string.search)
        search.setTextColor(ContextCompat.getColor(activity!!, R.color.white))

        (searchView.getChildAt(0) as LinearLayout).addView(search)
        (searchView.getChildAt(0) as LinearLayout).gravity = Gravity.LEFT
        search.visibility = View.GONE

        // Returning false lets the SearchView run its default close behaviour after the button is
        // hidden.
        searchView.setOnCloseListener {
            search.visibility = View.GONE
            false
        }

        // These values are read once when the menu is created, so every later search reuses the
        // same coordinates.
        var user = User(activity!!.applicationContext)
        var name = ""
        var average_area = 0
        var price = 0
        var area = 0
        val longitude = user.getLongitude().toDouble()
        val latitude = user.getLatitude().toDouble()

        // Each click builds a fresh dialog and layout, so no filter values carry over in the
        // controls.
        search.setOnClickListener {
            var alertDialog = AlertDialog.Builder(activity!!).create()
            var view = layoutInflater.inflate(R.layout.layout_search, null)
            view.seekbar.min = 0
            view.seekbar.max = 10000
            view.btn_cancel.setOnClickListener { alertDialog.dismiss() }
            view.ibtn_done.setOnClickListener {
                name = searchView.query.toString()
                // The switches become 1/0 flags, and the seekbar progress (0 to 10000) is sent as
                // average_area.
                area = if (view.sw_2.isChecked) 1 else 0
                price = if (view.sw_1.isChecked) 1 else 0
                average_area = view.seekbar.progress

                alertDialog.dismiss()
                var loading = LoadingDialog(activity!!, LoadingDialog.EXECUTING)
                loading.show()
                // The token and the query are wrapped as form-data bodies. The numeric filters and
                // coordinates go to makeSearch as plain values.
                val body =
                    RequestBody.create(MediaType.parse("multipart/form-data"), user.token)
                val nameBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), name)

                trendViewModel.makeSearch(body, nameBody, average_area, price, area, longitude, latitude)

                // A null value means the request failed: the loading dialog closes, a toast shows,
                // and the current adapter stays.
                trendViewModel.searchMutableLiveData.observe(viewLifecycleOwner, Observer {
                    loading.dismiss()
                    if (it == null) {
                        Toast.makeText(activity!!.applicationContext, R.string.request_failed, Toast.LENGTH_LONG).show()
                        return@Observer
                    }
                    // The adapter is swapped before data is checked, so the trend list is replaced
                    // even when no results arrive.
                    VIEW.findViewById<RecyclerView>(R.id.rv_nears).adapter = searchAdapter
                    if (it.data != null) {
                        searchAdapter.setData(it.data as ArrayList<SearchData>)
                        VIEW.findViewById<RecyclerView>(R.id.rv_nears).visibility = View.VISIBLE
                    } else {
                        // Only a null result hides the list and shows the toast; an empty non-null
                        // list still goes to searchAdapter, and a later result shows the list again.
                        VIEW.findViewById<RecyclerView>(R.id.rv_nears).visibility = View.GONE
                        Toast.makeText(
                            activity!!.applicationContext,
                            resources.getString(R.string.no_search),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })

            }
            view.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // The label follows the bar; for example, progress 250 shows "250M".
                    view.tv_avarage.text = "$progress" + "M"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
            alertDialog.setView(view)
            alertDialog.show()
        }


        // Both callbacks return false so the SearchView still performs its default handling.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                search.visibility = View.VISIBLE
                return false
            }

            // Any text change, including clearing the query, makes the search button visible.
            override fun onQueryTextChange(newText: String): Boolean {
                Log.e("wkrjeoyl", "Trend")
                search.visibility = View.VISIBLE

                return false
            }
        })

    }

}
