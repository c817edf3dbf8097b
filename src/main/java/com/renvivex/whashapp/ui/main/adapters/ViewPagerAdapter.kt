/*
 * Serves pages to a view pager from two parallel lists. addFragment appends a fragment and its
 * title together, so one index finds both, and the page count is the fragment list's size.
 */
package com.renvivex.whashapp.ui.main.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ViewPagerAdapter(var fm: FragmentManager, var behavior: Int) :
    FragmentPagerAdapter(fm, behavior) {
    var fragments = ArrayList<Fragment>()
    var titles = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }


    /**
     * Positions outside 0 until getCount make the list lookup throw.
     */
    override fun getItem(position: Int): Fragment {
        return fragments.get(position)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles.get(position)
    }
}
