/*
 * Shows a list of percentage ranges as rows whose check marks act as a single choice. setData
 * replaces the list and setSelected sets the chosen id, and both redraw every row. A bind marks
 * the row whose id equals settingSelected and keeps its image in mLast. A tap clears the image in
 * mLast, marks the tapped one and writes its id into selectedItemId and settingSelected, so the
 * next bind marks the same row.
 */
package com.renvivex.whashapp.adapters

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.whashapp.R
import com.renvivex.whashapp.pojo.response.PrecentOffer

import java.util.ArrayList

class SettingPercentageAdapter (var context: Context) : RecyclerView.Adapter<SettingPercentageAdapter.ViewHolder>() {
    var list: ArrayList<PrecentOffer> = ArrayList()
    var mLast: ImageView? = null
    var settingSelected: Int = 0
    /**
     * Stays 0 until a bind finds the chosen row or a row is tapped.
     */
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
        // The label reads from-to as a percent, e.g. from 10 and to 20 give "من 10 الي20%".
        holder.tvName.setText("من " +arrayItem.from_present + " الي"+arrayItem.to_present+"%")


        // Zero means no choice yet. Otherwise only the row whose id matches is marked, and it
        // becomes mLast so a later tap can clear it; any other row is cleared, as holders are reused.
        if( settingSelected!= 0 ){
            if( settingSelected == arrayItem.id ) {
                mLast = holder.img
                select(holder.img)
                selectedItemId = arrayItem.id
            } else deSelect(holder.img)
        }

        holder.img.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // Only one mark is kept. The previous row is cleared before this one is marked,
                // and selectedItemId takes its id, which later binds mark.
                if( mLast != null )
                    deSelect(mLast!!)
                mLast = holder.img
                select(holder.img)
                selectedItemId = arrayItem.id
                settingSelected = arrayItem.id
            }
        })

        // Only the row with id 4 shows tvChange, and every other row hides it because holders are
        // reused.
        if(list[position].id == 4){
            holder.tvChange.visibility = View.VISIBLE
        } else holder.tvChange.visibility = View.GONE
        // The row with id 1 gets the same range text followed by R.string.defult and a space,
        // colored with color_1, replacing the text set above.
        if(list[position].id == 1){
            val spannable = SpannableStringBuilder()
            spannable.append("من " +arrayItem.from_present + " الي"+arrayItem.to_present+"%")
            val ss1 = SpannableString(context.resources.getString(R.string.defult)+" ")
            ss1.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_1)), 0, ss1.length, 0)
            spannable.append(ss1)
            holder.tvName.setText(spannable)
        }
      }

    override fun getItemCount(): Int {
        return list.size
    }
    /**
     * Keeps the given list object rather than a copy.
     */
    fun setData(l: ArrayList<PrecentOffer>){
        list = l
        notifyDataSetChanged()
    }
    /**
     * Passing 0 makes binds leave every mark as it is.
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
