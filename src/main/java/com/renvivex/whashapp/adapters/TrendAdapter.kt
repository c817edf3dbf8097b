/*
 * Binds a list of Trend records to RecyclerView rows. Each row shows the poster, title, a short
 * posting date and the item image. It also shows up to three bidder avatars with an overflow icon,
 * and either a discounted price block or a plain divider. setData swaps the backing list and
 * triggers a full rebind; onCreateViewHolder inflates a row whose ViewHolder looks up its views
 * once, and onBindViewHolder fills that row from list[position]. Because holders are recycled,
 * each binding branch resets the visibility or image of the views it changes, and taps start
 * BiddersActivity or MazadActivity through the adapter's context with the item id under
 * "e3lan_id".
 */
package com.renvivex.whashapp.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.icu.text.SimpleDateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Trend
import com.renvivex.whashapp.ui.elmezaidoon.BiddersActivity
import com.renvivex.whashapp.ui.make3ard.MazadActivity
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Date

/**
 * This context is the one both click handlers use to start activities.
 */
class TrendAdapter(var context: Context):RecyclerView.Adapter<TrendAdapter.ViewHolder>() {

    /**
     * Rows are read from this list by index, and setData replaces it with the caller's own list
     * object.
     */
    var list = ArrayList<Trend>()

    /**
     * Every row uses the same layout, since no view types are distinguished.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflate the custom layout
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_product_near, parent, false)

        // Return a new holder instance
        return ViewHolder(view)
    }


    /**
     * Caches the row's child views so binding does not search the hierarchy each time, and init
     * needs every listed id to exist in the inflated layout.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        lateinit var tvUserName: TextView
        lateinit var tvUserLocation: TextView
        lateinit var tvDuration: TextView
        lateinit var userImage: CircleImageView
        lateinit var tvProductName: TextView
        lateinit var tvDistance: TextView
        lateinit var imgProduct: ImageView
        /**
         * user1 to user3 show the first three bidder images, and more stays visible only when
         * there are four or more.
         */
        lateinit var user1: CircleImageView
        lateinit var user2: CircleImageView
        lateinit var user3: CircleImageView
        lateinit var more: CircleImageView

        lateinit var imgMazad1: ImageView
        lateinit var imgMazad2: ImageView

        lateinit var imgDiscount: ImageView
        lateinit var tvDiscount: TextView
        lateinit var tvPrice : TextView

        lateinit var tvPriceWd : TextView
        lateinit var tvPriceOld: TextView


        lateinit var layoutPrice: LinearLayout
        lateinit var view: View
        lateinit var root: LinearLayout

