/*
 * Robolectric tests of a group's ad list, the auction screen and its offers, the photo stories,
 * the bidders list, making a group and calls that need no screen, each against a reset server.
 * Before each test Picasso logging is turned on and RxJava's global error handler feeds crashes;
 * after it both are reset and the test fails if anything was collected. Photos are checked by
 * reading the URLs that Picasso logs as created requests. Data is set up through the API, then a
 * screen is opened with the intent extras it reads and checked once a labelled condition holds.
 */
package com.renvivex.whashapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.ui.elmezaidoon.BiddersActivity
import com.renvivex.whashapp.ui.elmezaidoon.adapters.MUsersAdapter
import com.renvivex.whashapp.ui.groupE3lanat.GroupE3lanatActivity
import com.renvivex.whashapp.ui.loading.LoadingDialog
import com.renvivex.whashapp.ui.main.MainActivity
import com.renvivex.whashapp.ui.make3ard.MazadActivity
import com.renvivex.whashapp.ui.newGroup.NewGroupActivity
import com.renvivex.whashapp.ui.newGroup.adapters.UsersAdapter
import com.squareup.picasso.Picasso
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GroupAuctionTest {
    /** Throws inside the app's answer handlers; on a device each one ends the app. */
    private val crashes = ArrayList<Throwable>()

    /**
     * Picasso logging lets photosShown read which photos were requested, and errors that RxJava
     * cannot deliver land in crashes instead of being thrown on another thread.
     */
    @Before
    fun server() {
        TestServer.fresh()
        Picasso.get().isLoggingEnabled = true
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
    }

    @After
    fun noCrash() {
        // The handler and logging are reset before the assertion, so a failing check does not
        // leave them set for the next test.
        RxJavaPlugins.setErrorHandler(null)
        Picasso.get().isLoggingEnabled = false
        assertEquals(listOf<Throwable>(), crashes)
    }

    /** Ad photos the app has asked Picasso to show, in order (Picasso logs every request it makes). */
    private fun photosShown() = ShadowLog.getLogsForTag("Picasso").filter { "created" in it.msg }
        .mapNotNull { Regex("Request\\{([^\\s}]+)").find(it.msg)?.groupValues?.get(1) }
        .filter { it.startsWith(ApiCreater.PRODUCT_IMG_URL) }

    private val api get() = ApiCreater.getInstance()

    /**
     * Offers through the API as account a; the answer is returned so its message can be matched
     * against a toast.
     */
    private fun offer(a: Account, id: Int, price: Float) = api.makeOffer(text(a.token), id, price).blockingFirst()

    /**
     * Opens the group ads screen with the two extras it reads, group_name and group_id.
     */
    private fun groupAds(id: Int, name: String) = Robolectric.buildActivity(
        GroupE3lanatActivity::class.java,
        Intent(context, GroupE3lanatActivity::class.java).putExtra("group_name", name).putExtra("group_id", id)
    ).setup().get()

    /**
     * Opens the auction screen for one ad, identified only by its e3lan_id extra.
     */
    private fun mazad(id: Int) = Robolectric.buildActivity(
        MazadActivity::class.java, Intent(context, MazadActivity::class.java).putExtra("e3lan_id", id)
    ).setup().get()

    private fun Activity.label(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun groupAdsListedUnderGroupName() {
        val owner = named(register("0100000001"), "أحمد")
        val me = signIn(register("0100000002"))
        val g = group(owner, "سيارات", me)
        // The second ad added must appear in row 0, so the list runs newest first, and each row
        // shows the owner's name.
        ad(owner, g, "سيارة")
        ad(owner, g, "دراجة")
        val a = groupAds(g, "سيارات")
        val rv = a.findViewById<RecyclerView>(R.id.rv_e3lanat)
        waitUntil("group ads") { rv.count() == 2 }
        // The group_name extra becomes the action bar title.
        assertEquals("سيارات", a.supportActionBar!!.title)
        assertTrue(rv.row(0).texts().containsAll(listOf("دراجة", "أحمد")))
        assertTrue(rv.row(1).texts().contains("سيارة"))
    }

    @Test
    fun auctionDetailsThenOffer() {
        val owner = named(register("0100000001"), "أحمد")
        val rival = named(register("0100000002"), "سامي")
        val me = signIn(register("0100000003"))
        val g = group(owner, "ساعات", rival, me)
        val id = ad(owner, g, "ساعة", "100")
        // rival's 150 on a 100 ad gives one bidder, a last price of 150, a visible winner mark and
        // one comment reading "عرض بقيمة 150".
        offer(rival, id, 150f)
        val a = mazad(id)
        waitUntil("details") { a.label(R.id.tv_name_1).isNotEmpty() }
        assertEquals("أحمد", a.label(R.id.tv_name_1))
        assertEquals("1", a.label(R.id.tv_people_count))
        assertEquals("150", a.label(R.id.tv_last_price))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.img_winner).visibility)
        val comments = a.findViewById<ListView>(R.id.list_comments)
        assertTrue(comments.adapter.getView(0, null, comments).texts().containsAll(listOf("سامي", "عرض بقيمة 150")))

        // 120 under the current 150 is first offered through the API, so its refusal message is
        // the exact toast the screen must show for the same price.
        val refusal = offer(me, id, 120f).message
        a.findViewById<EditText>(R.id.et_price).setText("120")
        a.findViewById<View>(R.id.btn_make_3ard).performClick()
        waitUntil("refusal") { lastToast() == refusal }
        // A network failure must neither close the screen nor leave the loading dialog up.
        offline {
            a.findViewById<View>(R.id.btn_make_3ard).performClick()
            waitUntil("failure told") { lastToast() == context.getString(R.string.request_failed) }
        }
        assertFalse(a.isFinishing || dialogShowing())

        a.findViewById<EditText>(R.id.et_price).setText("200")
        a.findViewById<View>(R.id.btn_make_3ard).performClick()
        // An accepted offer closes the screen with done_3ard; the server then lists me first at
        // 200 and the ad's last_price becomes 200.
        waitUntil("offer answer") { a.isFinishing }
        assertEquals(context.getString(R.string.done_3ard), lastToast())
        val top = api.showElmozaidon(owner.token, id).blockingFirst().data.first()
        assertEquals(me.id to "200", top.id to top.price)
        assertEquals("200", api.showE3lanDetails(owner.token, id).blockingFirst().data[0].last_price)
    }

    @Test
    fun photosPlayAsStories() {
        val owner = register("0100000001")
        val me = signIn(register("0100000002"))
        val g = group(owner, "ساعات", me)
        // Two PNG parts under image[] give the ad two photos, whose shown URLs are PRODUCT_IMG_URL
        // plus each stored image name.
        val id = api.addE3lan(text(owner.token), listOf(png("image[]"), png("image[]")), text("ساعة"), text("وصف"), text("100"), text(g.toString()))
            .blockingFirst().data.id
        val (first, second) = api.showE3lanDetails(owner.token, id).blockingFirst().images.map { ApiCreater.PRODUCT_IMG_URL + it.image }
        val a = mazad(id)
        waitUntil("first photo") { photosShown().lastOrNull() == first }
        // skip moves to the second photo and reverse returns to the first, each asking Picasso for
        // that photo at once.
        a.findViewById<View>(R.id.skip).performClick()
        assertEquals(second, photosShown().last())
        a.findViewById<View>(R.id.reverse).performClick()
        assertEquals(first, photosShown().last())
        // two stories of 2000 ms each: the first ends, then the last ends and play starts over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(second, photosShown().last())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(first, photosShown().last())
        // From the first photo onPrev wraps around to the last, the second, and onNext then wraps
        // back to the first.
        a.onPrev()
        assertEquals(second, photosShown().last())
        a.onNext()
        assertEquals(first, photosShown().last())
    }

    @Test
    fun biddersListedWithPricesFromGroupAds() {
        val owner = register("0100000001")
        val b1 = named(register("0100000002"), "سامي")
        val b2 = named(register("0100000003"), "هدى")
        val me = signIn(register("0100000004"))
        val g = group(owner, "ساعات", b1, b2, me)
        val id = ad(owner, g, "ساعة", "100")
        offer(b1, id, 150f)
        offer(b2, id, 200f)
        val list = groupAds(g, "ساعات")
        val ads = list.findViewById<RecyclerView>(R.id.rv_e3lanat)
        waitUntil("group ads") { ads.count() == 1 }
        // Tapping the ad row's img_user1 starts the bidders screen; its intent is taken from the
        // list screen and started.
        ads.row(0).findViewById<View>(R.id.img_user1).performClick()
        val a = Robolectric.buildActivity(BiddersActivity::class.java, nextStarted(list)).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_mezaidon)
        waitUntil("bidders") { rv.count() == 2 }
        val rows = (0..1).map { rv.row(it) }.map { it.findViewById<TextView>(R.id.tv_name).text.toString() to it.findViewById<TextView>(R.id.tv_price).text.toString() }
        // Bidders run highest price first, هدى at 200 above سامي at 150, and the progress bar
        // hides once the list is in.
        assertEquals(listOf("هدى" to "200", "سامي" to "150"), rows)
        assertEquals(View.GONE, a.findViewById<View>(R.id.progressBar4).visibility)

        // The reused row gets the second bidder, who has no user_image, so it must show the
        // default icon and not row 0's picture.
        val reused = MUsersAdapter(context).apply { setData(items("""[{"first_name":"سامي","price":"150","user_image":"a.png"},{"first_name":"هدى","price":"200"}]""")) }.reused(0, 1)
        assertEquals(R.drawable.ic_account_circle_black_24dp, reused.findViewById<ImageView>(R.id.user_image).fromRes())
    }

    @Test
    fun screensThatFailToLoadCloseTheirDialogAndSaySo() {
        val me = signIn(register("0100000001"))
        val g = group(me, "سيارات")
        val id = ad(me, g, "سيارة")
        val failed = context.getString(R.string.request_failed)
        offline {
            groupAds(g, "سيارات")
            waitUntil("group ads failed") { lastToast() == failed }
            assertFalse(dialogShowing())
            // Toasts are reset between screens, so each wait only matches the failure of the
            // screen just started.
            ShadowToast.reset()
            mazad(id)
            waitUntil("details failed") { lastToast() == failed }
            assertFalse(dialogShowing())
            ShadowToast.reset()
            // BiddersActivity gets a bare intent with only e3lan_id; it shows load through a
            // progress bar, which must hide on failure.
            val bidders = Robolectric.buildActivity(BiddersActivity::class.java, Intent().putExtra("e3lan_id", id)).setup().get()
            waitUntil("bidders failed") { lastToast() == failed }
            assertEquals(View.GONE, bidders.findViewById<View>(R.id.progressBar4).visibility)
        }
    }

    @Test
    fun newGroupMadeWithMembersAdminsAndImage() {
        val me = signIn(register("0100000001"))
        val member = named(register("0100000002"), "سامي")
        val admin = named(register("0100000003"), "هدى")
        // later is added only after the group exists, to check who may add members.
        val later = register("0100000004")
        val a = Robolectric.buildActivity(NewGroupActivity::class.java).setup().get()
        val users = a.findViewById<RecyclerView>(R.id.rv_users)
        // Three rows: every registered account except the signed-in one.
        waitUntil("users") { users.count() == 3 }
        a.findViewById<EditText>(R.id.et_name).setText("أصدقاء")
        // Row 0 becomes a plain member, and row 1 becomes admin by its btn_admin alone, which also
        // selects it.
        users.row(0).performClick()
        users.row(1).findViewById<View>(R.id.btn_admin).performClick()
        shadowOf(a.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        a.findViewById<View>(R.id.imb_group).performClick()
        pickImage(a)
        // A failed create shows request_failed and closes the dialog; the same click then
        // succeeds, shows group_succ and starts MainActivity.
        offline {
            a.findViewById<View>(R.id.add_groub).performClick()
            waitUntil("failure told") { lastToast() == context.getString(R.string.request_failed) }
        }
        assertFalse(dialogShowing())
        a.findViewById<View>(R.id.add_groub).performClick()
        waitUntil("group made") { lastToast() == context.getString(R.string.group_succ) }
        assertEquals(MainActivity::class.java.name, nextStarted(a)?.component?.className)

        val gid = api.myGroups(me.token).blockingFirst().data.single { it.name == "أصدقاء" }.id
        for (u in listOf(member, admin)) {
            // Each chosen user has exactly one notification, the new group's invitation, and
            // accepts it.
            assertEquals(listOf(gid), api.showNotifications(u.token).blockingFirst().data.map { it.id })
            api.acceptGroupRequest(u.token, me.id.toString(), gid.toString()).blockingFirst()
        }
        // error 0 for the admin and 1 for the plain member: only the admin may add later to the
        // group.
        assertEquals(0, api.addMemberGroup(admin.token, later.id.toString(), gid.toString()).blockingFirst().error)
        assertEquals(1, api.addMemberGroup(member.token, later.id.toString(), gid.toString()).blockingFirst().error)
    }

    @Test
    fun apiCallsWithNoScreen() {
        val owner = register("0100000001")
        val friend = register("0100000002")
        val g = group(owner, "نادي")
        // Being added gives friend one notification; turnNotifications toggles the setting, and
        // "0" makes the count 0 while "1" brings the same 1 back.
        assertEquals(0, api.addMemberGroup(owner.token, friend.id.toString(), g.toString()).blockingFirst().error)
        assertEquals(1, api.notificationCount(friend.token).blockingFirst().data)
        assertEquals("0", api.turnNotifications(friend.token).blockingFirst().data.notification)
        assertEquals(0, api.notificationCount(friend.token).blockingFirst().data)
        assertEquals("1", api.turnNotifications(friend.token).blockingFirst().data.notification)
        assertEquals(1, api.notificationCount(friend.token).blockingFirst().data)
        assertEquals(listOf(g), api.showNotifications(friend.token).blockingFirst().data.map { it.id })

        val id = ad(owner, g, "كتاب")
        // Favouriting returns error 0, and myFavorite then lists the ad's id as a string together
        // with its title.
        assertEquals(0, api.addE3lanFavorite(owner.token, id.toString()).blockingFirst().error)
        assertEquals(listOf(id.toString() to "كتاب"), api.myFavorite(owner.token).blockingFirst().data.map { it.e3lan_id to it.title })
    }

    @Test
    fun loadingDialogShowsUntilTheAnswer() {
        val me = signIn(register("0100000001"))
        val g = group(me, "سيارات")
        ad(me, g, "سيارة")
        val a: GroupE3lanatActivity
        // The checks sit inside a block synchronized on StubServer.backend, so they run before any
        // code locking the same object can; the dialog must already be a showing LoadingDialog
        // reading "loading".
        synchronized(StubServer.backend) {
            a = groupAds(g, "سيارات")
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog is LoadingDialog && dialog.isShowing)
            assertEquals("loading", dialog.findViewById<TextView>(R.id.tv_loading).text.toString())
        }
        // The dialog must be gone once the adapter holds the group's one ad.
        waitUntil("answer") { a.e3lanatAdapter.itemCount == 1 }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun emptyGroupToastPhotolessAdAndEmptyPrice() {
        val owner = register("0100000001")
        val me = signIn(register("0100000002"))
        val empty = group(owner, "فارغة", me)
        groupAds(empty, "فارغة")
        // A group with no ads answers with the no_e3lans toast.
        waitUntil("empty answer") { lastToast() == context.getString(R.string.no_e3lans) }

        // An ad with an empty image list must still load, showing 0 people.
        val id = api.addE3lan(text(owner.token), emptyList(), text("ساعة"), text("وصف"), text("100"), text(empty.toString())).blockingFirst().data.id
        val a = mazad(id)
        waitUntil("details of an ad with no photos") { a.label(R.id.tv_people_count) == "0" }
        // An empty price sets not_empty on the field, keeps the screen open and sends no offer to
        // the server.
        a.findViewById<View>(R.id.btn_make_3ard).performClick()
        assertEquals(context.getString(R.string.not_empty), a.findViewById<EditText>(R.id.et_price).error.toString())
        assertFalse(a.isFinishing)
        assertTrue(api.showElmozaidon(owner.token, id).blockingFirst().data.isEmpty())
    }

    @Test
    fun newGroupReportsMissingItemsInOrder() {
        val me = signIn(register("0100000001"))
        register("0100000002")
        val a = Robolectric.buildActivity(NewGroupActivity::class.java).setup().get()
        val users = a.findViewById<RecyclerView>(R.id.rv_users)
        waitUntil("users") { users.count() == 1 }
        val create = a.findViewById<View>(R.id.add_groub)
        val name = a.findViewById<EditText>(R.id.et_name)
        // Create checks name, then members, then image, and reports only the first one missing:
        // the name as a field error with no toast, the other two as toasts.
        create.performClick()
        assertEquals(context.getString(R.string.not_empty), name.error.toString())
        assertNull(lastToast())
        name.setText("أصدقاء")
        create.performClick()
        assertEquals(context.getString(R.string.choose_group_members), lastToast())
        users.row(0).performClick()
        create.performClick()
        assertEquals(context.getString(R.string.choose_group_image), lastToast())

        a.findViewById<View>(R.id.imb_group).performClick()
        assertTrue(shadowOf(a).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
        // A denied result for request code 111 shows image_prem_accept and starts no chooser.
        a.onRequestPermissionsResult(111, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(context.getString(R.string.image_prem_accept), lastToast())
        assertTrue(generateSequence { shadowOf(a).nextStartedActivityForResult }.none { it.intent.action == Intent.ACTION_CHOOSER })

        shadowOf(a.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        a.findViewById<View>(R.id.imb_group).performClick()
        pickImage(a)
        // expireSession returns the refusal message; create must then show it as a toast and not
        // go on to MainActivity.
        val refusal = expireSession(me)
        create.performClick()
        waitUntil("refusal") { lastToast() == refusal }
        assertTrue(generateSequence { nextStarted(a) }.none { it.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun newGroupTapsToggleMembersAndDropTheirAdminRole() {
        signIn(register("0100000001"))
        register("0100000002")
        register("0100000003")
        val a = Robolectric.buildActivity(NewGroupActivity::class.java).setup().get()
        val users = a.findViewById<RecyclerView>(R.id.rv_users)
        waitUntil("users") { users.count() == 2 }
        // usersAdapter.list holds the two users in row order.
        val (first, second) = a.usersAdapter.list.map { it.id }
        val strip = a.findViewById<RecyclerView>(R.id.rv_users_selected)
        fun states(row: Int) = listOf(R.id.civ_selected, R.id.btn_admin, R.id.ib_admin).map { users.row(row).findViewById<View>(it).visibility }

        // Row 1 gets selected only through its admin tap: it then shows civ_selected and ib_admin
        // and hides btn_admin, with usersSelected "first,second" and adminIds "second".
        users.row(0).performClick()
        users.row(1).findViewById<View>(R.id.btn_admin).performClick()
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), states(1))
        assertEquals("$first,$second" to "$second", a.usersSelectedAdapter.usersSelected to a.usersAdapter.adminIds)
        // Tapping an admin row drops both its selection and its admin role, leaving usersSelected
        // "first" and adminIds empty.
        users.row(1).performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), states(1))
        assertEquals("$first" to "", a.usersSelectedAdapter.usersSelected to a.usersAdapter.adminIds)
        // Untapping row 0 empties the strip; tapping it again selects it as a plain member, with
        // btn_admin shown.
        users.row(0).performClick()
        assertEquals(0, strip.count())
        users.row(0).performClick()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), states(0))
        assertEquals(1, strip.count())
        // Making an already selected user admin keeps the strip at one entry and adds the id to
        // adminIds.
        users.row(0).findViewById<View>(R.id.btn_admin).performClick()
        assertEquals(1, strip.count())
        assertEquals("$first" to "$first", a.usersSelectedAdapter.usersSelected to a.usersAdapter.adminIds)
        // Binding position 1, now unselected, into row 0's holder must clear all three markers, so
        // a reused holder keeps nothing from its former user.
        val holder = users.findViewHolderForAdapterPosition(0) as UsersAdapter.ViewHolder
        a.usersAdapter.onBindViewHolder(holder, 1)
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), listOf(holder.badge, holder.setAdmin, holder.isAdmin).map { it.visibility })
    }
}
