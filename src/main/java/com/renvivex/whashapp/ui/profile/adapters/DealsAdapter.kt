/*
 * Shows deals in a RecyclerView, one item_product_deals row per Deal. The owner passes a list to
 * setData, which replaces the backing list and redraws every row. onCreateViewHolder inflates a
 * row, whose ViewHolder looks up its views once, and onBindViewHolder copies one deal's title,
 * description, price, seller, posting date and two images into it. Images load through Picasso
 * from base URLs on ApiCreater joined with the file names the deal carries.
 */
package com.renvivex.whashapp.ui.profile.adapters

import android.content.Context
import android.icu.text.SimpleDateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Deal
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList
import java.util.Date

class DealsAdapter(var context: Context) : RecyclerView.Adapter<DealsAdapter.ViewHolder>() {
    /**
     * Backing rows read by getItemCount and onBindViewHolder; setData swaps in the caller's list
     * itself, not a copy.
     */
    var list: ArrayList<Deal> = arrayListOf()

    /**
     * Finds each view once per inflated row, so a recycled row is rebound without new lookups;
     * each cast throws if an id is missing or has another view type.
     */
    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {

        var tv_user_name = i.findViewById(R.id.tv_user_name) as TextView
        var tv_user_location = i.findViewById(R.id.tv_user_location) as TextView
        var tv_duration = i.findViewById(R.id.tv_duration) as TextView
        var userImage = i.findViewById(R.id.userImage) as CircleImageView


        var tv_product_name = i.findViewById(R.id.tv_product_name) as TextView
        var tv_product_desc = i.findViewById(R.id.tv_product_desc) as TextView
        var img_product = i.findViewById(R.id.img_product) as ImageView
        var tv_product_price = i.findViewById(R.id.tv_product_price) as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_product_deals,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var deal = list[position]

        holder.tv_product_desc.text = deal.description

        holder.tv_product_name.text = deal.title
        // Appends the localized currency string, so a price of 25 shows as "25 " followed by
        // R.string.sar.
        holder.tv_product_price.text = "${deal.price} ${context.resources.getString(R.string.sar)}"
        holder.tv_user_name.text = deal.first_name
        holder.tv_user_location.text = deal.user_address

        Log.e("owko", deal.user_address + " : " + deal.created_at)
        // created_at must match this pattern; it is parsed to a Date and then formatted again with
        // only the year, month and day, so the time of day is dropped.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date: Date = sdf.parse(deal.created_at)
        var result: String = SimpleDateFormat("yyyy-MM-dd").format(date)

        holder.tv_duration.text = result
        // The product image URL is PRODUCT_IMG_URL followed directly by the deal's image name.
        Picasso.get().load(ApiCreater.PRODUCT_IMG_URL + deal.image).into(holder.img_product)


        // No request is made for a null or empty name, so the bare base URL is never loaded; the
        // default avatar shows instead.
        if (deal.user_image != null && deal.user_image.length > 0) {
            Picasso.get().load(ApiCreater.USER_IMG_URL + deal.user_image).into(holder.userImage)
        } else {
            // Rows are recycled, so a load started for an earlier deal is cancelled first;
            // otherwise it could finish later and cover the default avatar.
            Picasso.get().cancelRequest(holder.userImage)
            holder.userImage.setImageResource(R.drawable.ic_account_circle_black_24dp)
        }


    }


    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Changes only the visibility of the image passed in; the adapter keeps no selection state.
     */
    fun select(img: CircleImageView) {
        img.visibility = View.VISIBLE

    }

    fun deselect(img: CircleImageView) {
        img.visibility = View.GONE

    }


    /**
     * The adapter keeps a reference to the caller's list, so later edits to that list show only
     * after another notify call.
     */
    fun setData(a: ArrayList<Deal>) {
        list = a
        notifyDataSetChanged()
    }


}
