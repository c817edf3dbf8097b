package com.renvivex.whashapp

import android.os.Looper
import com.renvivex.whashapp.ui.main.MainActivity
import com.renvivex.whashapp.ui.splash.SplashActivity
import com.renvivex.whashapp.ui.splash.SplashActivity_1
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The launcher: Robolectric starts SplashActivity against the server stand-in, as the host does,
 * and reports the screen it routes to. It also tests the launch routing.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Before
    fun server() = TestServer.fresh()

    private fun launch(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val next = nextStarted(splash)!!.component!!.className
        println("SplashActivity opened $next")
        return next
    }

    @Test
    fun newUserGoesToOnboarding() {
        assertEquals(SplashActivity_1::class.java.name, launch())
    }

    @Test
    fun savedUserGoesToMain() {
        signIn(register("0100000001"))
        assertEquals(MainActivity::class.java.name, launch())
    }
}