        init {
            tvUserName = itemView.findViewById(R.id.tv_user_name)
            tvUserLocation = itemView.findViewById(R.id.tv_user_location)
            tvDuration = itemView.findViewById(R.id.tv_duration)
            userImage = itemView.findViewById(R.id.img_user)
            tvProductName = itemView.findViewById(R.id.tv_product_name)
            tvDistance = itemView.findViewById(R.id.tv_product_desc)
            imgProduct = itemView.findViewById(R.id.img_product)


            user1 = itemView.findViewById(R.id.img_user1)
            user2 = itemView.findViewById(R.id.img_user2)
            user3 = itemView.findViewById(R.id.img_user3)

            more = itemView.findViewById(R.id.img_user4)
            imgMazad1 = itemView.findViewById(R.id.img_1)
            imgMazad2 = itemView.findViewById(R.id.img_2)

            imgDiscount = itemView.findViewById(R.id.img_discount)
            tvDiscount = itemView.findViewById(R.id.tv_discount)
            tvPrice = itemView.findViewById(R.id.tv_price_1)
            tvPriceWd = itemView.findViewById(R.id.tv_price_be)
            tvPriceOld = itemView.findViewById(R.id.tv_price_discount)

            layoutPrice = itemView.findViewById(R.id.layout_price)

            view = itemView.findViewById(R.id.view)
            root = itemView.findViewById(R.id.root)

        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val arrayItem: Trend = list[position]

        // Reset first because a recycled row may still show the badge of an earlier discounted
        // item.
        holder.imgDiscount.visibility = View.INVISIBLE

        holder.tvProductName.text = arrayItem.title
        holder.tvUserLocation.text = arrayItem.user_address
        holder.tvUserName.text = arrayItem.first_name
        // created_at must match this pattern or parse throws, and the row then shows only the
        // month abbreviation and a two-digit day, so day 5 prints as 05.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date: Date = sdf.parse(arrayItem.created_at)
        val formatter: SimpleDateFormat = SimpleDateFormat("MMM dd")
        val f: String = formatter.format(date)
        holder.tvDuration.text = f

        // A null or empty image name falls back to the account placeholder.
        if (arrayItem.user_image != null && arrayItem.user_image.length > 0) {
            Picasso.get()
                .load(ApiCreater.USER_IMG_URL + arrayItem.user_image)
                .into(holder.userImage)
        } else {
            // Cancelling matters on recycled rows, because a load started for an earlier item
            // could otherwise finish later and cover the placeholder.
            Picasso.get().cancelRequest(holder.userImage)
            holder.userImage.setImageResource(R.drawable.ic_account_circle_black_24dp)
        }
        if (arrayItem.e3lan_image != null && arrayItem.e3lan_image.length > 0) {
            Picasso.get()
                .load(ApiCreater.PRODUCT_IMG_URL + arrayItem.e3lan_image)
                .into(holder.imgProduct)
        } else {
            // Same cancellation as above, so the product image is left empty instead of showing a
            // late-arriving picture from another item.
            Picasso.get().cancelRequest(holder.imgProduct)
            holder.imgProduct.setImageDrawable(null)
        }


        //bids
        if (!arrayItem.people_image.isEmpty()) {

            // All slots are made visible first, then the when hides the slots beyond the count:
            // size 2 hides user3 and more, and a size of 4 or more hides nothing.
            holder.imgMazad1.visibility = View.VISIBLE
            holder.imgMazad2.visibility = View.VISIBLE
            holder.user2.visibility = View.VISIBLE
            holder.user3.visibility = View.VISIBLE
            holder.more.visibility = View.VISIBLE

            when (arrayItem.people_image.size) {
                1 -> {
                    holder.user2.visibility = View.GONE
                    holder.user3.visibility = View.GONE
                    holder.more.visibility = View.GONE
                }
                2 -> {
                    holder.user3.visibility = View.GONE
                    holder.more.visibility = View.GONE
                }
                3 -> {
                    holder.more.visibility = View.GONE
                }
            }

            // Each slot is filled on its own, and when the list is shorter than the index the
            // access throws and the catch puts the placeholder on that hidden slot, so later steps
            // still run.
            try {
                if (arrayItem.people_image[0].length > 0) {
                    Picasso.get()
                        .load(ApiCreater.USER_IMG_URL + arrayItem.people_image[0])
                        .into(holder.user1)
                } else holder.user1.setImageResource(R.drawable.ic_account_circle_black_24dp)
            } catch (e: Exception) {
                holder.user1.setImageResource(R.drawable.ic_account_circle_black_24dp)
            }
            try {
                if (arrayItem.people_image[1].length > 0) {
                    Picasso.get()
                        .load(ApiCreater.USER_IMG_URL + arrayItem.people_image[1])
                        .into(holder.user2)
                } else holder.user2.setImageResource(R.drawable.ic_account_circle_black_24dp)
            } catch (e: Exception) {
                holder.user2.setImageResource(R.drawable.ic_account_circle_black_24dp)
            }
            try {
                if (arrayItem.people_image[2].length > 0) {
                    Picasso.get()
                        .load(ApiCreater.USER_IMG_URL + arrayItem.people_image[2])
                        .into(holder.user3)
                } else holder.user3.setImageResource(R.drawable.ic_account_circle_black_24dp)
            } catch (e: Exception) {
                holder.user3.setImageResource(R.drawable.ic_account_circle_black_24dp)
            }

            // tvPrice is written only in this branch, when there are bidder images.
            holder.tvPrice.text = arrayItem.price
        } else {
            // With no bidder images, the two bid images are hidden.
            holder.imgMazad1.visibility = View.GONE
            holder.imgMazad2.visibility = View.GONE
        }


        //discount
        if (arrayItem.discount != null && arrayItem.discount.length > 0) {
            // The else branch below reverses both visibilities, so a recycled row shows exactly
            // one of price block and divider.
            holder.layoutPrice.visibility = View.VISIBLE
            holder.view.visibility = View.GONE


            // The OR adds the strike-through flag and keeps the other paint flags, so applying it
            // again on a rebind changes nothing.
            holder.tvPriceOld.paintFlags =
                holder.tvPriceOld.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // The new price is price*(100-discount)/100 in integer math, so price 200 with
            // discount 15 gives 170, and price 99 with discount 10 gives 8910/100, which truncates
            // to 89.
            holder.tvPriceOld.text = arrayItem.price
            // Both price and discount must be integer strings, or toInt throws.
            holder.tvPriceWd.text = (arrayItem.price.toInt()*(100 - arrayItem.discount.toInt())/100).toString()

            holder.imgDiscount.visibility = View.VISIBLE
            // The discount string is shown as given plus a space and percent sign, for example "15
            // %".
            holder.tvDiscount.text = arrayItem.discount + " %"
        } else {
            holder.view.visibility = View.VISIBLE
            holder.layoutPrice.visibility = View.GONE
        }

        // Listeners are reassigned on every bind so each closure captures the current item rather
        // than the one a recycled row last held.
        holder.user1.setOnClickListener { go(arrayItem.id) }
        holder.user2.setOnClickListener { go(arrayItem.id) }
        holder.user3.setOnClickListener { go(arrayItem.id) }
        holder.more.setOnClickListener { go(arrayItem.id) }
        // A tap on the row passes the same extra key that the bidder screen receives.
        holder.root.setOnClickListener { goToDetails(arrayItem) }

    }

    private fun goToDetails(arrayItem: Trend) {
        var i = Intent(context, MazadActivity::class.java)
        i.putExtra("e3lan_id", arrayItem.id)
        context.startActivity(i)
    }

    /**
     * Receives only the id, unlike goToDetails, which reads it from the Trend.
     */
    private fun go(id: Int) {
        var i = Intent(context, BiddersActivity::class.java)
        i.putExtra("e3lan_id", id)
        context.startActivity(i)
    }


    override fun getItemCount(): Int = list.size


    /**
     * notifyDataSetChanged rebinds every visible row without computing item differences.
     */
    fun setData(l:ArrayList<Trend>){

        // The same object is kept, so later edits the caller makes to l reach the adapter but show
        // up on screen only after another notify call.
        this.list = l

        notifyDataSetChanged()


    }


}
