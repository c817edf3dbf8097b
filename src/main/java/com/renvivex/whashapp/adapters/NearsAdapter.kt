/*
 * Shows nearby auction items (NearMazad records) as rows of a RecyclerView list. setData swaps in
 * the backing list and asks for a full rebind. onCreateViewHolder inflates item_product_near, and
 * ViewHolder caches its child views. onBindViewHolder fills the text fields, loads images with
 * Picasso from the ApiCreater base URLs, and shows or hides the avatar strip and the discount
 * price block. Taps on the avatars or on the row start BiddersActivity or MazadActivity, each
 * passing the item id as the Int extra "e3lan_id" through the held context.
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
import com.renvivex.whashapp.pojo.response.NearMazad
import com.renvivex.whashapp.ui.elmezaidoon.BiddersActivity
import com.renvivex.whashapp.ui.make3ard.MazadActivity
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class NearsAdapter(context: Context) : RecyclerView.Adapter<NearsAdapter.ViewHolder>() {

    /**
     * Used only by go and goToDetails to start activities; inflation uses the parent's context
     * instead.
     */
    var context: Context = context
    /**
     * Starts empty, so getItemCount returns 0 until setData is called.
     */
    var list: ArrayList<NearMazad> = ArrayList()

    /**
     * Every child view is looked up once, when the holder is built, so binding never repeats
     * findViewById. Because the properties are non-null, an id missing from the inflated layout
     * throws NullPointerException at construction.
     */
    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {

        var tvUserName: TextView = i.findViewById<TextView>(R.id.tv_user_name)
        var tvUserLocation: TextView = i.findViewById<TextView>(R.id.tv_user_location)
        var tvDuration: TextView = i.findViewById<TextView>(R.id.tv_duration)
        var userImage: CircleImageView = i.findViewById<CircleImageView>(R.id.img_user)
        var tvProductName: TextView = i.findViewById<TextView>(R.id.tv_product_name)
        // Despite the id, this field holds the distance text set in onBindViewHolder.
        var tvDistance: TextView = i.findViewById<TextView>(R.id.tv_product_desc)
        var imgProduct: ImageView = i.findViewById<ImageView>(R.id.img_product)
        var user1: CircleImageView = i.findViewById<CircleImageView>(R.id.img_user1)
        var user2: CircleImageView = i.findViewById<CircleImageView>(R.id.img_user2)
        var user3: CircleImageView = i.findViewById<CircleImageView>(R.id.img_user3)
        // Fourth avatar slot, shown only when people_image has four or more entries.
        var more: CircleImageView = i.findViewById<CircleImageView>(R.id.img_user4)
        var imgMazad1: ImageView = i.findViewById<ImageView>(R.id.img_1)
        var imgMazad2: ImageView = i.findViewById<ImageView>(R.id.img_2)

        var imgDiscount: ImageView = i.findViewById<ImageView>(R.id.img_discount)
        var tvDiscount: TextView = i.findViewById<TextView>(R.id.tv_discount)
        var tvPrice: TextView = i.findViewById<TextView>(R.id.tv_price_1)
        var tvPriceWd: TextView = i.findViewById<TextView>(R.id.tv_price_be)
        var tvPriceOld: TextView = i.findViewById<TextView>(R.id.tv_price_discount)
        var layoutPrice: LinearLayout = i.findViewById<LinearLayout>(R.id.layout_price)
        // This view and layoutPrice are switched opposite to each other by the discount check: one
        // is VISIBLE and the other GONE.
        var view: View = i.findViewById<View>(R.id.view)
        var root: LinearLayout = i.findViewById<LinearLayout>(R.id.root)


    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView supplies a position in 0 until list.size, so indexing here stays in range.
        val arrayItem = list[position]
        // Hidden on every bind so a recycled row keeps no badge; the discount branch shows it.
        holder.imgDiscount.visibility = View.INVISIBLE
        holder.tvProductName.text = arrayItem.title
        // The distance value is shown unchanged with a " KM" suffix, for example 3.5 becomes "3.5
        // KM".
        holder.tvDistance.text = "${arrayItem.distance} KM"
        holder.tvUserLocation.text = arrayItem.user_address
        holder.tvUserName.text = arrayItem.first_name

        // created_at must match this pattern exactly, or parse throws ParseException. The result
        // is then shown as an abbreviated month and two-digit day in the default locale and time
        // zone.
        var date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(arrayItem.created_at)
        val formatter = SimpleDateFormat("MMM dd")
        holder.tvDuration.text = formatter.format(date)

        // No load is issued for a null or empty name, so only non-empty names are appended to the
        // base URL; the others get the default image.
        if (!arrayItem.user_image.isNullOrEmpty())
            Picasso.get().load(ApiCreater.USER_IMG_URL + arrayItem.user_image)
                .into(holder.userImage)
        else {
            // Cancelling stops a pending load for an earlier item from landing in this recycled
            // view after the placeholder is set.
            Picasso.get().cancelRequest(holder.userImage)
            holder.userImage.setImageResource(R.drawable.ic_account_circle_black_24dp)
        }
        if (!arrayItem.e3lan_image.isNullOrEmpty())
            Picasso.get().load(ApiCreater.PRODUCT_IMG_URL + arrayItem.e3lan_image)
                .into(holder.imgProduct)
        else {
            // Clearing the drawable keeps a recycled row from still showing the previous item's
            // product image.
            Picasso.get().cancelRequest(holder.imgProduct)
            holder.imgProduct.setImageDrawable(null)
        }

        // All five views are reset to VISIBLE first because a recycled row may have hidden them;
        // the when block below then hides the extras. user1 is never hidden here.
        if (arrayItem.people_image.isNotEmpty()) {
            holder.imgMazad1.visibility = View.VISIBLE
            holder.imgMazad2.visibility = View.VISIBLE
            holder.user2.visibility = View.VISIBLE
            holder.user3.visibility = View.VISIBLE
            holder.more.visibility = View.VISIBLE

            // Sizes 1 to 3 hide the avatars beyond the list. Four or more entries show all three
            // avatars and "more". An empty list goes to the else branch instead.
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

            // When the list is shorter than three, reading a missing index throws
            // IndexOutOfBoundsException. The catch sets the placeholder on that slot, which the
            // size check has already hidden. For example, with size 1, indexes 1 and 2 throw.
            try {
                if (!arrayItem.people_image[0].isNullOrEmpty())
                    Picasso.get().load(ApiCreater.USER_IMG_URL + arrayItem.people_image[0])
                        .into(holder.user1)
                else
                    holder.user1.setImageResource(R.drawable.ic_account_circle_black_24dp)
            } catch (ex: Exception) {
                holder.user1.setImageResource(R.drawable.ic_account_circle_black_24dp)
            }
            try {
                if (!arrayItem.people_image[1].isNullOrEmpty())
                    Picasso.get().load(ApiCreater.USER_IMG_URL + arrayItem.people_image[1])
                        .into(holder.user2)
                else
                    holder.user2.setImageResource(R.drawable.ic_account_circle_black_24dp)
            } catch (ex: Exception) {
                holder.user2.setImageResource(R.drawable.ic_account_circle_black_24dp)
            }
            try {
                if (!arrayItem.people_image[2].isNullOrEmpty())
                    Picasso.get().load(ApiCreater.USER_IMG_URL + arrayItem.people_image[2])
                        .into(holder.user3)
                else
                    holder.user3.setImageResource(R.drawable.ic_account_circle_black_24dp)
            } catch (ex: Exception) {
                holder.user3.setImageResource(R.drawable.ic_account_circle_black_24dp)
            }
            holder.tvPrice.text = arrayItem.price

        } else {
            // Only the two strip images are hidden here; the avatar views keep whatever visibility
            // they already had.
            holder.imgMazad1.visibility = View.GONE
            holder.imgMazad2.visibility = View.GONE
        }

        if (!arrayItem.discount.isNullOrEmpty()) {
            holder.layoutPrice.visibility = View.VISIBLE
            holder.view.visibility = View.GONE
            // OR-ing adds strikethrough while keeping the view's existing paint flags, so binding
            // the row again does not change the result.
            holder.tvPriceOld.paintFlags =
                holder.tvPriceOld.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.tvPriceOld.text = arrayItem.price
            // Integer arithmetic truncates: price 250 with discount 20 gives 250*80/100 = 200, and
            // 99 with 15 gives 8415/100 = 84. A price or discount that is not a plain integer,
            // such as "12.5", makes toInt throw NumberFormatException.
            holder.tvPriceWd.text =
                "" + (arrayItem.price.toInt() * (100 - arrayItem.discount.toInt()) / 100)
            holder.imgDiscount.visibility = View.VISIBLE
            holder.tvDiscount.text = arrayItem.discount + " %"
        } else {
            holder.view.visibility = View.VISIBLE
            holder.layoutPrice.visibility = View.GONE
        }

        // Listeners are reassigned on every bind, so each closure captures the item now in this
        // row. All four avatar slots open the bidder list, while the row itself opens the details.
        holder.user1.setOnClickListener {
            go(arrayItem.id)
        }

        holder.user2.setOnClickListener {
            go(arrayItem.id)
        }

        holder.user3.setOnClickListener {
            go(arrayItem.id)
        }

        holder.more.setOnClickListener {
            go(arrayItem.id)
        }

        holder.root.setOnClickListener {
            goToDetails(arrayItem)
        }
    }

    private fun goToDetails(arrayItem: NearMazad) {
        val intent = Intent(context, MazadActivity::class.java)
        // The String id is converted with toInt, so a non-numeric id throws NumberFormatException
        // before the activity starts.
        intent.putExtra("e3lan_id", arrayItem.id.toInt())
        context.startActivity(intent)
    }

    private fun go(id: String) {
        var intent = Intent(context, BiddersActivity::class.java)
        // Uses the same "e3lan_id" extra key and Int type as goToDetails, so both screens read the
        // id the same way.
        intent.putExtra("e3lan_id", id.toInt())
        context.startActivity(intent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false gives the row the parent's layout params and
        // leaves adding the view to RecyclerView.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_product_near, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Keeps the passed list itself rather than a copy, so later changes to it show only after
     * another notify. notifyDataSetChanged rebinds every visible row.
     */
    fun setData(l: ArrayList<NearMazad>) {
        this.list = l
        notifyDataSetChanged()
    }
}
