/*
 * Shows the candidate users for a new group as a tappable list and keeps two id-matched sets:
 * mySelection for picked users and admins for those also marked admin. Tapping a row toggles its
 * selection. Picking or unpicking updates the row's badge and forwards the user to the shared
 * UsersSelectedAdapter, which lists the picks. The admin button both selects the user and adds it
 * to admins, and adminIds turns that set into a comma-separated id string.
 */
package com.renvivex.whashapp.ui.newGroup.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Users
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class UsersAdapter(var context: Context, var usersSelectedAdapter: UsersSelectedAdapter) : RecyclerView.Adapter<UsersAdapter.ViewHolder>() {

    var list: ArrayList<Users> = ArrayList()
    var admins: ArrayList<Users> = ArrayList()
    /**
     * Users picked in this list, matched by id rather than by reference; the admin button also
     * adds to it, so a user made admin from a row is selected as well.
     */
    var mySelection: ArrayList<Users> = ArrayList()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var badge: CircleImageView = itemView.findViewById(R.id.civ_selected)
        var userName: TextView = itemView.findViewById(R.id.tv_name)
        var userImage: CircleImageView = itemView.findViewById(R.id.civ_user)
        var isAdmin: ImageButton = itemView.findViewById(R.id.ib_admin)
        var setAdmin: Button = itemView.findViewById(R.id.btn_admin)
        var root: ConstraintLayout = itemView.findViewById(R.id.root)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_new_group_user_list, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val arrayItem = list[position]

        try {
            holder.userName.text = arrayItem.first_name + " " + arrayItem.last_name
        } catch (e: Exception) {
        }

        if (arrayItem.image != null && arrayItem.image.isNotEmpty()) {
            Picasso.get().load(ApiCreater.GROUP_IMG_URL + arrayItem.image).into(holder.userImage)
        } else {
            // Cancelling first stops a load still running for the previous user of this recycled
            // view from later replacing the placeholder.
            Picasso.get().cancelRequest(holder.userImage)
            holder.userImage.setImageResource(R.drawable.ic_account_circle_black_24dp)
        }
        // A reused row shows this user's own selection and admin state.
        val admin = admins.any { x -> x.id == arrayItem.id }
        holder.badge.visibility = if (mySelection.any { x -> x.id == arrayItem.id }) View.VISIBLE else View.GONE
        holder.setAdmin.visibility = if (admin) View.GONE else View.VISIBLE
        holder.isAdmin.visibility = if (admin) View.VISIBLE else View.GONE

        holder.root.setOnClickListener {
            // Selection is checked by id, so a fresh Users object for the same person still counts
            // as picked.
            if (mySelection.any { x -> x.id == arrayItem.id }){
                deSelect(holder, arrayItem)

                for (i in mySelection){
                    if (i.id == arrayItem.id){
                        // Breaking right after the removal keeps the for loop from stepping its
                        // iterator over the changed ArrayList, which would throw
                        // ConcurrentModificationException.
                        mySelection.remove(i)
                        break
                    }
                }
                // Unselecting a user also drops its admin status; deSelect has already reset the
                // row's admin button and icon.
                admins.removeAll { x -> x.id == arrayItem.id }

                return@setOnClickListener
            }
            select(holder, arrayItem)
            mySelection.add(arrayItem)
        }
        holder.setAdmin.setOnClickListener {
            // The button hides after one tap and returns only through deSelect or a rebind of a
            // non-admin row, so a row normally adds a user to admins once.
            holder.setAdmin.visibility = View.GONE
            holder.isAdmin.visibility = View.VISIBLE
            // A user already picked by a row tap is not added a second time.
            if (mySelection.none { x -> x.id == arrayItem.id }) {
                select(holder, arrayItem)
                mySelection.add(arrayItem)
            }
            admins.add(arrayItem)
        }
    }

    /**
     * Joins admin ids with commas and drops the trailing one, so ids 4 and 9 build "4,9," and
     * return "4,9", while no admins give an empty result.
     */
    val adminIds: String get() {
        var returnAdmins = ""
        for (i in admins){
            returnAdmins += (i.id).toString() + ","
        }
        return returnAdmins.dropLast(1)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setData(user: ArrayList<Users>) {
        // The given list is kept by reference and replaces the earlier one, while mySelection and
        // admins are left as they were, so users picked before stay picked by id.
        list = user
        notifyDataSetChanged()
    }

    fun select(holder: ViewHolder, arrayItem: Users){
        holder.badge.visibility = View.VISIBLE
        // Every selection made in this list is mirrored into the picked-users list through
        // addUser.
        usersSelectedAdapter.addUser(arrayItem)
    }

    fun deSelect(holder: ViewHolder, arrayItem: Users){
        holder.badge.visibility = View.GONE
        holder.setAdmin.visibility = View.VISIBLE
        holder.isAdmin.visibility = View.GONE
        usersSelectedAdapter.removeUser(arrayItem)
    }
}
