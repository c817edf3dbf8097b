/*
 * Lists group invitations and join requests, each row with accept and reject buttons. A row shows
 * group and user images, names, an address and a label chosen by type. A button press shows a
 * ProgressDialog and calls the matching NotificationsViewModel request with the stored user's
 * token, the item's user_id and its id as text. It then watches that request's LiveData through
 * the fragment's lifecycle. When an answer arrives, the row is dropped from the list and the whole
 * list is redrawn. setData stores the caller's list by reference, so these removals also change
 * the caller's list.
 */
package com.renvivex.whashapp.ui.notifications.adapters

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.GroupNotifications
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.notifications.NotificationsViewModel
import com.renvivex.whashapp.ui.notifications.NotifictionsFragment
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class GroupInvitationsAdapter(
    var fragment: NotifictionsFragment,
    var notificationsViewModel: NotificationsViewModel
) :
    RecyclerView.Adapter<GroupInvitationsAdapter.ViewHolder>() {

    var list = ArrayList<GroupNotifications>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_group_invitation, parent, false)
        return ViewHolder(
            view
        )
    }

    @SuppressLint("SimpleDateFormat", "UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val arrayItem = list[position]
        if (!arrayItem.image.isNullOrEmpty()) {
            Picasso.get().load(ApiCreater.GROUP_IMG_URL + arrayItem.image)
                .into(holder.groupImage)
        } else {
            // Cancelling first stops a load started for the recycled view's earlier item from
            // replacing the default image.
            Picasso.get().cancelRequest(holder.groupImage)
            holder.groupImage.setImageResource(R.drawable.shape_group)
        }
        if (!arrayItem.user_image.isNullOrEmpty()) {
            Picasso.get().load(ApiCreater.USER_IMG_URL + arrayItem.user_image)
                .into(holder.userImage)
        } else {
            Picasso.get().cancelRequest(holder.userImage)
            holder.userImage.setImageResource(R.drawable.ic_account_circle_black_24dp)
        }

        holder.groupName.text = arrayItem.name
        holder.userName.text = arrayItem.first_name
        holder.userAddress.text = arrayItem.user_address
        // Only the exact type invite gets done_invitation; any other value shows
        // request_invitation.
        if (arrayItem.type.equals("invite"))
            holder.inviteType.text = fragment.resources.getString(R.string.done_invitation)
        else
            holder.inviteType.text = fragment.resources.getString(R.string.request_invitation)

        // Each listener captures this row's item, not its position, so the later removal finds the
        // right entry even if the list has shifted meanwhile.
        holder.accept.setOnClickListener {
            accept(arrayItem)
        }
        holder.reject.setOnClickListener {
            reject(arrayItem)
        }

    }

    private fun reject(arrayItem: GroupNotifications) {
        // The dialog stays up until the observer below receives a value. User(fragment.activity!!)
        // throws if the fragment is no longer attached.
        var progressDialog = ProgressDialog(fragment.activity)
        progressDialog.show()
        // The request starts before the observer is attached; LiveData hands a newly attached
        // observer its latest value, so an answer that comes back early is still seen.
        notificationsViewModel.rejectGroupRequest(
            User(fragment.activity!!).token,
            arrayItem.user_id,
            arrayItem.id.toString()
        )
        // The observer is bound to the fragment's lifecycle. Any answer, whatever its content,
        // shows the success toast, removes the row and closes the dialog; a failure (null) only
        // closes it and is told.
        notificationsViewModel.rejectMutableLiveData.observe(fragment, Observer {
            if (it == null) {
                progressDialog.dismiss()
                Toast.makeText(fragment.activity, R.string.request_failed, Toast.LENGTH_LONG).show()
                return@Observer
            }
            Toast.makeText(
                fragment.activity,
                fragment.resources.getString(R.string.reject_succ),
                Toast.LENGTH_LONG
            ).show()
            // remove deletes the first entry equal to the captured item and does nothing if it is
            // already gone; notifyDataSetChanged then rebinds every row.
            list.remove(arrayItem)
            notifyDataSetChanged()
            progressDialog.dismiss()
        })

    }


    /**
     * Works like reject but calls acceptGroupRequest, watches acceptMutableLiveData and shows
     * accept_succ; the same dialog, null and removal handling apply.
     */
    private fun accept(arrayItem: GroupNotifications) {
        var progressDialog = ProgressDialog(fragment.activity)
        progressDialog.show()
        notificationsViewModel.acceptGroupRequest(
            User(fragment.activity!!).token,
            arrayItem.user_id,
            arrayItem.id.toString()
        )
        // acceptMutableLiveData is one LiveData shared by every row. Each press registers another
        // observer on it, and each observer holds its own item and dialog.
        notificationsViewModel.acceptMutableLiveData.observe(fragment, Observer {
            if (it == null) {
                progressDialog.dismiss()
                Toast.makeText(fragment.activity, R.string.request_failed, Toast.LENGTH_LONG).show()
                return@Observer
            }
            Toast.makeText(
                fragment.activity,
                fragment.resources.getString(R.string.accept_succ),
                Toast.LENGTH_LONG
            ).show()
            list.remove(arrayItem)
            notifyDataSetChanged()
            progressDialog.dismiss()
        })

    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Each cast throws when the holder is created if item_group_invitation lacks the id or has
     * another view type there; group_image only needs to be an ImageView.
     */
    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {
        var userName = i.findViewById(R.id.tv_user_name) as TextView
        var userAddress = i.findViewById(R.id.tv_user_location) as TextView
        var userImage = i.findViewById(R.id.img_user) as CircleImageView
        var groupImage = i.findViewById(R.id.group_image) as ImageView
        var accept = i.findViewById(R.id.btn_accept) as Button
        var reject = i.findViewById(R.id.btn_reject) as Button
        var groupName = i.findViewById(R.id.tv_group_name) as TextView
        var inviteType = i.findViewById(R.id.tv_invite_type) as TextView
    }

    fun setData(l: ArrayList<GroupNotifications>) {
        list = l
        notifyDataSetChanged()
    }

}
