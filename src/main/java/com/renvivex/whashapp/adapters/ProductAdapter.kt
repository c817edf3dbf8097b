/*
 * Supplies RecyclerView rows built from the item_product_deals layout, one row per string in a
 * nullable list. RecyclerView calls onCreateViewHolder to inflate a row and cache its image and
 * text views in a ViewHolder. It then calls onBindViewHolder with a position in the range set by
 * getItemCount.
 */
package com.renvivex.whashapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

/**
 * The list must be non-null whenever RecyclerView counts or binds, because both methods
 * dereference it with !!.
 */
class ProductAdapter(
    var list: ArrayList<String>?,
    var context : Context
) :
    RecyclerView.Adapter<ProductAdapter.ViewHolder>() {
    /**
     * Looks up each child view once when the row is inflated, so rebinding a recycled row reuses
     * these references.
     */
    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {
        var civ_home: ImageView = i.findViewById(R.id.img_product)
        var civ_delete: CircleImageView = i.findViewById(R.id.delete_post)
        var tv_user_name: TextView = i.findViewById(R.id.tv_user_name)
        var tv_user_location: TextView = i.findViewById(R.id.tv_user_location)
        var tv_product_name: TextView = i.findViewById(R.id.tv_product_name)
        var tv_product_desc: TextView = i.findViewById(R.id.tv_product_desc)
        var tv_product_price: TextView = i.findViewById(R.id.tv_product_price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false lets the row's layout params resolve against the
        // list while RecyclerView attaches the row itself.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_product_deals, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The item is read but not yet bound to the holder's views.
        val item = list!![position]
    }

    /**
     * A list of three strings gives three rows, bound at positions 0 to 2.
     */
    override fun getItemCount(): Int {
        return list!!.size
    }



}
