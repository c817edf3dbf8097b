/*
 * Shows one row per Msg in item_chat_list, with the message text, time, receiver name and avatar,
 * and a badge for unread messages. The owner swaps in a whole new list through setData, which
 * redraws every row. Tapping a row opens ChatDetailsActivity with the receiver's id, name, phone
 * and image as extras.
 */
package com.renvivex.whashapp.ui.chat.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Msg
import com.renvivex.whashapp.ui.chat.ChatDetailsActivity
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

/**
 * The context is used for the two text colours and to start the details screen.
 */
class UsersListAdapter(c: Context) : RecyclerView.Adapter<UsersListAdapter.ViewHolder>(){
    var context: Context = c
    var list = ArrayList<Msg>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder  {
        var v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_chat_list, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var item = list.get(position)
        holder.msg.text = item.msg
        holder.date.text = item.created_at
        try {
            holder.userName.text = item.receiver_name
        }catch (e:Exception){
        }
        // No image is loaded when receiver_image is null; the default avatar shows. Otherwise the
        // URL is GROUP_IMG_URL followed by the image name.
        if(item.receiver_image != null)
            Picasso.get().load(ApiCreater.GROUP_IMG_URL + item.receiver_image).into(holder.userImage)
        else {
            // A recycled holder may still have a Picasso load pending from an earlier row, and
            // that load would later replace the default avatar with another user's picture.
            Picasso.get().cancelRequest(holder.userImage)
            holder.userImage.setImageResource(R.drawable.ic_account_circle_black_24dp)
        }
        // count is text that is parsed here, so "3" gives black text and a visible badge reading
        // 3, while "0" gives grey text and hides the badge. Both branches set colour and
        // visibility because holders are reused across rows.
        if(item.count.toInt()>0) {
            holder.msg.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.badge.visibility = View.VISIBLE
            holder.badge.text = item.count
        }else{
            holder.msg.setTextColor(ContextCompat.getColor(context, R.color.color_11))
            holder.badge.visibility = View.GONE
        }

        holder.root.setOnClickListener {
            val intent = Intent(context,ChatDetailsActivity::class.java)
            intent.putExtra("receiver_id",item.receiver_id)
            intent.putExtra("receiver_name",item.receiver_name)
            intent.putExtra("receiver_phone",item.recceiver_phone)
            intent.putExtra("receiver_image",item.receiver_image)
            // Starting an activity from a context that is not an Activity, such as an application
            // context, needs this flag.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun getItemCount() = list.size
    /**
     * The views are looked up once, when a row is inflated, and are then reused on every bind.
     */
    class ViewHolder(i: View): RecyclerView.ViewHolder(i){
        var badge: TextView = i.findViewById(R.id.tv_count)
        var userName: TextView = i.findViewById(R.id.tv_user_name)
        var msg: TextView = i.findViewById(R.id.tv_msg)
        var date: TextView = i.findViewById(R.id.tv_date)
        var userImage: CircleImageView = i.findViewById(R.id.civ_user_img)
        var root: ConstraintLayout=i.findViewById(R.id.root)
    }

    /**
     * The given list is kept by reference, so later changes to it show up only after another
     * notify call.
     */
    fun setData(a: ArrayList<Msg>){
        list = a
        notifyDataSetChanged()
    }
}
