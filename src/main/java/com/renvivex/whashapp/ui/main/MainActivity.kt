package com.renvivex.whashapp.ui.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.renvivex.whashapp.R
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.addE3lan.AddE3lanFragment
import com.renvivex.whashapp.ui.main.adapters.ViewPagerAdapter
import com.renvivex.whashapp.ui.nearForYou.NearyouFragment
import com.renvivex.whashapp.ui.notifications.NotifictionsFragment
import com.renvivex.whashapp.ui.profile.MyProfileActivity
import com.renvivex.whashapp.ui.settings.SettingsActivity
import com.renvivex.whashapp.ui.trend.TrendFragment

/**
 * Home screen: tabs over the four main pages, with the profile and settings screens in the action
 * bar menu. Tab 0 is the near-you page, which AddE3lanFragment selects after a post.
 * It stores the device's position, which the near-you and trend pages read through User.
 */
class MainActivity : AppCompatActivity() {

    lateinit var viewPagerAdapter: ViewPagerAdapter

    /** The user has answered the location request; kept across recreation so it is asked once. */
    private var locationAnswered = false

    /** A request came back unanswered because another was pending (Android runs one at a time). */
    private var requestDropped = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locationAnswered = savedInstanceState?.getBoolean("location_answered") ?: false
        storePosition()
        setContentView(R.layout.activity_main)

        // Only the page on screen is resumed; FragmentPagerAdapter also shows only that page's
        // menu items, so the search item of NearyouFragment and TrendFragment never doubles.
        viewPagerAdapter = ViewPagerAdapter(
            supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        )
        viewPagerAdapter.addFragment(NearyouFragment(), resources.getString(R.string.main_tab_near))
        viewPagerAdapter.addFragment(TrendFragment(), resources.getString(R.string.main_tab_trend))
        viewPagerAdapter.addFragment(AddE3lanFragment(), resources.getString(R.string.main_tab_add_e3lan))
        viewPagerAdapter.addFragment(NotifictionsFragment(), resources.getString(R.string.main_tab_notifications))

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // AddE3lanFragment (page 2) is never more than two pages from the one shown, so its view is
        // made once: it opens the camera in its view setup and releases it only in onDestroy. The
        // notifications page is made only when the user nears it, as its show_notifications resets
        // the Notification_count that pages 0 and 1 show in their badges.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = viewPagerAdapter
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
    }

    /** Stores the newest last known fix of an enabled provider, or asks for the permission first. */
    private fun storePosition() {
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!locationAnswered)
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_REQUEST)
            return
        }
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time } ?: return
        User(applicationContext).setLatitude(fix.latitude.toString())
        User(applicationContext).setLongitude(fix.longitude.toString())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("location_answered", locationAnswered)
    }

    /**
     * Answers this screen's location request and AddE3lanFragment's camera request (111). A grant
     * makes the screen again: the position is stored and the camera preview set up. A request that
     * was dropped while another was pending is asked again the same way once that one is answered.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isEmpty()) {
            requestDropped = true
            return
        }
        if (requestCode == LOCATION_REQUEST) locationAnswered = true
        if (requestDropped || grantResults.contains(PackageManager.PERMISSION_GRANTED)) recreate()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_profile -> {
                startActivity(Intent(this, MyProfileActivity::class.java))
                return true
            }
            R.id.item_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val LOCATION_REQUEST = 112
    }
}
