/*
 * Shows the users picked for a new group, each with a delete button. UsersAdapter feeds it through
 * addUser and removeUser as its rows are toggled, and usersSelected turns the current list into a
 * comma-separated id string.
 */
package com.renvivex.whashapp.ui.newGroup.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Users
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class UsersSelectedAdapter(var context: Context) : RecyclerView.Adapter<UsersSelectedAdapter.ViewHolder>() {

    lateinit var usersAdapter: UsersAdapter
    var list: ArrayList<Users> = ArrayList()

    class ViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView){
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var userImage: CircleImageView = itemView.findViewById(R.id.civ_user)
        var delete: CircleImageView = itemView.findViewById(R.id.civ_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_new_group_user, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val arrayItem = list[position]

        try {
            holder.tvName.text = arrayItem.first_name + " " + arrayItem.last_name
        } catch (e: Exception) {
        }

        if (arrayItem.image != null && arrayItem.image.isNotEmpty()) {
            Picasso.get().load(ApiCreater.GROUP_IMG_URL + arrayItem.image).into(holder.userImage)
        } else {
            // Cancelling the pending load keeps an image requested for an earlier user of this
            // recycled view from landing after the placeholder.
            Picasso.get().cancelRequest(holder.userImage)
            holder.userImage.setImageResource(R.drawable.ic_account_circle_black_24dp)
        }

        // The delete button goes through removeUser, which drops the user from this list and
        // rebinds every row.
        holder.delete.setOnClickListener {
            removeUser(arrayItem)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setData(user: ArrayList<Users>) {
        list = user
        notifyDataSetChanged()
    }

    /**
     * Joins the ids in list order and drops the trailing comma, so ids 3 and 7 build "3,7," and
     * return "3,7"; an empty list gives an empty result.
     */
    val usersSelected: String get() {
        var returnUsers = ""
        for (i in list){
            returnUsers += (i.id).toString() + ","
        }
        return returnUsers.dropLast(1)
    }

    fun addUser(users: Users){
        // No duplicate check is made here; UsersAdapter checks mySelection by id before it calls
        // select.
        list.add(users)
        notifyDataSetChanged()
    }

    fun removeUser(users: Users){
        // remove drops only the first element equal to the argument under equals, and leaves the
        // list unchanged if none matches.
        list.remove(users)
        notifyDataSetChanged()
    }
}
