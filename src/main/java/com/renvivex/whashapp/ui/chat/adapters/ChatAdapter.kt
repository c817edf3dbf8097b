/*
 * Fills a chat list with Content items, choosing one of two row layouts by comparing each sender
 * with the stored user's id, which is read once when the adapter is built. getView inflates a new
 * row on each call, without reusing convertView, and fills in the date, text, phone and address.
 * For other people's messages it also loads the avatar with Glide. setData replaces the list and
 * addMsg appends one item, and both redraw.
 */
package com.renvivex.whashapp.ui.chat.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.bumptech.glide.Glide
import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Content
import com.renvivex.whashapp.pojo.response.User

import de.hdodenhof.circleimageview.CircleImageView

class ChatAdapter( var context: Context) :
    BaseAdapter()
{
    /**
     * It stays 0 until init runs, then holds the stored user's id, which each row's sender_id is
     * compared with.
     */
    var user_id: Int = 0

    var list: ArrayList<Content> = ArrayList()

    init
    {
        user_id = User(context).id
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View
    {
        // Valid positions run from 0 until getCount(), that is, list.size.
        val chat: Content = list[position]

        val view: View

        // Messages sent by the current user use the mirrored layout
        if (chat.sender_id.toInt() == user_id)
        {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_comment_back, parent, false)
        } else
        {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_comment, parent, false)
        }

        val date: TextView = view.findViewById(R.id.tv_date)

        val name: TextView = view.findViewById(R.id.tv_name)

        val msg: TextView = view.findViewById(R.id.tv_msg)

        val location: TextView = view.findViewById(R.id.tv_location)

        val image: CircleImageView = view.findViewById(R.id.img_chat)

        date.text = chat.created_at

        msg.text = chat.msg

        // Every row shows its sender's fields, and only other people's messages load an avatar.
        // Own messages keep the image as inflated.
        if (chat.sender_id.toInt() != user_id)
        {
            name.text = chat.sender_phone

            location.text = chat.sender_address

            // A null or empty image name skips the load. For example, "a.png" would be loaded from
            // GROUP_IMG_URL followed by "a.png".
            if (!chat.sender_image.isNullOrEmpty())
            {
                Glide.with(this.context).load(ApiCreater.GROUP_IMG_URL + chat.sender_image).into(image)
            }
        }else
        {
            name.text = chat.sender_phone
            location.text = chat.sender_address
        }

        return view
    }

    override fun getItem(position: Int): Any
    {
        return list[position]
    }

    override fun getItemId(position: Int): Long
    {
        // The id is just the position, so ids shift whenever items are replaced or added.
        return position.toLong()
    }

    override fun getCount(): Int
    {
        return list.size
    }

    fun setData(data: ArrayList<Content>)
    {
        // The caller's list object is kept, so a later addMsg also grows that caller's list.
        list = data

        notifyDataSetChanged()
    }

    fun addMsg(chat: Content)
    {
        // New messages go to the end, so the newest shows last.
        list.add(chat)
        notifyDataSetChanged()
    }
}
