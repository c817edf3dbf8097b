/*
 * Drives the sign-up screens under Robolectric against the in-process stub server: onboarding
 * pager, phone entry, phone confirmation and personal info. Each test builds one activity, acts on
 * its views and then checks three things: the next started intent, the toast or field errors, and
 * what reached the server or the stored User. Server answers come back asynchronously, so
 * assertions that depend on them go through waitUntil, which runs the main looper until the
 * condition holds or fails after 10 seconds. offline stops the server for its block, so every
 * request in it fails, and restarts it afterwards.
 */
package com.renvivex.whashapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.iid.FirebaseInstanceId
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.main.MainActivity
import com.renvivex.whashapp.ui.signUp.CoupnActivity
import com.renvivex.whashapp.ui.signUp.PersonalInfoActivity
import com.renvivex.whashapp.ui.signUp.SignUpActivity
import com.renvivex.whashapp.ui.splash.SplashActivity_1
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignUpFlowTest {
    /**
     * Resets the stub server before every test so accounts registered by one test are not found by
     * another.
     */
    @Before
    fun server() = TestServer.fresh()

    /**
     * Class name of the next intent the activity started, or null; each call consumes one intent,
     * so successive calls see successive starts.
     */
    private fun started(a: Activity): String? = nextStarted(a)?.component?.className

    @Test
    fun onboardingPagesTurnAndAcceptOpensSignUp() {
        // setup() attaches the activity to a window, which the auto-scrolling pager needs before
        // it starts turning.
        val a = Robolectric.buildActivity(SplashActivity_1::class.java).setup().get()
        val vp = a.findViewById<ViewPager>(R.id.auto_vp)
        assertEquals(3, vp.adapter!!.count)
        val looper = shadowOf(Looper.getMainLooper())
        // The pager turns every 3000 ms after attach, so starting at 800 ms puts each check 800 ms
        // after a turn: 0.8 s page 0, 3.8 s page 1, 6.8 s page 2, 9.8 s page 0 again.
        looper.idleFor(Duration.ofMillis(800))
        // The fourth expected drawable repeats the first because after the last page (2) the index
        // wraps to (2 + 1) % 3 = 0.
        for (res in listOf(R.drawable.s1, R.drawable.im2, R.drawable.im3, R.drawable.s1)) {
            // shownPage picks the child whose left edge equals currentItem × width, since a
            // ViewPager keeps neighbouring pages as children too.
            assertEquals(res, shadowOf(shownPage(vp).drawable).createdFromResId)
            looper.idleFor(Duration.ofSeconds(3))
        }
        a.findViewById<Button>(R.id.btn_accept).performClick()
        assertEquals(SignUpActivity::class.java.name, started(a))
    }

    @Test
    fun signUpRegistersWithCountryPrefixAndOpensConfirmation() {
        val a = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        val spinner = a.findViewById<Spinner>(R.id.spinner)
        // Picks the entry by its label; first throws if the spinner has no such entry.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == "السعودية" })
        // The prefix label does not change synchronously with setSelection, so the test waits for
        // it before typing the phone.
        waitUntil("prefix") { a.findViewById<TextView>(R.id.tv_nID).text.toString() == "+966" }
        a.findViewById<EditText>(R.id.et_phone).setText("501234567")
        a.findViewById<Button>(R.id.btn_next).performClick()
        var next: Intent? = null
        // The started intent is captured inside the condition because waitUntil returns nothing.
        waitUntil("CoupnActivity") { next = nextStarted(a); next != null }
        assertEquals(CoupnActivity::class.java.name, next!!.component!!.className)
        assertEquals("+966501234567", next!!.getStringExtra("phone"))

        // The server finds the existing user by phone, and empty address and token leave the
        // stored ones unchanged, so this reads back what the app sent.
        val stored = ApiCreater.getInstance().signUp("", "+966501234567", "").blockingFirst().data
        assertEquals("السعودية", stored.address)
        assertEquals(FirebaseInstanceId.getInstance().token, stored.firebase_token)
        val user = User(context)
        assertEquals(stored.id, user.id)
        assertEquals(stored.remember_token, user.token)
        assertEquals("+966501234567", user.getphone())
        assertEquals("السعودية", user.address)
    }

    @Test
    fun signUpFlagsEmptyPhoneAndShowsServerRefusal() {
        val a = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        val phone = a.findViewById<EditText>(R.id.et_phone)
        a.findViewById<Button>(R.id.btn_next).performClick()
        // Empty input is refused locally and synchronously, so no wait is needed.
        assertEquals(context.getString(R.string.enter_phone), phone.error)

        // "12a" does not match the server's phone pattern, so the toast expected below carries the
        // server's refusal message.
        phone.setText("12a")
        a.findViewById<Button>(R.id.btn_next).performClick()
        waitUntil("toast") { lastToast() != null }
        assertEquals("رقم الهاتف غير صحيح", lastToast())
        assertEquals(View.GONE, a.findViewById<View>(R.id.progressBar2).visibility)
        assertNull(nextStarted(a))
        // An id of 0 means nothing was stored for the refused sign-up.
        assertEquals(0, User(context).id)

        phone.setText("501234567")
        offline {
            a.findViewById<Button>(R.id.btn_next).performClick()
            waitUntil("failure told") { lastToast() == context.getString(R.string.request_failed) }
        }
        // The progress bar must be hidden again after a failed request, not only after a refusal.
        assertEquals(View.GONE, a.findViewById<View>(R.id.progressBar2).visibility)
        assertNull(nextStarted(a))
    }

    @Test
    fun confirmationShowsPhoneAndGoesOnOrBack() {
        val intent = Intent(context, CoupnActivity::class.java).putExtra("phone", "+20100200300")
        val a = Robolectric.buildActivity(CoupnActivity::class.java, intent).setup().get()
        assertEquals("+20100200300", a.findViewById<TextView>(R.id.tv_phone).text.toString())
        assertEquals("+20100200300", a.findViewById<TextView>(R.id.tv_phone_1).text.toString())
        a.findViewById<Button>(R.id.btn_next).performClick()
        // The confirm button's intent is consumed here, so the next started() sees only the intent
        // from tv_edit.
        assertEquals(PersonalInfoActivity::class.java.name, started(a))
        a.findViewById<TextView>(R.id.tv_edit).performClick()
        assertEquals(SignUpActivity::class.java.name, started(a))
    }

    @Test
    fun personalInfoUploadsNameAndPictureAndStoresProfile() {
        // me is stored as the signed-in user; other exists only to list users, because show_users
        // leaves out the user who asks.
        val me = signIn(register("0100000001"))
        val other = register("0100000002")
        // With the permission already granted, the click starts the picker directly, and pickImage
        // answers it.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val a = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        a.findViewById<ImageButton>(R.id.img).performClick()
        val photo = pickImage(a)
        // Three words: the lines below expect the first word as first_name and the rest as
        // last_name.
        a.findViewById<EditText>(R.id.et_name).setText("سارة أحمد يوسف")
        a.findViewById<Button>(R.id.btn_next).performClick()
        waitUntil("toast") { lastToast() != null }
        assertEquals(context.getString(R.string.update_succ), lastToast())
        assertEquals(MainActivity::class.java.name, nextStarted(a)?.component?.className)

        val user = User(context)
        assertEquals("سارة", user.sharedPreferences.getString("first_name", null))
        assertEquals("أحمد يوسف", user.sharedPreferences.getString("last_name", null)!!.trim())
        assertEquals(me.phone, user.getphone())
        val seen = ApiCreater.getInstance().showUsers(other.token).blockingFirst().data.first { it.id == me.id }
        assertEquals(listOf("سارة", "أحمد يوسف"), listOf(seen.first_name, seen.last_name))
        // show_users gives the image with a users/ prefix, while the app stores the bare file
        // name.
        assertEquals("users/" + user.image, seen.image)
        // The served bytes must equal the picked file, so the upload carried the file unchanged.
        assertArrayEquals(photo.readBytes(), URL(ApiCreater.USER_IMG_URL + user.image).readBytes())
    }

    @Test
    fun personalInfoReportsMissingNameAndPicture() {
        // A signed-in user is needed so the activity has a token to send.
        signIn(register("0100000001"))
        val a = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        // With nothing filled in, both the name error and the picture toast are reported by the
        // same click.
        a.findViewById<Button>(R.id.btn_next).performClick()
        assertEquals(context.getString(R.string.enter_name), a.findViewById<EditText>(R.id.et_name).error)
        assertEquals(context.getString(R.string.choose_image), lastToast())

        a.findViewById<ImageButton>(R.id.img).performClick()
        val request = shadowOf(a).lastRequestedPermission
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions.single())
        // Answering the permission request as denied should produce the permission toast rather
        // than start a picker.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(context.getString(R.string.image_prem_accept), lastToast())

        // a gallery without a DATA column: the Uri's own path is sent; a failed upload says so
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        a.findViewById<ImageButton>(R.id.img).performClick()
        // The cursor offers only DISPLAY_NAME, so the app cannot read a file path from DATA.
        pickImage(a, MediaStore.Images.ImageColumns.DISPLAY_NAME)
        a.findViewById<EditText>(R.id.et_name).setText("سارة")
        offline {
            a.findViewById<Button>(R.id.btn_next).performClick()
            waitUntil("failure told") { lastToast() == context.getString(R.string.request_failed) }
        }
        // After the server is back, the same click succeeds with the name and picture kept from
        // the failed attempt.
        a.findViewById<Button>(R.id.btn_next).performClick()
        waitUntil("uploaded") { lastToast() == context.getString(R.string.update_succ) }
    }

    /** The page laid out at the pager's current item. */
    private fun shownPage(vp: ViewPager): ImageView =
        (0 until vp.childCount).map { vp.getChildAt(it) as ImageView }.single { it.left == vp.currentItem * vp.width }
}
