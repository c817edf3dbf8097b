// Stand-in for jp.shts.android.storiesprogressview.StoriesProgressView from the
// storiesprogressview library. Written from its callers (ui/make3ard/MazadActivity.kt and the
// activity_mazad layout) only: a row of horizontal ProgressBars, one per story, where the current
// bar fills over the story duration and then the next one starts.
// Timing runs on a main-looper Handler and SystemClock.uptimeMillis, so it does not depend on the
// system animator duration scale, and Robolectric's main looper drives it.
package jp.shts.android.storiesprogressview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar

class StoriesProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * onNext: a story ended or was skipped and the next one started.
     * onPrev: reverse moved back to the previous story.
     * onComplete: the last story ended or was skipped; no story runs until startStories is called
     * again.
     */
    interface StoriesListener {
        fun onNext()
        fun onPrev()
        fun onComplete()
    }

    private var bars = ArrayList<ProgressBar>()
    private var storyDuration: Long = 2000
    private var listener: StoriesListener? = null

    /**
     * Index of the story being played, or -1 before startStories.
     */
    private var current = -1

    /**
     * True while the current story advances; false before start, when paused, after the last
     * story and after destroy.
     */
    private var running = false
    private var paused = false

    /**
     * Time the current story played before its latest start or resume.
     */
    private var playedBefore: Long = 0
    private var startedAt: Long = 0
    private val ticker = Handler(Looper.getMainLooper())
    private val tick = Runnable { onTick() }

    init {
        orientation = HORIZONTAL
    }

    /**
     * Replaces the bars with count empty ones and stops any story in progress.
     */
    fun setStoriesCount(count: Int) {
        stop()
        current = -1
        removeAllViews()
        bars.clear()
        val margin = (2 * resources.displayMetrics.density).toInt()
        for (i in 0 until count) {
            val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
            bar.max = MAX
            bar.progress = 0
            val params = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            params.setMargins(margin, 0, margin, 0)
            addView(bar, params)
            bars.add(bar)
        }
    }

    /**
     * Duration of each story in milliseconds; applies to stories started afterwards.
     */
    fun setStoryDuration(duration: Long) {
        storyDuration = duration
    }

    fun setStoriesListener(storiesListener: StoriesListener) {
        listener = storiesListener
    }

    /**
     * Shows the stories before from as watched and plays story from. An index outside the stories
     * does nothing.
     */
    fun startStories(from: Int) {
        if (from < 0 || from >= bars.size) return
        stop()
        for (i in bars.indices) bars[i].progress = if (i < from) MAX else 0
        play(from)
    }

    /**
     * Holds the current story where it is; resume continues it.
     */
    fun pause() {
        if (!running) return
        playedBefore = played()
        running = false
        paused = true
        ticker.removeCallbacks(tick)
    }

    /**
     * Continues a story held by pause; does nothing otherwise.
     */
    fun resume() {
        if (!paused) return
        paused = false
        running = true
        startedAt = SystemClock.uptimeMillis()
        ticker.post(tick)
    }

    /**
     * Ends the current story now: the next one starts and onNext is called, or on the last story
     * onComplete is called.
     */
    fun skip() {
        if (current < 0 || (!running && !paused)) return
        stop()
        bars[current].progress = MAX
        next()
    }

    /**
     * Goes back to the previous story and calls onPrev. On the first story it restarts that story
     * without calling the listener, since there is nothing before it.
     */
    fun reverse() {
        if (current < 0) return
        stop()
        bars[current].progress = 0
        if (current > 0) {
            val previous = current - 1
            bars[previous].progress = 0
            play(previous)
            listener?.onPrev()
        } else {
            play(0)
        }
    }

    /**
     * Stops the stories for good; the listener is not called any more unless startStories runs
     * again.
     */
    fun destroy() {
        stop()
    }

    private fun play(index: Int) {
        current = index
        playedBefore = 0
        startedAt = SystemClock.uptimeMillis()
        running = true
        paused = false
        ticker.post(tick)
    }

    private fun stop() {
        ticker.removeCallbacks(tick)
        running = false
        paused = false
    }

    private fun played(): Long =
        playedBefore + if (running) SystemClock.uptimeMillis() - startedAt else 0

    private fun onTick() {
        if (!running) return
        val played = played()
        if (played >= storyDuration) {
            stop()
            bars[current].progress = MAX
            next()
        } else {
            bars[current].progress = (played * MAX / storyDuration).toInt()
            ticker.postDelayed(tick, FRAME_MILLIS)
        }
    }

    /**
     * The state is settled before the listener runs, so the listener may call startStories.
     */
    private fun next() {
        if (current < bars.size - 1) {
            play(current + 1)
            listener?.onNext()
        } else {
            listener?.onComplete()
        }
    }

    companion object {
        private const val MAX = 1000
        private const val FRAME_MILLIS: Long = 16
    }
}
