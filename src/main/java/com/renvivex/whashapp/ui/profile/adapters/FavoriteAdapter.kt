/*
 * Shows favorites in a RecyclerView, one item_favorite row per Favorite. setData replaces the
 * backing list and redraws every row. onBindViewHolder fills a row with the title, the owner's
 * name and address, a product image and an avatar, both loaded by Picasso from ApiCreater base
 * URLs. Where no avatar name is given, the row shows a default icon.
 */
package com.renvivex.whashapp.ui.profile.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Favorite
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class FavoriteAdapter(var context: Context) : RecyclerView.Adapter<FavoriteAdapter.ViewHolder>() {
    var list: ArrayList<Favorite> = arrayListOf()
    var mLast: CircleImageView? = null

    /**
     * Looks up the row's views once at inflate time; each cast throws if an id is missing or has
     * another view type.
     */
    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {

        var tv_user_name = i.findViewById(R.id.tv_user_name) as TextView
        var tv_user_location = i.findViewById(R.id.tv_user_location) as TextView
        var userImage = i.findViewById(R.id.userImage) as CircleImageView


        var tv_product_name = i.findViewById(R.id.tv_product_name) as TextView
        var img_product = i.findViewById(R.id.img_product) as ImageView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_favorite,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var favorite: Favorite = list[position]

        holder.tv_product_name.text = favorite.title
        holder.tv_user_name.text = favorite.user_name
        holder.tv_user_location.text = favorite.user_address

        // Loads from PRODUCT_IMG_URL joined with the image name; any previous load into this
        // recycled view is replaced.
        Picasso.get().load(ApiCreater.PRODUCT_IMG_URL + favorite.image).into(holder.img_product)


        // Skipped for a null or empty name, so no request goes to the bare base URL; the default
        // avatar shows instead.
        if (favorite.user_image != null && favorite.user_image.length > 0) {
            Picasso.get().load(ApiCreater.USER_IMG_URL + favorite.user_image)
                .into(holder.userImage)
        } else {
            // Cancels any avatar load still pending from the row's previous favorite, so it cannot
            // replace the default icon once it finishes.
            Picasso.get().cancelRequest(holder.userImage)
            holder.userImage.setImageResource(R.drawable.ic_account_circle_black_24dp)
        }


    }


    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Only toggles visibility of the given image; no selection is stored.
     */
    fun select(img: CircleImageView) {
        img.visibility = View.VISIBLE

    }

    fun deselect(img: CircleImageView) {
        img.visibility = View.GONE

    }


    /**
     * Stores the caller's list by reference and asks for every row to be rebound.
     */
    fun setData(a: ArrayList<Favorite>) {
        list = a
        notifyDataSetChanged()
    }


}
