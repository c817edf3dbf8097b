/*
 * Shows users in a RecyclerView as a round image and a name, and each tap on an image opens
 * ChatDetailsActivity for that user. onBindViewHolder sets every field on each bind, because
 * holders are reused: it loads the image with Picasso and adds a border, or it cancels any pending
 * load and shows a placeholder with no border. The click listener is set again on each bind, so it
 * always captures the user at that position. setData swaps the whole list and redraws.
 */
package com.renvivex.whashapp.ui.chat.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Users
import com.renvivex.whashapp.ui.chat.ChatDetailsActivity
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class UsersAdapter( var context: Context) :
    RecyclerView.Adapter<UsersAdapter.ViewHolder>()
{

    /**
     * setData replaces this list with the caller's list object and does not copy it.
     */
    var list: ArrayList<com.renvivex.whashapp.pojo.response.Users> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        // attachToRoot is false because the RecyclerView adds the row itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_group, parent, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        val users = list[position]


        if (!users.first_name.isNullOrEmpty())
        {
            // Shown as first name, two spaces, last name. It is left empty when first_name is
            // empty.
            holder.groupName.text = users.first_name+"  "+users.last_name
        }
        else holder.groupName.text = ""

        if (!users.image.isNullOrEmpty())
        {
            // The URL is GROUP_IMG_URL with the image name appended, and the load runs
            // asynchronously into the reused holder.
            Picasso.get().load(ApiCreater.GROUP_IMG_URL + users.image).into(holder.groupImage)
            // The 3-pixel border appears only when a real image is loaded.
            holder.groupImage.borderColor = ContextCompat.getColor(context, R.color.color_4)
            holder.groupImage.borderWidth = 3
        }
        else
        {
            // Cancelling here stops a slower load from an earlier bind of this reused holder from
            // finishing later and covering the placeholder.
            Picasso.get().cancelRequest(holder.groupImage)
            holder.groupImage.setImageResource(R.drawable.shape_group)
            // The width is reset explicitly because a reused holder keeps the border from a
            // previous user.
            holder.groupImage.borderWidth = 0
        }

        holder.groupImage.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?)
            {
                val intent = Intent(context, ChatDetailsActivity::class.java)
                // The extra keys and types must match the ones ChatDetailsActivity reads.
                intent.putExtra("receiver_id", users.id.toString())
                // Here the name uses a single space, unlike the two spaces shown in the list.
                intent.putExtra("receiver_name", users.first_name + " " + users.last_name)
                intent.putExtra("receiver_phone", users.phone)
                intent.putExtra("receiver_image", users.image)

                // This flag is needed to start an activity from a context that is not an Activity,
                // such as an application context.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

        })

    }

    override fun getItemCount(): Int
    {
        return list.size
    }

    fun setData(data: ArrayList<com.renvivex.whashapp.pojo.response.Users>)
    {
        list = data

        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        var groupName: TextView

        var groupImage: CircleImageView

        var badge: TextView

        init
        {
            badge = itemView.findViewById(R.id.badge)
            groupName = itemView.findViewById(R.id.tv)
            groupImage = itemView.findViewById(R.id.cv_group)
        }
    }
}
