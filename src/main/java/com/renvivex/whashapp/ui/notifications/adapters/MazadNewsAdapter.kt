/*
 * Binds auction result items to rows of a list. Rows whose item has people images show the avatar
 * block: up to three avatars, a "more" marker, the last price and the winner. Other rows show only
 * the price followed by a currency string. setData swaps the whole list and redraws every row, and
 * getItemCount and onBindViewHolder both read that list.
 */
package com.renvivex.whashapp.ui.notifications.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Mzad
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The context is used only to read the currency string for rows without people images.
 */
class MazadNewsAdapter(var context: Context) :
    RecyclerView.Adapter<MazadNewsAdapter.ViewHolder>() {

    /**
     * setData keeps the caller's list object itself, so later changes to that list reach the
     * adapter without any notify call.
     */
    var list: ArrayList<Mzad> = ArrayList();

    /**
     * Each view is looked up once per inflated row. The holder then serves every item bound to
     * that row.
     */
    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {
        var productName: TextView = i.findViewById(R.id.tv_product_name)
        var priceHave3ard: TextView = i.findViewById(R.id.tv_price_1)
        var priceNoHave3ard: TextView = i.findViewById(R.id.tv_price)
        var have3ard: ConstraintLayout = i.findViewById(R.id.layout)
        var noHave3ard: ConstraintLayout = i.findViewById(R.id.layout_2)
        var user1: CircleImageView = i.findViewById(R.id.user1)
        var user2: CircleImageView = i.findViewById(R.id.user2)
        var user3: CircleImageView = i.findViewById(R.id.user3)
        var more: CircleImageView = i.findViewById(R.id.more)
        var userWinner: CircleImageView = i.findViewById(R.id.user_winner)
        var winner: ImageView = i.findViewById(R.id.winner)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_mazad_result, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Throws if position is past the list, so the list must match the count last reported.
        val model = list[position]
        holder.productName.text = model.title
        // Logs the image count on every bind.
        Log.e("fafa", model.people_image.size.toString())
        if (model.people_image.isNotEmpty()) {
            // A holder is reused across items. All four slots are set visible before the size
            // check so that slots hidden by an earlier item come back.
            holder.have3ard.visibility = View.VISIBLE
            holder.noHave3ard.visibility = View.GONE
            holder.user2.visibility = View.VISIBLE
            holder.user3.visibility = View.VISIBLE
            holder.more.visibility = View.VISIBLE
            // Sizes 1 to 3 hide the avatar slots beyond the list. Sizes of 4 or more match no
            // branch, so every slot shows.
            when (model.people_image.size) {
                1 -> {
                    holder.user2.visibility = View.GONE
                    holder.user3.visibility = View.GONE
                    holder.more.visibility = View.GONE
                }
                2 -> {
                    holder.user3.visibility = View.GONE
                    holder.more.visibility = View.GONE
                }
                3 -> holder.more.visibility = View.GONE
            }
            // Each avatar slot has its own try block. An index past the list end throws and is
            // caught, and the slot gets the placeholder. For example, with size 1, indexes 1 and 2
            // throw, so user2 and user3 get the placeholder while they stay hidden.
            try {
                if (model.people_image[0].isNotEmpty()) {
                    // The image URL is the fixed user image prefix plus the stored file name.
                    Picasso.get().load(ApiCreater.USER_IMG_URL + model.people_image[0])
                        .into(holder.user1)
                } else {
                    holder.user1.setImageResource(R.drawable.ic_account_circle_black_24dp)

                }
            } catch (e: Exception) {
                holder.user1.setImageResource(R.drawable.ic_account_circle_black_24dp)

            }
            try {
                if (model.people_image[1].isNotEmpty()) {
                    Picasso.get().load(ApiCreater.USER_IMG_URL + model.people_image[1])
                        .into(holder.user2)
                } else {
                    holder.user2.setImageResource(R.drawable.ic_account_circle_black_24dp)
                }
            } catch (e: Exception) {
                holder.user2.setImageResource(R.drawable.ic_account_circle_black_24dp)

            }
            try {
                if (model.people_image[2].isNotEmpty()) {
                    Picasso.get().load(ApiCreater.USER_IMG_URL + model.people_image[2])
                        .into(holder.user3)

                } else {
                    holder.user3.setImageResource(R.drawable.ic_account_circle_black_24dp)
                }
            } catch (e: Exception) {
                holder.user3.setImageResource(R.drawable.ic_account_circle_black_24dp)
            }
            // The last price is set only in the avatar branch. The plain branch sets
            // priceNoHave3ard instead.
            holder.priceHave3ard.text = model.last_price


            // No winner data hides both winner views. A winner shows both; one with an image loads
            // it, one without gets the placeholder.
            if (model.wonner_data != null) {
                holder.userWinner.visibility = View.VISIBLE
                holder.winner.visibility = View.VISIBLE
                if (model.wonner_data.image != null && model.wonner_data.image.isNotEmpty()) {
                    Picasso.get().load(ApiCreater.USER_IMG_URL + model.wonner_data.image)
                        .into(holder.userWinner)
                } else {
                    // Cancels any pending load for this reused view so it cannot replace the
                    // placeholder after it is set.
                    Picasso.get().cancelRequest(holder.userWinner)
                    holder.userWinner.setImageResource(R.drawable.ic_account_circle_black_24dp)
                }
            } else {
                holder.userWinner.visibility = View.GONE
                holder.winner.visibility = View.GONE
            }


        } else {

            holder.have3ard.visibility = View.GONE
            holder.noHave3ard.visibility = View.VISIBLE
            // The currency string is appended with no space. For example, "50" becomes "50"
            // followed directly by the string.
            holder.priceNoHave3ard.text = model.price + context.resources.getString(R.string.sar)


        }


    }

    override fun getItemCount(): Int {
        return list.size
    }


    fun setData(l: ArrayList<Mzad>) {
        this.list = l
        // Redraws every row, since no finer change is known.
        notifyDataSetChanged()
    }
}
