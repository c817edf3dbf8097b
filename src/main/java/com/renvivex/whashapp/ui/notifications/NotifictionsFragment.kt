/*
 * Shows the user's notifications in three lists, one for each part of the server response. Once
 * the view exists, it creates the ViewModel and the three adapters and binds each adapter to its
 * RecyclerView. It then asks the ViewModel to load the data and observes the result. Each non-null
 * part of the response goes to its own adapter.
 */
package com.renvivex.whashapp.ui.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.pojo.response.E3lansMazadsNotify
import com.renvivex.whashapp.pojo.response.GroupNotifications
import com.renvivex.whashapp.pojo.response.Mzad
import com.renvivex.whashapp.pojo.response.NotificationsResponse
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.notifications.adapters.E3lanNewsAdapter
import com.renvivex.whashapp.ui.notifications.adapters.GroupInvitationsAdapter
import com.renvivex.whashapp.ui.notifications.adapters.MazadNewsAdapter

class NotifictionsFragment : Fragment() {
    /**
     * ViewModelProviders.of(this) scopes it to this fragment, so it outlives configuration changes
     * while the fragment lives.
     */
    lateinit var notificationsViewModel: NotificationsViewModel
    lateinit var mazadNewsAdapter: MazadNewsAdapter
    lateinit var e3lanNewsAdapter: E3lanNewsAdapter
    /**
     * Built from the fragment and the ViewModel instead of the activity, unlike the other two
     * adapters.
     */
    lateinit var groupInvitationsAdapter: GroupInvitationsAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // This layout must contain progressBar and the three RecyclerViews looked up in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_near_for_you_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        notificationsViewModel = ViewModelProviders.of(this).get(NotificationsViewModel::class.java)
        // activity!! throws if the fragment is not attached to an activity at this point.
        e3lanNewsAdapter = E3lanNewsAdapter(activity!!)
        mazadNewsAdapter = MazadNewsAdapter(activity!!)
        groupInvitationsAdapter = GroupInvitationsAdapter(this, notificationsViewModel)
        // The adapters are bound before any data arrives, so a later setData only fills lists that
        // are already attached.
        val recyclerView: RecyclerView = view.findViewById(R.id.rv_mazad_details)
        recyclerView.adapter = e3lanNewsAdapter
        val rvGroupsNews: RecyclerView = view.findViewById(R.id.rv_groups_news)
        rvGroupsNews.adapter = groupInvitationsAdapter
        val rvMazadNews: RecyclerView = view.findViewById(R.id.rv_mazad_news)
        rvMazadNews.adapter = mazadNewsAdapter
        // Runs last because its observer writes into the adapters created above.
        setData(view)
    }

    private fun setData(view: View) {
        // The request starts before observe is called, which still works because LiveData hands
        // its latest value to an observer once that observer becomes active.
        notificationsViewModel.myNotifications(User(activity!!.applicationContext).token)
        // viewLifecycleOwner ends the observation when the view is destroyed; a recreated view
        // registers a new observer and sends a new request.
        notificationsViewModel.myNotificationsMutableLiveData.observe(viewLifecycleOwner, object : Observer<NotificationsResponse> {
            override fun onChanged(it: NotificationsResponse?) {
                // The progress bar is hidden when a response arrives or the call fails (null).
                val progressBar: ProgressBar = view.findViewById(R.id.progressBar);
                progressBar.visibility = View.GONE;
                if (it == null) return
                // Each part is checked on its own, so a response carrying only some lists fills
                // those lists and leaves the others unchanged.
                if (it.data != null)
                    groupInvitationsAdapter.setData(it.data as ArrayList<GroupNotifications>)
                if (it.e3lans_mazads_notify != null)
                    e3lanNewsAdapter.setData(it.e3lans_mazads_notify as ArrayList<E3lansMazadsNotify>)
                if (it.mzads != null)
                    mazadNewsAdapter.setData(it.mzads as ArrayList<Mzad>)
            }
        })
    }
}
