/*
 * Drives MainActivity and its four tab pages under Robolectric against a fresh test server,
 * checking what each page lists, which screen a tap opens and with which extras, and how posting,
 * searching and invitations behave when the server answers, refuses or is offline. Each test first
 * builds its data through the API client, either by direct calls or through the shared register,
 * signIn, group and ad helpers, then starts the screen and waits for the lists to fill. main()
 * grants the permissions a new user is asked for, page and show reach a tab's fragment view, and
 * search walks the action-bar search dialog; adapters are also bound directly to check rows whose
 * views are used again.
 */
package com.renvivex.whashapp

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.location.LocationManager
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.renvivex.whashapp.adapters.E3lanatAdapter
import com.renvivex.whashapp.adapters.NearsAdapter
import com.renvivex.whashapp.adapters.SearchAdapter
import com.renvivex.whashapp.adapters.TrendAdapter
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.ui.addE3lan.adapters.GroupsAdapter
import com.renvivex.whashapp.ui.addE3lan.adapters.PhotosAdapter
import com.renvivex.whashapp.ui.addE3lan.AddE3lanFragment
import com.renvivex.whashapp.ui.chat.MessagesActivity
import com.renvivex.whashapp.ui.elmezaidoon.BiddersActivity
import com.renvivex.whashapp.ui.groupE3lanat.GroupE3lanatActivity
import com.renvivex.whashapp.ui.main.MainActivity
import com.renvivex.whashapp.ui.make3ard.MazadActivity
import com.renvivex.whashapp.ui.nearForYou.NearyouFragment
import com.renvivex.whashapp.ui.newGroup.NewGroupActivity
import com.renvivex.whashapp.ui.notifications.NotifictionsFragment
import com.renvivex.whashapp.ui.notifications.adapters.E3lanNewsAdapter
import com.renvivex.whashapp.ui.notifications.adapters.MazadNewsAdapter
import com.renvivex.whashapp.ui.profile.MyProfileActivity
import com.renvivex.whashapp.ui.settings.SettingsActivity
import com.renvivex.whashapp.ui.trend.TrendFragment
import com.renvivex.whashapp.ui.trend.adapters.GroupAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Runs before every test, so each test starts with no users, groups or ads left over from
     * another.
     */
    @Before
    fun server() = TestServer.fresh()

    /**
     * A getter, so ApiCreater.getInstance() is called on every use rather than once when the test
     * object is built.
     */
    private val api get() = ApiCreater.getInstance()

    /**
     * Starts MainActivity with no permission granted and grants each one it asks for, as a new user
     * does; returns the screen as it stands after the last answer.
     */
    private fun main(): MainActivity {
        // setup() carries the activity through create, start and resume, which is where it asks
        // for its first permissions.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val asked = ArrayList<String>()
        // Each grant is expected to make MainActivity build a new instance; the loop stops once
        // the instance on screen has no outstanding request.
        while (true) {
            val shown = controller.get()
            // lastRequestedPermission is read from the newest instance, so a request made by an
            // instance that was already replaced is not answered twice.
            val request = shadowOf(shown).lastRequestedPermission ?: break
            asked.addAll(request.requestedPermissions)
            // The grant goes to the shadow Application first, so checkSelfPermission agrees with
            // the result delivered on the next line.
            shadowOf(context as Application).grantPermissions(*request.requestedPermissions)
            shown.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            // Without a new instance after the answer this wait never holds, so a screen that
            // stops making itself again on a grant fails here.
            waitUntil("screen made again") { controller.get() !== shown }
        }
        // Compared as a set, so order and duplicates across requests do not matter, but a missing
        // or extra permission does.
        assertEquals(setOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), asked.toSet())
        // Returned from the controller, not the first instance, because the permission answers
        // made the activity again.
        return controller.get()
    }

    /**
     * Reads the TabLayout afresh each call, since the view changes whenever the activity is made
     * again.
     */
    private fun MainActivity.tabs(): TabLayout = findViewById(R.id.tabLayout)

    /** The page's fragment as the pager holds it, also after the screen was made again. */
    private fun MainActivity.page(i: Int): View =
        supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$i")!!.requireView()

    /**
     * Selecting the tab makes the pager switch to that page; the wait lets that switch settle
     * before the page is read, so it depends on page(i) already holding a view for that position.
     */
    private fun MainActivity.show(i: Int): View {
        tabs().getTabAt(i)!!.select()
        waitUntil { true }
        return page(i)
    }

    /**
     * Short finder used on page views and rows, where each ID is expected to name a RecyclerView.
     */
    private fun View.rv(id: Int): RecyclerView = findViewById(id)

    /**
     * Returns performClick's result, true only when the view had a click listener; callers ignore
     * it.
     */
    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Replaces the field's whole text; an empty string leaves it blank, which the post-ad checks
     * rely on.
     */
    private fun View.typeInto(id: Int, s: String) = findViewById<EditText>(id).setText(s)

    /** Types an ad's title, price and description on the post-ad page and picks its first group. */
    private fun View.fillAd(title: String, price: String, desc: String) {
        typeInto(R.id.et_title, title)
        typeInto(R.id.et_price, price)
        typeInto(R.id.et_desc, desc)
        // Tapping the first row's card is what selects a group; without it the post is turned away
        // with the choose-group toast.
        rv(R.id.rv_users_selected).row(0).click(R.id.cv_group)
    }

    /**
     * Resolves against the test context, so assertions compare with the same localized text the
     * app shows.
     */
    private fun str(id: Int) = context.getString(id)

    /** Runs click and returns the intent it started, checking the screen it opens. */
    private fun MainActivity.opens(screen: Class<*>, click: () -> Unit): Intent {
        // The click runs first, so nextStarted finds the intent that click produced and not one
        // from earlier in the test.
        click()
        val intent = nextStarted(this)!!
        // Only the target class is checked here; extras are left to the caller through the
        // returned intent.
        assertEquals(screen.name, intent.component!!.className)
        return intent
    }

    /**
     * Depth-first and includes the view itself, so calling it on a SearchView with SearchView
     * finds that view too.
     */
    private fun <T> View.all(c: Class<T>): List<T> {
        val out = ArrayList<T>()
        if (c.isInstance(this)) out.add(c.cast(this)!!)
        if (this is ViewGroup) for (i in 0 until childCount) out.addAll(getChildAt(i).all(c))
        return out
    }

    /** Types the query into the action bar's SearchView, taps its search button, sets the dialog and taps done. */
    private fun search(main: MainActivity, query: String, byPrice: Boolean = false, byArea: Boolean = false, metres: Int = 0) {
        // single() fails if the decor holds no SearchView or more than one, so the menu must show
        // exactly one.
        val searchView = main.window.decorView.all(SearchView::class.java).single()
        // Expanding the SearchView is needed first; while iconified its query field and buttons
        // are not shown.
        searchView.isIconified = false
        // Passing false sets the text without submitting, so the query only goes out through the
        // app's own search button.
        searchView.setQuery(query, false)
        // The button is found by its label, not by ID; clicking it is expected to open the
        // AlertDialog read on the next line.
        searchView.all(Button::class.java).single { it.text == str(R.string.search) }.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<Switch>(R.id.sw_1).isChecked = byPrice
        dialog.findViewById<Switch>(R.id.sw_2).isChecked = byArea
        // The seekbar's progress is the distance in metres; 0 is the default, for searches that do
        // not filter by area.
        dialog.findViewById<SeekBar>(R.id.seekbar).progress = metres
        dialog.findViewById<View>(R.id.ibtn_done).performClick()
    }

    /**
     * One title per row in adapter order, so equality checks also check the order the list gives.
     */
    private fun RecyclerView.titles(): List<String> =
        (0 until count()).map { row(it).findViewById<TextView>(R.id.tv_product_name).text.toString() }

    /** The device's last known fix, which MainActivity stores once location is granted. */
    private fun setPosition(lat: Double, lng: Double) {
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() }
        // Sets the GPS last known fix on the shadow LocationManager; it must be set before main()
        // grants location for the screen to find it.
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    @Test
    fun mainScreenHasFourTabsAndMenuOpensProfileAndSettings() {
        signIn(register("0100000001"))
        val main = main()
        val tabs = main.tabs()
        // Tab labels are compared as resolved strings, in order near, trend, add ad,
        // notifications.
        assertEquals(
            listOf(R.string.main_tab_near, R.string.main_tab_trend, R.string.main_tab_add_e3lan, R.string.main_tab_notifications).map { str(it) },
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        )
        // Asks the adapter for new items by position, so this checks which fragment class each
        // position makes, not the instance on screen.
        assertEquals(
            listOf(NearyouFragment::class.java, TrendFragment::class.java, AddE3lanFragment::class.java, NotifictionsFragment::class.java),
            (0 until 4).map { main.viewPagerAdapter.getItem(it).javaClass }
        )
        // The screen opens on the near tab, position 0.
        assertEquals(0, tabs.selectedTabPosition)
        main.show(2)
        assertEquals(2, main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem)

        // The profile and settings items are reached through the toolbar's ActionMenuView;
        // single() requires exactly one.
        val menu = main.window.decorView.all(ActionMenuView::class.java).single().menu
        main.opens(MyProfileActivity::class.java) { menu.performIdentifierAction(R.id.item_profile, 0) }
        main.opens(SettingsActivity::class.java) { menu.performIdentifierAction(R.id.item_settings, 0) }
    }

    @Test
    fun nearShowsGroupsAdsWithDistanceBadgeAndOpensScreens() {
        val a = signIn(register("0100000001"))
        val b = register("0100000002")
        val g = group(b, "سوق المدينة", a)
        // Called by b at the ad's future place before posting it, so the ad is expected to sit at
        // 30.0, 31.0.
        api.getNearMazads(b.token, 30.0, 31.0).blockingFirst()
        val id = ad(b, g, "سيارة حمراء")
        // 0.01 degrees north of the ad at the same longitude; one degree of latitude is about 111
        // km, which gives the 1.11 KM on the row.
        setPosition(30.01, 31.0)
        val main = main()
        val near = main.page(0)
        val ads = near.rv(R.id.rv_nears)
        val groups = near.rv(R.id.rv_groups)
        val badge = near.findViewById<TextView>(R.id.tv_badge)
        // The pages asked the server before the position was granted too: wait for the distance from it.
        waitUntil("near page") { ads.count() == 1 && groups.count() == 1 && badge.text.isNotEmpty() && "1.11 KM" in ads.row(0).texts() }

        // With one group and one ad the badge reads 1.
        assertEquals("1", badge.text.toString())
        assertEquals("سوق المدينة", groups.row(0).findViewById<TextView>(R.id.tv).text.toString())
        val row = ads.row(0)
        assertTrue(row.texts().contains("سيارة حمراء"))

        main.opens(MessagesActivity::class.java) { near.click(R.id.civ_chat) }
        main.opens(NewGroupActivity::class.java) { near.click(R.id.add_group) }
        // Tapping the row opens the ad screen with its ID in e3lan_id; 0 would mean the extra is
        // absent.
        assertEquals(id, main.opens(MazadActivity::class.java) { row.performClick() }.getIntExtra("e3lan_id", 0))
        assertEquals(id, main.opens(BiddersActivity::class.java) { row.click(R.id.img_user1) }.getIntExtra("e3lan_id", 0))
        // The group circle opens the group's ad list carrying both its ID and its name.
        val group = main.opens(GroupE3lanatActivity::class.java) { groups.row(0).click(R.id.civ) }
        assertEquals(g, group.getIntExtra("group_id", 0))
        assertEquals("سوق المدينة", group.getStringExtra("group_name"))
    }

    @Test
    fun trendListsMostBidAdsFirstWithBadgeAndOpensScreens() {
        val a = signIn(register("0100000001"))
        val b = register("0100000002")
        val g = group(b, "سوق المدينة", a)
        val watch = ad(b, g, "ساعة")
        val phone = ad(b, g, "هاتف")
        // Only the watch gets a bid, so it is expected first in the trend list even though it was
        // posted before the phone.
        api.makeOffer(text(a.token), watch, 150f).blockingFirst()
        val main = main()
        val trend = main.show(1)
        val ads = trend.rv(R.id.rv_nears)
        val groups = trend.rv(R.id.rv_groups)
        val badge = trend.findViewById<TextView>(R.id.tv_badge)
        // Waits for both ads, the one group and a badge value before reading, since the page loads
        // from the server after it is shown.
        waitUntil("trend page") { ads.count() == 2 && groups.count() == 1 && badge.text.isNotEmpty() }

        assertEquals(listOf("ساعة", "هاتف"), ads.titles())
        // The badge reads 2 here, matching the two ads on the trend page.
        assertEquals("2", badge.text.toString())
        main.opens(MessagesActivity::class.java) { trend.click(R.id.civ_chat) }
        // Row 1 is the phone, the ad without bids, going by the order checked above.
        assertEquals(phone, main.opens(MazadActivity::class.java) { ads.row(1).performClick() }.getIntExtra("e3lan_id", 0))
        assertEquals(watch, main.opens(BiddersActivity::class.java) { ads.row(0).click(R.id.img_user1) }.getIntExtra("e3lan_id", 0))
        assertEquals(g, main.opens(GroupE3lanatActivity::class.java) { groups.row(0).click(R.id.civ) }.getIntExtra("group_id", 0))
    }

    @Test
    fun searchSendsNameSwitchesDistanceAndPositionFromNearAndTrend() {
        val a = signIn(register("0100000001"))
        val b = register("0100000002")
        val g = group(b, "سوق المدينة", a)
        // Each getNearMazads call comes before the ads posted after it, so the red car is expected
        // at 30.0, 31.0 and the blue car and phone at 31.0, 31.0.
        api.getNearMazads(b.token, 30.0, 31.0).blockingFirst()
        ad(b, g, "سيارة حمراء", "100")
        api.getNearMazads(b.token, 31.0, 31.0).blockingFirst()
        ad(b, g, "سيارة زرقاء", "300")
        ad(b, g, "هاتف", "50")
        setPosition(30.01, 31.0)
        val main = main()
        val nearList = main.page(0).rv(R.id.rv_nears)
        // All three ads must be listed before searching, so a later count of one shows filtering,
        // not slow loading.
        waitUntil("near ads") { nearList.count() == 3 }

        // From 30.01, 31.0 with a 5000 m limit, the red car at about 1.1 km is inside and the blue
        // car at about 110 km is outside; the phone does not match the name.
        search(main, "سيارة", byArea = true, metres = 5000)
        waitUntil("near results") { nearList.count() == 1 }
        assertEquals(listOf("سيارة حمراء"), nearList.titles())

        // The search acts on whichever page is shown, so the trend page is opened first.
        val trendList = main.show(1).rv(R.id.rv_nears)
        search(main, "سيارة", byPrice = true)
        waitUntil("trend results") { trendList.count() == 2 }
        // Ordered by price, the red car at 100 comes before the blue car at 300, and the area
        // filter is off so both match.
        assertEquals(listOf("سيارة حمراء", "سيارة زرقاء"), trendList.titles())
    }

    @Test
    fun postAdTakesPhotosAndSendsFieldsToChosenGroup() {
        val a = signIn(register("0100000001"))
        val b = register("0100000002")
        val g = group(b, "سوق المدينة", a)
        val main = main()
        // main() granted the camera, so the photo button is expected to add a photo on each tap.
        val add = main.show(2)
        val groups = add.rv(R.id.rv_users_selected)
        // The group list must hold b's group before fillAd taps its first row.
        waitUntil("groups") { groups.count() == 1 }

        add.click(R.id.btn_take_photo)
        add.click(R.id.btn_take_photo)
        waitUntil("photos") { add.rv(R.id.rv_photos).count() == 2 }
        add.fillAd("دراجة", "250", "دراجة جبلية")
        add.click(R.id.btn_add_product)
        // Waiting on the success toast, not on the server, so the page's reaction is finished
        // before its fields are read.
        waitUntil("posted") { lastToast() == str(R.string.add_succ) }

        // A successful post clears all three fields.
        assertEquals(listOf("", "", ""), listOf(R.id.et_title, R.id.et_price, R.id.et_desc).map { add.findViewById<EditText>(it).text.toString() })
        // After posting, the screen returns to the near tab.
        assertEquals(0, main.tabs().selectedTabPosition)
        val stored = api.showGroupsE3lans(b.token, g).blockingFirst().data.single()
        assertEquals(listOf("دراجة", "250", "دراجة جبلية"), listOf(stored.title, stored.price, stored.description))
        // Both taken photos reach the server as the ad's images.
        assertEquals(2, api.showE3lanDetails(b.token, stored.id.toInt()).blockingFirst().images.size)

        // The tab is selected again because success moved the screen to tab 0; the add page view
        // is the same one read earlier.
        main.show(2)
        add.fillAd("قارب", "900", "قارب صيد")
        // With the server unreachable the post fails with the failure toast and must not leave a
        // progress dialog showing.
        offline { add.click(R.id.btn_add_product); waitUntil("failure told") { lastToast() == str(R.string.request_failed) } }
        assertFalse(dialogShowing())
        // On failure the typed fields are kept so the user can send again.
        assertEquals(listOf("قارب", "900", "قارب صيد"), listOf(R.id.et_title, R.id.et_price, R.id.et_desc).map { add.findViewById<EditText>(it).text.toString() })
    }

    @Test
    fun postAdWithoutCameraPermissionSendsNoPhotos() {
        val a = signIn(register("0100000001"))
        val g = group(register("0100000002"), "سوق المدينة", a)
        // Built without main(), so no permission is granted and the camera button has nothing to
        // take.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val add = main.show(2)
        waitUntil("groups") { add.rv(R.id.rv_users_selected).count() == 1 }
        add.click(R.id.btn_take_photo)
        add.fillAd("دراجة", "250", "دراجة جبلية")
        add.click(R.id.btn_add_product)
        waitUntil("posted") { lastToast() == str(R.string.add_succ) }
        // The ad is posted with zero images, showing a photo tap without camera permission adds
        // none.
        assertEquals(0, api.showE3lanDetails(a.token, api.showGroupsE3lans(a.token, g).blockingFirst().data.single().id.toInt()).blockingFirst().images.size)
    }

    @Test
    fun listsThatFailHideTheirProgressAndSaySo() {
        signIn(register("0100000001"))
        offline {
            val main = main()
            // Covers the near page, 0, and the notifications page, 3.
            for (page in listOf(0, 3)) {
                main.tabs().getTabAt(page)!!.select()
                waitUntil("page $page answered") {
                    // Read through nullable steps because the fragment or its view may not exist
                    // yet right after the tab is chosen.
                    main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$page")?.view
                        ?.findViewById<View>(R.id.progressBar)?.visibility == View.GONE
                }
            }
            // At least one failed load is expected to tell the user with the failure toast.
            assertTrue(ShadowToast.showedToast(str(R.string.request_failed)))
        }
    }

    @Test
    fun reusedRowsShowTheReducedPriceAndOnlyTheirOwnBiddersImagesAndMarks() {
        // Item 1 has a discount and every image; item 2 has no discount, user, ad or group image,
        // and four bidder images.
        val json = """[{"id":"1","title":"ساعة","created_at":"2026-12-01 10:00:00","price":"100","discount":"20","user_image":"u.png",
            "e3lan_image":"p.png","group_image":"g.png","type":"add e3lan","people_image":["a.png"]},
            {"id":"2","title":"دراجة","created_at":"2026-12-01 10:00:00","price":"50","type":"add e3lan","people_image":["a.png","b.png","c.png","d.png"]}]"""
        val ads = listOf(E3lanatAdapter(context).apply { setData(items(json)) }, SearchAdapter(context).apply { setData(items(json)) },
            TrendAdapter(context).apply { setData(items(json)) }, NearsAdapter(context).apply { setData(items(json)) })
        for (adapter in ads) {
            // Price 100 less discount 20 is shown as 80, with the discount field struck through.
            val first = adapter.reused(0)
            assertEquals("80", first.findViewById<TextView>(R.id.tv_price_be).text.toString())
            assertTrue(first.findViewById<TextView>(R.id.tv_price_discount).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
            // The second row is read as bound after the first, so any image, discount mark or
            // bidder left from the first would show up here.
            val row = adapter.reused(0, 1)
            // Four bidder images make the 2nd to 4th bidder views visible; no discount hides the
            // discount mark but keeps its space.
            assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE),
                listOf(R.id.img_user2, R.id.img_user3, R.id.img_user4, R.id.img_discount).map { row.findViewById<View>(it).visibility })
            // With no user image the row shows the default account drawable, and with no ad image
            // the product view is left empty.
            assertEquals(R.drawable.ic_account_circle_black_24dp, row.findViewById<ImageView>(R.id.img_user).fromRes())
            assertNull(row.findViewById<ImageView>(R.id.img_product).drawable)
        }

        val news = E3lanNewsAdapter(context).apply { setData(items(json)) }.reused(0, 1)
        // Missing group and user images fall back to the group shape and the account icon.
        assertEquals(R.drawable.shape_group, news.findViewById<ImageView>(R.id.group_image).fromRes())
        assertEquals(R.drawable.ic_account_circle_black_24dp, news.findViewById<ImageView>(R.id.img_user).fromRes())

        // The second result has three bidders and winner data; the first has one bidder and none.
        val results = MazadNewsAdapter(context).apply { setData(items("""[{"title":"ساعة","last_price":"150","people_image":["a.png"]},
            {"title":"دراجة","last_price":"90","people_image":["a.png","b.png","c.png"],"wonner_data":{"image":"w.png"}}]""")) }.reused(0, 1)
        // Three bidders show the 2nd and 3rd images but not the more marker; winner data shows the
        // winner views.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE),
            listOf(R.id.user2, R.id.user3, R.id.more, R.id.user_winner, R.id.winner).map { results.findViewById<View>(it).visibility })

        val groups = """[{"id":1,"name":"سوق","notify_count":3,"image":"g.png"},{"id":2,"name":"نادي","notify_count":0}]"""
        val group = GroupAdapter(context).apply { setData(items(groups)) }.reused(0, 1)
        // A count of 0 hides the badge, and a group without an image falls back to the group
        // shape.
        assertEquals(View.GONE, group.findViewById<View>(R.id.tv_badge_count).visibility)
        assertEquals(R.drawable.shape_group, group.findViewById<ImageView>(R.id.civ).fromRes())

        val picker = GroupsAdapter(context).apply { setData(items(groups)) }
        // Created on a themed FrameLayout so the row layout can resolve the app's theme
        // attributes.
        val holder = picker.onCreateViewHolder(FrameLayout(ContextThemeWrapper(context, R.style.AppTheme)), 0)
        picker.onBindViewHolder(holder, 0)
        // Tapping binds the selection to group 0; the holder is then bound to group 1 and back.
        holder.groupImage.performClick()
        picker.onBindViewHolder(holder, 1)
        // An unselected group has a fully transparent border.
        assertEquals(0, Color.alpha(holder.groupImage.borderColor))
        assertEquals(R.drawable.shape_group, holder.groupImage.fromRes())
        picker.onBindViewHolder(holder, 0)
        // Binding group 0 again gives the selected border color, so the choice made by the tap is
        // kept by position.
        assertEquals(context.getColor(R.color.color_4), holder.groupImage.borderColor)

        val photos = PhotosAdapter(context)
        // Two 4 by 4 PNG images give the adapter two photos with real bytes to decode.
        repeat(2) { photos.addPhoto(ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()) }
        val photo = photos.onCreateViewHolder(FrameLayout(ContextThemeWrapper(context, R.style.AppTheme)), 0)
        photos.onBindViewHolder(photo, 0)
        // After tapping the first photo's image, the holder bound to photo 2 is expected to keep
        // its home mark hidden.
        photo.img_product.performClick()
        photos.onBindViewHolder(photo, 1)
        assertEquals(View.GONE, photo.civ_home.visibility)
    }

    @Test
    fun notificationsListInvitationsNewsAndAuctionsAndSettleInvitations() {
        val a = signIn(register("0100000001"))
        val b = register("0100000002")
        val g = group(b, "سوق المدينة", a)
        ad(b, g, "ساعة")
        // a owns the bike ad and b bids 250 on it, which gives a one auction result.
        val bike = ad(a, g, "دراجة", "200")
        api.makeOffer(text(b.token), bike, 250f).blockingFirst()
        // Two more groups made by b with a as member give a two invitations, besides the group a
        // already joined.
        for (name in listOf("نادي", "رحلة")) api.addGroup(text(b.token), text(name), png(), text("${a.id}"), text("")).blockingFirst()
        val main = main()
        val notes = main.show(3)
        val invitations = notes.rv(R.id.rv_groups_news)
        val news = notes.rv(R.id.rv_mazad_details)
        val auctions = notes.rv(R.id.rv_mazad_news)
        // Waits for all three lists, since each loads separately from the server.
        waitUntil("notifications") { invitations.count() == 2 && news.count() == 1 && auctions.count() == 1 }

        assertTrue(news.row(0).texts().containsAll(listOf("سوق المدينة", str(R.string.add_mazad))))
        assertTrue(auctions.row(0).texts().containsAll(listOf("دراجة", "250")))
        // The first invitation's name is kept to check later that accepting it joined that group.
        val first = invitations.row(0).findViewById<TextView>(R.id.tv_group_name).text.toString()
        invitations.row(0).click(R.id.btn_accept)
        waitUntil("accepted") { lastToast() == str(R.string.accept_succ) && invitations.count() == 1 }
        // A failing accept leaves the invitation in the list and no dialog showing.
        offline { invitations.row(0).click(R.id.btn_accept); waitUntil("failure told") { lastToast() == str(R.string.request_failed) } }
        assertFalse(dialogShowing())
        assertEquals(1, invitations.count())
        // The remaining invitation is refused, emptying the list.
        invitations.row(0).click(R.id.btn_reject)
        waitUntil("rejected") { lastToast() == str(R.string.reject_succ) && invitations.count() == 0 }
        // a ends in the first group and the one accepted, not the refused one.
        assertEquals(listOf("سوق المدينة", first), api.myGroups(a.token).blockingFirst().data.map { it.name })
        // Both settled invitations are gone from the server's notifications too.
        assertTrue(api.showNotifications(a.token).blockingFirst().data.isEmpty())

        val intent = main.opens(GroupE3lanatActivity::class.java) { news.row(0).performClick() }
        assertEquals(g, intent.getIntExtra("group_id", 0))
        val groupAds = Robolectric.buildActivity(GroupE3lanatActivity::class.java, intent).setup().get()
        val list = groupAds.findViewById<RecyclerView>(R.id.rv_e3lanat)
        // The group holds b's watch and a's bike, two ads.
        waitUntil("group ads") { list.count() == 2 }
    }

    @Test
    fun searchWithoutMatchToastsAndHidesListUntilNextMatch() {
        val a = signIn(register("0100000001"))
        val b = register("0100000002")
        ad(b, group(b, "سوق المدينة", a), "ساعة")
        val main = main()
        val list = main.page(0).rv(R.id.rv_nears)
        waitUntil("near ads") { list.count() == 1 }
        // No ad matches this name.
        search(main, "طائرة")
        waitUntil("no result") { lastToast() == str(R.string.no_search) }
        // A search without results hides the list rather than showing it empty.
        assertEquals(View.GONE, list.visibility)
        search(main, "ساعة")
        // The progress dialog shows while the search is running.
        assertTrue(dialogShowing())
        waitUntil("result shown") { list.visibility == View.VISIBLE }
        assertEquals(listOf("ساعة"), list.titles())
        // The dialog is closed once results arrive.
        assertFalse(dialogShowing())

        for (page in listOf(0, 1)) {
            main.show(page)
            // Searches offline from the near page and then from trend; each failure must close the
            // dialog.
            offline { search(main, "ساعة"); waitUntil("failure told") { lastToast() == str(R.string.request_failed) } }
            assertFalse(dialogShowing())
            // Cleared so the next page's wait cannot pass on the toast left by this page.
            ShadowToast.reset()
        }
        // Failed searches keep the last results on the near list.
        assertEquals(listOf("ساعة"), list.titles())
    }

    @Test
    fun postAdFlagsEmptyFieldsAndMissingGroup() {
        val a = signIn(register("0100000001"))
        val b = register("0100000002")
        val g = group(b, "سوق المدينة", a)
        val main = main()
        val add = main.show(2)
        val groups = add.rv(R.id.rv_users_selected)
        waitUntil("groups") { groups.count() == 1 }

        add.typeInto(R.id.et_title, "دراجة")
        add.typeInto(R.id.et_price, "250")
        add.typeInto(R.id.et_desc, "دراجة جبلية")
        // No group was chosen yet, so the post is turned away with the choose-group toast at once,
        // without waiting.
        add.click(R.id.btn_add_product)
        assertEquals(str(R.string.choose_group), lastToast())

        groups.row(0).click(R.id.cv_group)
        add.typeInto(R.id.et_title, "")
        add.typeInto(R.id.et_desc, "")
        add.click(R.id.btn_add_product)
        // The check on the next lines reads field errors, so nothing is waited for here beyond
        // this single call.
        waitUntil { true }
        val errors = listOf(R.id.et_title, R.id.et_price, R.id.et_desc).map { add.findViewById<EditText>(it).error?.toString() }
        // The title and description are blank and carry the not-empty error; the price was filled
        // and carries none.
        assertEquals(listOf(str(R.string.not_empty), null, str(R.string.not_empty)), errors)
        // Neither refused post reached the server.
        assertTrue(api.showGroupsE3lans(b.token, g).blockingFirst().data.isEmpty())

        add.typeInto(R.id.et_title, "دراجة")
        add.typeInto(R.id.et_desc, "دراجة جبلية")
        // After this the server refuses a's session; the toast shows the message the server gives
        // back.
        val refusal = expireSession(a)
        add.click(R.id.btn_add_product)
        waitUntil("refusal") { lastToast() == refusal }
        // A refused post keeps the typed text and stays on the add tab.
        assertEquals("دراجة", add.findViewById<EditText>(R.id.et_title).text.toString())
        assertEquals(2, main.tabs().selectedTabPosition)
    }

    /**
     * Reads a timestamp as year-month-day hours:minutes:seconds and writes it back in the given
     * pattern, in the default locale, as the rows are expected to show it.
     */
    private fun shown(createdAt: String, pattern: String): String =
        SimpleDateFormat(pattern).format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt)!!)

    @Test
    fun listRowsShowTheirDateFormatAndThePriceOnceBidFor() {
        val a = signIn(register("0100000001"))
        val b = register("0100000002")
        val g = group(b, "سوق المدينة", a)
        val id = ad(b, g, "ساعة", "100")
        // a bids 150 on the 100 ad, giving the ad a bid and a one deal.
        api.makeOffer(text(a.token), id, 150f).blockingFirst()
        val created = api.showGroupsE3lans(b.token, g).blockingFirst().data.single().created_at
        val main = main()
        val near = main.page(0).rv(R.id.rv_nears)
        val trend = main.show(1).rv(R.id.rv_nears)
        val news = main.show(3).rv(R.id.rv_mazad_details)
        val groupAds = Robolectric.buildActivity(GroupE3lanatActivity::class.java,
            Intent().putExtra("group_id", g).putExtra("group_name", "سوق المدينة")).setup().get().findViewById<RecyclerView>(R.id.rv_e3lanat)
        val deals = Robolectric.buildActivity(MyProfileActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rv_deals)
        // Waits until all five lists hold their single row, since each loads on its own.
        waitUntil("lists") { listOf(near, trend, news, groupAds, deals).all { it.count() == 1 } }

        // Near, trend and group rows show month and day separated by a space.
        for (list in listOf(near, trend, groupAds)) assertEquals(shown(created, "MMM dd"), list.row(0).findViewById<TextView>(R.id.tv_duration).text.toString())
        // Near and trend still show the asked price 100 in this field, not the bid of 150.
        for (list in listOf(near, trend)) assertEquals("100", list.row(0).findViewById<TextView>(R.id.tv_price_1).text.toString())
        // Notification news rows join month and day with a dash.
        assertEquals(shown(created, "MMM-dd"), news.row(0).findViewById<TextView>(R.id.tv_date).text.toString())
        val deal = api.myDeals(a.token).blockingFirst().data.single()
        // Profile deals show the full year-month-day of the deal's own timestamp.
        assertEquals(shown(deal.created_at, "yyyy-MM-dd"), deals.row(0).findViewById<TextView>(R.id.tv_duration).text.toString())
    }

    @Test
    fun userWithoutGroupsIsAskedToAddOne() {
        signIn(register("0100000001"))
        main()
        // A user in no group is told to add one, and also that there is nothing near.
        waitUntil("toasts") { ShadowToast.showedToast(str(R.string.add_group_first)) && ShadowToast.showedToast(str(R.string.no_near)) }
    }
}
