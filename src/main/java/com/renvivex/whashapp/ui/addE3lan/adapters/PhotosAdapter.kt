/*
 * Holds the photos the user picked as encoded image bytes and shows each one as a thumbnail with a
 * delete button and a home marker. home refers to the byte array the user tapped, and mLast is the
 * marker view that is currently visible. Removal goes through removePhoto using the row's live
 * adapter position. data turns the list, in order, into multipart parts under the name image[],
 * which is the form addE3lan takes for its image list.
 */
package com.renvivex.whashapp.ui.addE3lan.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Calendar

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PhotosAdapter(context: Context) : RecyclerView.Adapter<PhotosAdapter.ViewHolder>() {

    lateinit var context: Context
    /**
     * The byte arrays are stored as addPhoto received them, and their order here is the order of
     * the upload parts.
     */
    lateinit var list: ArrayList<ByteArray>
    var mLast: CircleImageView? = null
    /**
     * It is compared by reference with ===, so two photos with identical bytes still count as
     * different. It stays null until a thumbnail is tapped.
     */
    var home: ByteArray? = null

    init {
        this.context = context
        list = ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_photo, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imageByteCode = list.get(position)
        val bitmap = BitmapFactory.decodeByteArray(imageByteCode, 0, imageByteCode.size)
        // The full image is decoded and then scaled to exactly 100 by 100 without filtering, so a
        // 4000 by 3000 photo loses its aspect ratio in the thumbnail.
        holder.img_product.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 100, 100, false))
        // The marker follows the photo chosen as home, not the reused row.
        if (imageByteCode === home) {
            mLast = holder.civ_home
            select(holder.civ_home)
        } else deselect(holder.civ_home)
        holder.civ_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // the bound position goes stale after earlier items are removed
                val current = holder.adapterPosition
                if (current != RecyclerView.NO_POSITION)
                    removePhoto(current)
            }
        })
        // A tap makes this photo's bytes the home photo, hides the previously shown marker and
        // shows this row's marker.
        holder.img_product.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                home = imageByteCode
                if (mLast != null) {
                    deselect(mLast!!)
                    mLast = holder.civ_home
                    select(mLast!!)
                } else {
                    mLast = holder.civ_home
                    select(mLast!!)
                }
            }
        })

    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The photo is appended at the end, and the whole list is redrawn.
     */
    fun addPhoto(byteArray: ByteArray) {
        list.add(byteArray)
        this.notifyDataSetChanged()
    }

    val data: MutableList<MultipartBody.Part> get() {
        val filePart = ArrayList<MultipartBody.Part>()
        for (i in list.indices) {
            val file = RequestBody.create(MediaType.parse("image/*"), list.get(i))
            filePart.add(MultipartBody.Part.createFormData("image[]", Calendar.getInstance().timeInMillis.toString()+".png", file))
            Log.e("dattaaty",  Calendar.getInstance().timeInMillis.toString()+".png")
        }
        return filePart
    }

    /**
     * The index must be within the list, or removeAt throws. notifyItemRemoved updates only the
     * removed row, so the other rows keep their old bound positions.
     */
    fun removePhoto(index: Int) {
        list.removeAt(index)
        this.notifyItemRemoved(index)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var img_product: ImageView
        lateinit var civ_delete: CircleImageView
        lateinit var civ_home: CircleImageView

        init {
            img_product = itemView.findViewById(R.id.img_product)
            civ_home = itemView.findViewById(R.id.civ_home)
            civ_delete = itemView.findViewById(R.id.civ_delete)
        }

    }

    /**
     * GONE, unlike INVISIBLE, also releases the marker's space in the row layout.
     */
    fun select(img: CircleImageView) {
        img.visibility = View.VISIBLE
    }

    fun deselect(img: CircleImageView) {
        img.visibility = View.GONE
    }

}
