/*
 * Binds a list of E3lanat records to rows inflated from item_product_near in a RecyclerView. A
 * caller passes a list to setData, which replaces the held list and asks every row to rebind.
 * RecyclerView then calls getItemCount and onBindViewHolder for each visible position. Binding
 * fills the text fields, loads images with Picasso from ApiCreater URL prefixes plus file names,
 * sets up the bidder avatars and the discount price block, and adds click listeners to the
 * avatars. Each of those listeners calls go, which opens BiddersActivity using the context passed
 * to the constructor.
 */
package com.renvivex.whashapp.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.icu.text.SimpleDateFormat
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView
import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.E3lanat
import com.renvivex.whashapp.ui.elmezaidoon.BiddersActivity
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Date

/**
 * The constructor's context is used only to start BiddersActivity from clicks, while inflation
 * uses the parent's context.
 */
class E3lanatAdapter(var context: Context) :
    RecyclerView.Adapter<E3lanatAdapter.ViewHolder>() {
    /**
     * Rows read this list by position, so changing it needs a following notify call.
     */
    var list: ArrayList<E3lanat> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_product_near, parent, false)
        return ViewHolder(v)
    }

    /**
     * The annotation is needed because the android.icu SimpleDateFormat used below exists only
     * from API 24.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        // Rows are recycled, so the discount badge is hidden first and shown again only when this
        // record has a discount.
        holder.imgDiscount.visibility = View.INVISIBLE
        holder.tvProductName.text = item.title
        holder.tvUserLocation.text = item.user_address
        holder.tvUserName.text = item.first_name
        val input = "yyyy-MM-dd HH:mm:ss"
        // Only the month abbreviation and the two-digit day of created_at are shown, and the time
        // part is dropped.
        val output = SimpleDateFormat("MMM dd")
        // parse throws when created_at does not follow the input pattern, so that record's bind
        // does not complete.
        val d: Date = SimpleDateFormat(input).parse(item.created_at)
        val formatted: String = output.format(d)
        holder.tvDuration.text = formatted
        if (item.user_image != null && item.user_image.length > 0) {
            Picasso.get().load(ApiCreater.USER_IMG_URL + item.user_image).into(holder.userImage)
        } else {
            // Cancelling the pending load on this reused view stops an earlier row's image from
            // landing after the placeholder is set.
            Picasso.get().cancelRequest(holder.userImage)
            holder.userImage.setImageResource(R.drawable.ic_account_circle_black_24dp)
        }
        if (item.e3lan_image != null && item.e3lan_image.length > 0) {
            Picasso.get().load(ApiCreater.PRODUCT_IMG_URL + item.e3lan_image).into(holder.imgProduct)
        } else {
            // Clearing the drawable keeps a reused row from showing the previous record's product
            // picture.
            Picasso.get().cancelRequest(holder.imgProduct)
            holder.imgProduct.setImageDrawable(null)
        }
        // A non-empty people_image turns on the bidder strip. Sizes 1 to 3 hide the unused avatar
        // slots and "more". Size 4 or more shows all of them.
        if (!item.people_image.isEmpty()) {
            // Every slot is made visible first because a reused holder may still have slots hidden
            // by a shorter list, and the when then hides only what this record lacks.
            holder.user2.visibility = View.VISIBLE
            holder.user3.visibility = View.VISIBLE
            holder.more.visibility = View.VISIBLE
            holder.imgMazad1.visibility = View.VISIBLE
            holder.imgMazad2.visibility = View.VISIBLE
            when (item.people_image.size) {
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
            // Each slot has its own try block. An index past the list's end throws and falls back
            // to the placeholder, as does an empty name. For example, with two images, slot three
            // reads index 2, throws, and gets the default icon.
            try {
                if (item.people_image[0].length > 0) Picasso.get()
                    .load(ApiCreater.USER_IMG_URL + item.people_image[0]).into(holder.user1)
                else holder.user1.setImageResource(R.drawable.ic_account_circle_black_24dp)
            } catch (e: Exception) {
                holder.user1.setImageResource(R.drawable.ic_account_circle_black_24dp)
            }
            try {
                if (item.people_image[1].length > 0) Picasso.get()
                    .load(ApiCreater.USER_IMG_URL + item.people_image[1]).into(holder.user2)
                else holder.user2.setImageResource(R.drawable.ic_account_circle_black_24dp)
            } catch (e: Exception) {
                holder.user2.setImageResource(R.drawable.ic_account_circle_black_24dp)
            }
            try {
                if (item.people_image[2].length > 0) Picasso.get()
                    .load(ApiCreater.USER_IMG_URL + item.people_image[2]).into(holder.user3)
                else holder.user3.setImageResource(R.drawable.ic_account_circle_black_24dp)
            } catch (e: Exception) {
                holder.user3.setImageResource(R.drawable.ic_account_circle_black_24dp)
            }
            holder.tvPrice.text = item.price
        } else {
            // With no bidder images, both strip images are removed from the layout.
            holder.imgMazad1.visibility = View.GONE
            holder.imgMazad2.visibility = View.GONE
        }
        // Precondition: price and discount must be integer strings. toInt throws on other text.
        if (item.discount != null && item.discount.length > 0) {
            holder.layoutPrice.visibility = View.VISIBLE
            // view and layoutPrice alternate, so each row shows exactly one of them.
            holder.view.visibility = View.GONE
            // OR-ing in the flag keeps the view's other paint flags while striking through the old
            // price.
            holder.tvPriceOld.paintFlags = holder.tvPriceOld.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.tvPriceOld.text=item.price
            // The shown value is the price less the discount percent, e.g. "100" and "20" show "80".
            holder.tvPriceWd.text= (item.price.toInt() * (100 - item.discount.toInt()) / 100).toString()
            holder.imgDiscount.visibility=View.VISIBLE
            holder.tvDiscount.text=item.discount+" %"
        } else {
            holder.view.visibility = View.VISIBLE
            holder.layoutPrice.visibility = View.GONE
        }

        // All four avatar slots open the same screen for this record, and id must be integer text
        // because toInt throws otherwise.
        holder.user1.setOnClickListener {
            go(item.id.toInt())
        }
        holder.user2.setOnClickListener {
            go(item.id.toInt())
        }
        holder.user3.setOnClickListener {
            go(item.id.toInt())
        }
        holder.more.setOnClickListener {
            go(item.id.toInt())
        }
    }

    /**
     * The record id is sent as an Int extra under the key "e3lan_id".
     */
    private fun go(id: Int) {
        val intent = Intent(context, BiddersActivity::class.java)
        intent.putExtra("e3lan_id", id)
        context.startActivity(intent)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setData(l: List<E3lanat>) {
        // The cast keeps the caller's own list instance rather than a copy, and it throws if the
        // list passed is not an ArrayList.
        list = l as ArrayList<E3lanat>
        notifyDataSetChanged()
    }

    /**
     * Each child view is looked up once when a row is inflated, so rebinding a reused row reads
     * fields instead of searching the view tree.
     */
    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {
        var tvUserName: TextView = i.findViewById(R.id.tv_user_name)
        var tvUserLocation: TextView = i.findViewById(R.id.tv_user_location)
        var tvDuration: TextView = i.findViewById(R.id.tv_duration)
        var userImage: CircleImageView = i.findViewById(R.id.img_user)
        var tvProductName: TextView = i.findViewById(R.id.tv_product_name)
        var tvDistance: TextView = i.findViewById(R.id.tv_product_desc)
        var imgProduct: ImageView = i.findViewById(R.id.img_product)
        var user1: CircleImageView = i.findViewById(R.id.img_user1)
        var user2: CircleImageView = i.findViewById(R.id.img_user2)
        var user3: CircleImageView = i.findViewById(R.id.img_user3)
        var more: CircleImageView = i.findViewById(R.id.img_user4)
        var imgMazad1: ImageView = i.findViewById(R.id.img_1)
        var imgMazad2: ImageView = i.findViewById(R.id.img_2)
        var imgDiscount: ImageView = i.findViewById(R.id.img_discount)
        var tvDiscount: TextView = i.findViewById(R.id.tv_discount)
        var tvPrice: TextView = i.findViewById(R.id.tv_price_1)
        var tvPriceWd: TextView = i.findViewById(R.id.tv_price_be)
        var tvPriceOld: TextView = i.findViewById(R.id.tv_price_discount)
        var layoutPrice: LinearLayout = i.findViewById(R.id.layout_price)
        var view: View = i.findViewById(R.id.view)
    }

}
