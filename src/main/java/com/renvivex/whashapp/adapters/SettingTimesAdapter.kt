package com.renvivex.whashapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.pojo.response.MazadTime

import java.util.ArrayList

class SettingTimesAdapter (var context: Context) : RecyclerView.Adapter<SettingTimesAdapter.ViewHolder>() {
    var list: ArrayList<MazadTime> = ArrayList()
    var mLast: ImageView? = null
    var settingSelected: Int = 0
    var selectedItemId: Int  = 0

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v){
        var tvName          : TextView      = v.findViewById(R.id.tv_name)
        var tvChange        : TextView      = v.findViewById(R.id.tv_change)
        var img             : ImageView         = v.findViewById(R.id.img_check)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_settings_1,parent,false)
        return ViewHolder(v)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var arrayItem = list[position]
        holder.tvName.setText(arrayItem.name)

            // Zero means no choice yet. A row whose id matches is marked and stored in mLast so
            // a tap elsewhere can clear it; any other row is cleared, as holders are reused.
            if( settingSelected!= 0 ){
                if( settingSelected == arrayItem.id ) {
                    mLast = holder.img
                    select(holder.img)
                    selectedItemId = arrayItem.id
                } else deSelect(holder.img)
            }

        holder.img.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // Clearing mLast first keeps a single mark, and selectedItemId then holds the
                // tapped row's id, which later binds mark.
                if( mLast != null )
                    deSelect(mLast!!)
                mLast = holder.img
                select(holder.img)
                selectedItemId = arrayItem.id
                settingSelected = arrayItem.id
            }
        })
    }
    override fun getItemCount(): Int {
        return list.size
    }
    /**
     * Keeps the passed list itself, then rebinds all rows.
     */
    fun setData(l: ArrayList<MazadTime>){
        list = l
        notifyDataSetChanged()
    }
    /**
     * Stores the id to preselect and rebinds every row so the matching one gets marked.
     */
    fun setSelected(i: Int){
        settingSelected = i
        notifyDataSetChanged()
    }
    fun select(i:ImageView){
        i.setImageResource(R.drawable.true_11)
    }
    fun deSelect(i: ImageView){
        i.setImageDrawable(null)
    }

}
