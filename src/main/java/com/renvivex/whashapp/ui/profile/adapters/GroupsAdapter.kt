/*
 * Shows groups in a RecyclerView, each row holding a group name and a round picture. setData
 * replaces the list and redraws. onBindViewHolder loads the picture from GROUP_IMG_URL plus the
 * group's image name, or shows a fallback drawable when there is none. select and deSelect change
 * the border of a picture passed in by the caller.
 */
package com.renvivex.whashapp.ui.profile.adapters

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Group
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class GroupsAdapter(var context: Context) : RecyclerView.Adapter<GroupsAdapter.ViewHolder>() {
    var list: ArrayList<Group> = arrayListOf()
    var Last: CircleImageView? = null
    var groupId: Int = 0

    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {
        var groupName = i.findViewById(R.id.tv) as TextView
        var groupImage = i.findViewById(R.id.groupImage) as CircleImageView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_group_profile,
                parent,
                false
            )
        )
    }

    /**
     * Because rows are recycled, every branch below sets the picture, so no image from a previous
     * group stays.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var group: Group = list[position]
        holder.groupName.text = group.name
        Log.e("SSSSSSS", "${group.image}")
        // A null or empty image name skips loading, so the bare GROUP_IMG_URL is never requested;
        // the default picture shows instead.
        if (group.image != null && group.image.length > 0)
            Picasso.get().load(ApiCreater.GROUP_IMG_URL + group.image).into(holder.groupImage)
        else {
            // Cancels a pending load from the row's previous group before the fallback is set, so
            // a late result cannot replace it.
            Picasso.get().cancelRequest(holder.groupImage)
            holder.groupImage.setImageResource(R.drawable.shape_group)
        }

        holder.groupImage.setOnClickListener {

        }
    }


    override fun getItemCount(): Int {
        return list.size
    }


    fun setData(a: ArrayList<Group>) {
        list = a
        notifyDataSetChanged()
    }

    /**
     * Sets a color_4 border with width 4, resolving the color through the adapter's context.
     */
    fun select(a: CircleImageView) {
        a.borderColor = ContextCompat.getColor(context, R.color.color_4)
        a.borderWidth = 4
    }

    /**
     * Only the border color changes; the width set by select stays.
     */
    fun deSelect(a: CircleImageView) {
        a.borderColor = Color.parseColor("#00111111")
    }


}
