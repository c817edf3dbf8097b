// Stand-in for cn.jerry.autoscroll.AutoScrollViewPager from the auto-scroll view pager library.
// Written from its caller (ui/splash/SplashActivity_1.kt and the activity_splash_1 layout) only:
// a ViewPager that turns to the next page by itself every few seconds, going back to the first
// page after the last. It turns pages while it is attached to a window and has an adapter.
package cn.jerry.autoscroll

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class AutoScrollViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private val pager = Handler(Looper.getMainLooper())
    private val turn = Runnable { turnPage() }
    private var attached = false

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        restart()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        restart()
    }

    override fun onDetachedFromWindow() {
        attached = false
        pager.removeCallbacks(turn)
        super.onDetachedFromWindow()
    }

    private fun restart() {
        pager.removeCallbacks(turn)
        if (attached && adapter != null) pager.postDelayed(turn, INTERVAL_MILLIS)
    }

    /**
     * The page count is read on every turn, so pages added to the adapter later are included;
     * with fewer than two pages nothing moves.
     */
    private fun turnPage() {
        val count = adapter?.count ?: 0
        if (count > 1) setCurrentItem((currentItem + 1) % count, true)
        restart()
    }

    companion object {
        private const val INTERVAL_MILLIS: Long = 3000
    }
}
