/*
 * Feeds search results into a RecyclerView, one item_product_near row per SearchData entry.
 * setData swaps in a new list and triggers a full rebind. onBindViewHolder then fills each reused
 * ViewHolder: it loads seller, product and bidder images through Picasso from the ApiCreater base
 * URLs, reformats the creation date and works out the discounted price. Because holders are
 * recycled, each bind resets every visibility and image it touches, so nothing carries over from
 * an earlier row. A tap on any bidder avatar calls go, which starts BiddersActivity for that row's
 * id.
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
import com.renvivex.whashapp.pojo.response.SearchData
import com.renvivex.whashapp.ui.elmezaidoon.BiddersActivity
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView


class SearchAdapter(context: Context)  : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {

    var context: Context
    var  list : ArrayList<SearchData>
    init {
        this.context=context
        // The list starts empty, so getItemCount returns 0 until setData supplies data.
        list= ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_product_near, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val r = list[position]
        // The discount badge is hidden by default and shown again only in the discount branch
        // below, so a holder reused from a discounted row does not keep its badge.
        holder.imgDiscount.visibility = View.INVISIBLE
        holder.tvProductName.text = r.title
        holder.tvUserLocation.text = r.user_address
        holder.tvUserName.text = r.first_name
        // created_at must match this pattern to parse. The parsed date is then shown only as an
        // abbreviated month and a day of month.
        val pattern = "yyyy-MM-dd HH:mm:ss"
        val format = SimpleDateFormat(pattern)
        val date = format.parse(r.created_at)
        val newFormat = SimpleDateFormat("MMM dd")
        holder.tvDuration.text = newFormat.format(date)

        if (r.user_image!= null&&r.user_image.length > 0) {
            Picasso.get().load(ApiCreater.USER_IMG_URL + r.user_image)
                .into(holder.userImage)
        } else {
            // Cancelling first stops a late download started for a previous row from overwriting
            // the placeholder in this reused view.
            Picasso.get().cancelRequest(holder.userImage)
            holder.userImage.setImageResource(R.drawable.ic_account_circle_black_24dp)
        }
        if (r.e3lan_image!= null&&r.e3lan_image.length > 0) {
            Picasso.get().load(ApiCreater.PRODUCT_IMG_URL + r.e3lan_image)
                .into(holder.imgProduct)
        } else {
            Picasso.get().cancelRequest(holder.imgProduct)
            // With no product image the view is cleared rather than given a placeholder.
            holder.imgProduct.setImageDrawable(null)
        }
        // The bidder strip shows only when people_image has entries. Slots beyond the list size
        // are hidden: one entry hides user2, user3 and more; two hides user3 and more; three hides
        // only more; four or more shows all four.
        if (!r.people_image.isEmpty()) {
            // Every bidder view is reset to visible first because the holder may come from a row
            // with fewer bidders. The when below then hides only what the current size requires.
            holder.user2.visibility = View.VISIBLE
            holder.user3.visibility = View.VISIBLE
            holder.more.visibility = View.VISIBLE
            holder.imgMazad1.visibility = View.VISIBLE
            holder.imgMazad2.visibility = View.VISIBLE
            when (r.people_image.size) {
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
            // Each slot is guarded on its own. Reading an index past the end of the list throws,
            // and the catch sets the default icon. With one entry, for example, user2 and user3
            // get the default icon even though they are hidden.
            try {
                if (r.people_image[0].length > 0) {
                    Picasso.get().load(ApiCreater.USER_IMG_URL +  r.people_image[0])
                        .into(holder.user1)
                } else {
                    holder.user1.setImageResource(R.drawable.ic_account_circle_black_24dp)
                }
            } catch (e: Exception) {
                holder.user1.setImageResource(R.drawable.ic_account_circle_black_24dp)
            }
            try {
                if (r.people_image[1].length > 0) {
                    Picasso.get().load(ApiCreater.USER_IMG_URL +  r.people_image[1])
                        .into(holder.user2)
                } else {
                    holder.user2.setImageResource(R.drawable.ic_account_circle_black_24dp)
                }
            } catch (e: Exception) {
                holder.user2.setImageResource(R.drawable.ic_account_circle_black_24dp)
            }
            try {
                if (r.people_image[2].length > 0) {
                    Picasso.get()
                        .load(ApiCreater.USER_IMG_URL + r.people_image[2])
                        .into(holder.user3)
                } else {
                    holder.user3.setImageResource(R.drawable.ic_account_circle_black_24dp)

                }
            } catch (e: Exception) {
                holder.user3.setImageResource(R.drawable.ic_account_circle_black_24dp)
            }

            // The plain price is written only when the row has bidders.
            holder.tvPrice.text =r.price
        } else {
            holder.imgMazad1.visibility = View.GONE
            holder.imgMazad2.visibility = View.GONE
        }

        // Example: price 200 and discount 15 give 200 * 85 / 100 = 170. Integer division
        // truncates, so price 99 and discount 10 give 8910 / 100 = 89. Both strings must parse as
        // integers.
        if (r.discount != null && r.discount.length > 0) {
            holder.layoutPrice.visibility = View.VISIBLE
            holder.view.visibility = View.GONE
            // The or keeps the paint flags already set and adds strike-through, so the old price
            // appears crossed out.
            holder.tvPriceOld.paintFlags = holder.tvPriceOld.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.tvPriceOld.text = r.price
            holder.tvPriceWd.text = (r.price.toInt() * (100 - r.discount.toInt()) / 100).toString()
            holder.imgDiscount.visibility = View.VISIBLE
            holder.tvDiscount.text = "" + r.discount + " %"
        } else {
            holder.view.visibility = View.VISIBLE
            holder.layoutPrice.visibility = View.GONE
        }
        // The row id is parsed to an Int. All four avatar slots open the same bidder list for this
        // row.
        holder.user1.setOnClickListener { go(r.id.toInt()) }
        holder.user2.setOnClickListener { go(r.id.toInt()) }
        holder.user3.setOnClickListener { go(r.id.toInt()) }
        holder.more.setOnClickListener { go(r.id.toInt()) }

    }
    /**
     * Uses the context passed to the constructor to start the activity, with the id under the
     * extra key "e3lan_id".
     */
    private fun go( id :Int) {
        val intent = Intent(context, BiddersActivity::class.java)
        intent.putExtra("e3lan_id",id)
        context.startActivity(intent)
    }
    override fun getItemCount(): Int {
        return list.size
    }
    /**
     * Keeps the caller's list reference rather than a copy, and redraws every row.
     */
    fun setData(l:ArrayList<SearchData>){
        list=l
        notifyDataSetChanged()

    }
    /**
     * Looks up each child view once when the holder is created, so repeated binds reuse these
     * references.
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
