/*
 * Shows announcement notifications as rows and opens GroupE3lanatActivity for a row's group when
 * the row is tapped. Each row has group and user images, a short date, names and a type label.
 * setData replaces the backing list and redraws everything. onCreateViewHolder inflates
 * item_group_status, and ViewHolder looks up its views once; onBindViewHolder then fills them from
 * list[position]. The context passed in is used both for string resources and to start the
 * activity.
 */
package com.renvivex.whashapp.ui.notifications.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.icu.text.SimpleDateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.E3lansMazadsNotify
import com.renvivex.whashapp.ui.groupE3lanat.GroupE3lanatActivity
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class E3lanNewsAdapter(var context: Context) :
    RecyclerView.Adapter<E3lanNewsAdapter.ViewHolder>() {

    /**
     * Held by reference: setData stores the caller's list itself, so later changes by the caller
     * show only after another notify.
     */
    var list = ArrayList<E3lansMazadsNotify>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_group_status, parent, false)
        return ViewHolder(
            view
        )
    }

    @SuppressLint("SimpleDateFormat", "UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val arrayItem = list[position]
        // The image URL is the base plus the stored file name. A null or empty name shows the
        // default image instead.
        if (!arrayItem.group_image.isNullOrEmpty()) {
            Picasso.get().load(ApiCreater.GROUP_IMG_URL + arrayItem.group_image)
                .into(holder.groupImage)
        } else {
            // Rows are recycled, so a load still pending for this view's earlier item could
            // otherwise land after the default image is set.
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
        // created_at must match yyyy-MM-dd HH:mm:ss or parse throws. The MMM-dd output keeps only
        // an abbreviated month name, a hyphen and a two-digit day.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = inputFormat.parse(arrayItem.created_at)
        val outputFormat = SimpleDateFormat("MMM-dd")
        val goalDate: String = outputFormat.format(date)
        holder.date.text = goalDate
        holder.groupName.text = arrayItem.group_name
        holder.userName.text = arrayItem.user_name
        // Only the exact text add e3lan gets the add_mazad label; every other type value shows
        // add_product.
        if (arrayItem.type.equals("add e3lan"))
            holder.type.text = context.resources.getString(R.string.add_mazad)
        else
            holder.type.text = context.resources.getString(R.string.add_product)

        holder.root.setOnClickListener {
            var intent = Intent(context, GroupE3lanatActivity::class.java);
            intent.putExtra("group_name", arrayItem.group_name);
            // group_id is turned into an Int here, so the opened activity has to read this extra
            // as an Int.
            intent.putExtra("group_id",arrayItem.group_id.toInt());
            // The context is typed only as Context, and starting an activity from a context that
            // is not an Activity needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Each cast throws when the holder is created if item_group_status lacks the id or holds
     * another view type under it.
     */
    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {
        var groupName = i.findViewById(R.id.tv_group_name) as TextView
        var userName = i.findViewById(R.id.tv_user_name) as TextView
        var date = i.findViewById(R.id.tv_date) as TextView
        var type = i.findViewById(R.id.tv_type) as TextView
        var groupImage = i.findViewById(R.id.group_image) as CircleImageView
        var userImage = i.findViewById(R.id.img_user) as CircleImageView
        var root = i.findViewById(R.id.root) as ConstraintLayout
    }

    fun setData(l: ArrayList<E3lansMazadsNotify>) {
        list = l
        notifyDataSetChanged()
    }

}
