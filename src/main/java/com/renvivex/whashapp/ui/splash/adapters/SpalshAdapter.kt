/*
 * Serves a ViewPager one page per drawable id in list: each page is an inflated item_splash view,
 * and that same view is the key object the pager hands back to destroyItem and isViewFromObject.
 */
package com.renvivex.whashapp.ui.splash.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.renvivex.whashapp.R

/**
 * Onboarding pages: one full-size image per drawable id, in the order of the list.
 */
class SpalshAdapter(var context: Context) : PagerAdapter() {
    /**
     * Starts empty, so getCount is 0 and no page is made until setData supplies ids.
     */
    var list = ArrayList<Int>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with attachToRoot false so the page is added only once, by the addView below;
        // list[position] must be a drawable id or setImageResource fails.
        val item = LayoutInflater.from(context).inflate(R.layout.item_splash, container, false)
        item.findViewById<ImageView>(R.id.img_splash).setImageResource(list[position])
        container.addView(item)
        return item
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * Keeps the caller's list itself and shows its pages.
     */
    fun setData(data: ArrayList<Int>) {
        // Later changes to the caller's list reach the pager only after another
        // notifyDataSetChanged.
        list = data
        notifyDataSetChanged()
    }
}
