/*
 * Shows the groups as rows, each with a name and a round picture, and lets the user pick one. The
 * chosen group lives in groupId. last points to the picture view that currently wears the border.
 * setData swaps in a new list and redraws it. Each bind highlights the row whose id matches
 * groupId. A tap on a picture updates groupId and moves the border from last to the tapped view.
 */
package com.renvivex.whashapp.ui.addE3lan.adapters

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

class GroupsAdapter(context: Context) : RecyclerView.Adapter<GroupsAdapter.ViewHolder>() {

    lateinit var list : ArrayList<Group>
    lateinit var context : Context
    var last : CircleImageView? = null
    /**
     * Starts at 0, so no row is highlighted until a tap or a matching id. For example, with groups
     * 3 and 5, nothing is bordered at first.
     */
    var groupId : Int = 0


    init {
        this.context = context
        list = ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_group,parent,false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
         val arrayItem = list[position]

         holder.groupName.text = arrayItem.name

        Log.e("SSSSSSS","${arrayItem.image}")
        // A null or empty image name skips the load and shows the default picture. Otherwise the
        // URL is GROUP_IMG_URL followed by the file name.
        if (arrayItem.image!=null && arrayItem.image.length > 0)
            Picasso.get().load(ApiCreater.GROUP_IMG_URL+arrayItem.image).into(holder.groupImage)
        else {
            Picasso.get().cancelRequest(holder.groupImage)
            holder.groupImage.setImageResource(R.drawable.shape_group)
        }
        // The highlight follows groupId, not the reused row.
        if (arrayItem.id == groupId) {
            last = holder.groupImage
            select(holder.groupImage)
        } else deSelect(holder.groupImage)

        // groupId is set before the border moves, so later binds agree with the tap. Tapping the
        // already-bordered view runs deSelect and then select on that same view, so it stays
        // highlighted.
        holder.groupImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                groupId = arrayItem.id
                if (last != null) {
                    deSelect(last!!)
                    last = holder.groupImage
                    select(last!!)
                } else {
                    last = holder.groupImage
                    select(last!!)
                }
            }
        })
    }

    override fun getItemCount(): Int {
       return list.size
    }

    /**
     * The list passed in is kept as it is, and groupId is not reset. A previous choice stays
     * highlighted if its id is also in the new list.
     */
    fun setData(list: ArrayList<Group>) {
        this.list = list
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)  {
        lateinit var groupImage : CircleImageView
        lateinit var groupName : TextView
        init {
            groupName = itemView.findViewById(R.id.tv)
            groupImage = itemView.findViewById(R.id.cv_group)
        }

    }

    fun select(img : CircleImageView) {
        img.borderColor = ContextCompat.getColor(context, R.color.color_4)
        img.borderWidth = 4
    }

    /**
     * Only the colour changes, to one with alpha 00, so the ring stops showing while its width
     * from select stays.
     */
    fun deSelect(img : CircleImageView) {
        img.borderColor = Color.parseColor("#00111111")
    }

}
