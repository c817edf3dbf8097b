/*
 * Shows a list of MUser entries as rows built from the item_bidders layout, each with a round
 * avatar, the first name and the price. The owner hands over a whole list through setData, which
 * swaps the reference and redraws every row; getItemCount and onBindViewHolder both read that same
 * list. Avatars load through Picasso from ApiCreater.USER_IMG_URL joined with the user's image
 * name.
 */
package com.renvivex.whashapp.ui.elmezaidoon.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.MUser
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class MUsersAdapter
(
    var context: Context
) : RecyclerView.Adapter<MUsersAdapter.ViewHolder>()  {
    // Starts empty, so getItemCount returns 0 until setData is called.
    var list = ArrayList<MUser>()


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view =
            inflater.inflate(R.layout.item_bidders, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {


        val data = list.get(position)
        // Both null and "" take the else branch. Holders are recycled, so a load still pending
        // from an earlier row is cancelled there; otherwise it could later overwrite the default
        // avatar.
        if (data.user_image.isNullOrEmpty().not()){
            Picasso.get().load(ApiCreater.USER_IMG_URL + data.user_image)
                .into(holder.userImage)
        } else {
            // Without a file name the default avatar shows.
            Picasso.get().cancelRequest(holder.userImage)
            holder.userImage.setImageResource(R.drawable.ic_account_circle_black_24dp)
        }


        holder.tvName.text = data.first_name
        holder.tvPrice.text = data.price

    }

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tvDate: TextView
        var tvPrice: TextView
        var tvAddress: TextView
        var tvName: TextView
        var tvBadge: TextView
        var imgWinner :ImageView
        var userImage : CircleImageView

        /**
         * Each view is looked up once per holder, so binding only sets values.
         */
        init {
            tvDate  = itemView.findViewById(R.id.tv_date)
            tvPrice = itemView.findViewById(R.id.tv_price)
            tvAddress = itemView.findViewById(R.id.tv_address)
            tvName = itemView.findViewById(R.id.tv_name)
            tvBadge = itemView.findViewById(R.id.tv_badge)
            imgWinner = itemView.findViewById(R.id.img_winner)
            userImage = itemView.findViewById(R.id.user_image)

        }

    }

    override fun getItemCount(): Int {
        return list.size
    }
    // The list is kept by reference, not copied, so later changes the caller makes to it show only
    // after another notify.
    fun setData(list : ArrayList<MUser>){
        this.list = list
        notifyDataSetChanged()
    }


}
