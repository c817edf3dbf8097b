/*
 * Shows each group as a row with its name, a circular picture loaded by Picasso and an
 * unread-count badge, taken from a list that setData replaces as a whole. onBindViewHolder sets
 * every part of the row on each bind, because holders are recycled between groups. Tapping the
 * picture opens GroupE3lanatActivity with the group's name and id. select and deSelect recolor the
 * border of a given image.
 */
package com.renvivex.whashapp.ui.trend.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Group
import com.renvivex.whashapp.ui.groupE3lanat.GroupE3lanatActivity
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class GroupAdapter(var context: Context) :
    RecyclerView.Adapter<GroupAdapter.ViewHolder>() {
    /**
     * setData stores the caller's list itself, not a copy.
     */
    var list: ArrayList<Group> = ArrayList()
    var groupId = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_group_2, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val groups = list[position]
        // Any exception while setting the name is swallowed, so the rest of the row still binds.
        try {
            holder.groupName.text = groups.name

        } catch (e: Exception) {

        }
        // The image is requested only when its name is non-empty. The URL is GROUP_IMG_URL
        // followed by that name. Otherwise the default picture shows.
        if (groups.image != null && groups.image.length > 0)
            Picasso.get().load(ApiCreater.GROUP_IMG_URL + groups.image)

                .into(holder.groupImage)
        else {
            // Cancelling matters for recycled holders, because a load still pending for the
            // previous group would otherwise replace the default picture.
            Picasso.get().cancelRequest(holder.groupImage)
            holder.groupImage.setImageResource(R.drawable.shape_group)
        }


        holder.groupImage.setOnClickListener {
            val intent = Intent(context, GroupE3lanatActivity::class.java)
            intent.putExtra("group_name", groups.name)
            intent.putExtra("group_id", groups.id)
            // The new-task flag lets startActivity succeed when context is not an Activity, such
            // as an application context.
            intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK

            context.startActivity(intent)
        }
        // A nonzero count shows the badge with its number. A zero count hides it and sets a
        // border color with alpha 00, which is fully transparent.
        if (groups.notify_count != 0) {
            holder.tvBadge.visibility = View.VISIBLE
            holder.tvBadge.text = groups.notify_count.toString()
        }
        else {
            holder.tvBadge.visibility = View.GONE
            holder.groupImage.borderColor = Color.parseColor("#00000000")
        }


    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setData(newList: ArrayList<Group>) {
        list = newList
        // notifyDataSetChanged rebinds every visible row, because the adapter does not compare the
        // old and new lists.
        notifyDataSetChanged()
    }

    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {
        var groupName: TextView = i.findViewById(R.id.tv)
        var groupImage: CircleImageView = i.findViewById(R.id.civ)
        var tvBadge: TextView = i.findViewById(R.id.tv_badge_count)
    }

    fun select(image: CircleImageView) {
        image.borderColor = ContextCompat.getColor(context, R.color.colorAccent)
    }

    fun deSelect(image: CircleImageView) {
        // Alpha 00 makes this border transparent, as in the zero-count case in onBindViewHolder.
        image.borderColor = Color.parseColor("#00111111")
    }
}
