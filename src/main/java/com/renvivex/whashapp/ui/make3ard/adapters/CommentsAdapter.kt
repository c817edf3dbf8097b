/*
 * Shows a list of Comment objects in a ListView-style widget, inflating one row per comment and
 * choosing between two layouts by comparing each comment's id with the current user's id. setData
 * replaces the list and addMsg appends one item, and both call notifyDataSetChanged so the widget
 * reads getCount and getView again. A new row is inflated on every getView call, and convertView
 * is never reused.
 */
package com.renvivex.whashapp.ui.make3ard.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.bumptech.glide.Glide
import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Comment
import com.renvivex.whashapp.pojo.response.User

import de.hdodenhof.circleimageview.CircleImageView

class CommentsAdapter(var context: Context) : BaseAdapter() {
    var list = ArrayList<Comment>()
    /**
     * Read once when the adapter is built; every getView compares each comment's id with this
     * single value.
     */
    var user_id = User(context).id
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var comment = list[position]
        // A comment whose id equals user_id gets item_comment_back, and any other comment gets
        // item_comment.
        val item = if (comment.id == user_id) LayoutInflater.from(context).inflate(R.layout.item_comment_back, parent, false)
      else LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false)
        var tv_date = item.findViewById<TextView>(R.id.tv_date)
        var tv_name = item.findViewById<TextView>(R.id.tv_name)
        var tv_msg = item.findViewById<TextView>(R.id.tv_msg)
        var tv_location = item.findViewById<TextView>(R.id.tv_location)
        var img_chat = item.findViewById<CircleImageView>(R.id.img_chat)
        tv_date.text = comment.created_at
        tv_msg.text = comment.comment
        tv_location.text = comment.user_address
        tv_name.text = comment.first_name
        var img_url = comment.user_image
        if (comment.id!=user_id){
            // The avatar loads only on item_comment rows with a non-empty user_image, whose file
            // name is appended to ApiCreater.GROUP_IMG_URL.
            if (!img_url.equals("") && img_url!=null && img_url.length>0) Glide.with(context).load(ApiCreater.GROUP_IMG_URL+img_url).into(img_chat)
        }
        return item
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        // The row position doubles as its id.
        return position.toLong()
    }

    override fun getCount(): Int {
        return list.size
    }


    fun setData(data: ArrayList<Comment>) {
        // Keeps the caller's list itself rather than a copy, so later edits the caller makes to it
        // appear after the next notify.
        list = data
        notifyDataSetChanged()
    }

    fun addMsg(msg: Comment) {
        list.add(msg)
        notifyDataSetChanged()
    }
}
