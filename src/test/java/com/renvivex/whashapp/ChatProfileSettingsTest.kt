/*
 * Robolectric tests of the chat, profile and settings screens, each against a server reset before
 * it. A test builds its accounts, messages, groups, ads and offers through the API, signs one
 * account in, starts a screen and waits on a labelled condition until the answer lands in the
 * views. It then checks what the screen shows, what intents it starts, which toasts appear, and
 * what the server or the local User store holds afterwards. The offline blocks repeat an action
 * with requests failing, to check that each screen reports the failure and can be used again.
 */
package com.renvivex.whashapp

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvivex.whashapp.activites.MazadDetailsActivity
import com.renvivex.whashapp.data.ApiCreater
import com.renvivex.whashapp.pojo.response.Content
import com.renvivex.whashapp.pojo.response.User
import com.renvivex.whashapp.ui.chat.adapters.UsersAdapter
import com.renvivex.whashapp.ui.chat.adapters.UsersListAdapter
import com.renvivex.whashapp.ui.profile.adapters.DealsAdapter
import com.renvivex.whashapp.ui.chat.ChatDetailsActivity
import com.renvivex.whashapp.ui.chat.MessagesActivity
import com.renvivex.whashapp.ui.main.MainActivity
import com.renvivex.whashapp.ui.profile.MyProfileActivity
import com.renvivex.whashapp.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatProfileSettingsTest {
    /**
     * Runs before every test, so each one starts from TestServer.fresh() and sees only the
     * accounts and data it creates itself.
     */
    @Before
    fun server() = TestServer.fresh()

    /**
     * A getter, so every use calls ApiCreater.getInstance() again instead of keeping an instance
     * taken when the test class was built.
     */
    private val api get() = ApiCreater.getInstance()

    /**
     * setup() takes the activity through create, start, resume and a visible window before it is
     * returned; a null intent lets Robolectric build a default one.
     */
    private fun <T : Activity> start(c: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(c, intent).setup().get()

    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)

    /**
     * Calls the API directly, bypassing every screen, and blocks for the first answer; the sender
     * goes by token and the receiver by id.
     */
    private fun send(from: Account, to: Account, msg: String) =
        api.sentMessage(text(from.token), text(to.id.toString()), text(msg)).blockingFirst()

    /**
     * A row counts as chosen when its img_check has a drawable; an empty ImageView is unchosen.
     * Both settings lists are read this way.
     */
    private fun checked(row: View) = row.findViewById<ImageView>(R.id.img_check).drawable != null

    @Test
    fun messagesOpenTheChatWithThatPerson() {
        // Only me goes through signIn; sami is registered and named so the lists below have a name
        // to show for the other side of the chat.
        val me = signIn(register("0100000001"))
        val sami = register("0100000002")
        named(sami, "سامي", "علي")
        send(sami, me, "مرحبا")
        val messages = start(MessagesActivity::class.java)
        val users = messages.rv(R.id.rv_user_list)
        val chats = messages.rv(R.id.rv_user_chat)
        // Both lists must hold exactly the one conversation with sami: the strip of users
        // (rv_user_list) and the chat rows (rv_user_chat).
        waitUntil("both lists") { users.count() == 1 && chats.count() == 1 }
        // The strip row only has to begin with the first name, so a shortened or longer label
        // still passes.
        assertTrue(users.row(0).texts().any { it.startsWith("سامي") })
        assertTrue(chats.row(0).texts().containsAll(listOf("سامي علي", "مرحبا")))

        // The strip's cv_group and the chat row are two ways into the same chat; the loop puts
        // both started intents through identical checks.
        users.row(0).findViewById<View>(R.id.cv_group).performClick()
        val fromStrip = nextStarted(messages)!!
        chats.row(0).performClick()
        val fromChats = nextStarted(messages)!!
        for (intent in listOf(fromStrip, fromChats)) {
            assertEquals(ChatDetailsActivity::class.java.name, intent.component!!.className)
            assertEquals(sami.id.toString(), intent.getStringExtra("receiver_id"))
            assertEquals(sami.phone, intent.getStringExtra("receiver_phone"))
            // Each recorded intent is started for real, so its extras alone must be enough for
            // ChatDetailsActivity to show the name and load the one message of history.
            val chat = start(ChatDetailsActivity::class.java, intent)
            assertEquals("سامي علي", chat.findViewById<TextView>(R.id.tv_name).text.toString())
            val list = chat.findViewById<ListView>(R.id.chat_list)
            waitUntil("history") { list.count == 1 }
            // The history row's tv_name shows the sender's phone, not the name that the chat's
            // title shows.
            assertEquals(sami.phone, list.adapter.getView(0, null, list).findViewById<TextView>(R.id.tv_name).text.toString())
        }
    }

    @Test
    fun chatSendsCallsAndOpensWhatsApp() {
        val me = signIn(register("0100000001"))
        val sami = register("0100000002")
        named(sami, "سامي", "علي")
        send(sami, me, "مرحبا")
        val messages = start(MessagesActivity::class.java)
        waitUntil("chats") { messages.rv(R.id.rv_user_chat).count() == 1 }
        messages.rv(R.id.rv_user_chat).row(0).performClick()
        val chat = start(ChatDetailsActivity::class.java, nextStarted(messages))
        val list = chat.findViewById<ListView>(R.id.chat_list)
        waitUntil("history") { list.count == 1 }
        assertEquals("مرحبا", (list.adapter.getItem(0) as Content).msg)

        chat.findViewById<EditText>(R.id.et_comment).setText("كيف حالك")
        val sendButton = chat.findViewById<View>(R.id.imb_send)
        // The message is added to the list at the click, before the server answers: the count goes
        // from 1 to 2 at once.
        sendButton.performClick()
        assertEquals(2, list.count)
        assertEquals("كيف حالك", (list.adapter.getItem(1) as Content).msg)
        // Send stays disabled until its answer arrives; the second send asserts the disabled state
        // right after its click, then waits for it to clear.
        waitUntil("send answered") { sendButton.isEnabled }
        chat.findViewById<EditText>(R.id.et_comment).setText("أين أنت")
        sendButton.performClick()
        assertFalse(sendButton.isEnabled)
        waitUntil("second send answered") { sendButton.isEnabled }
        // Read back with sami's token: three messages in send order, the first sent by sami and
        // the other two by me.
        val seen = api.showMessage(sami.token, me.id.toString()).blockingFirst().content
        assertEquals(listOf("مرحبا" to sami.id.toString(), "كيف حالك" to me.id.toString(), "أين أنت" to me.id.toString()), seen.map { it.msg to it.sender_id })
        chat.findViewById<EditText>(R.id.et_comment).setText("هل وصلت")
        // With requests failing, the failure toast must appear and the button must be enabled
        // again, so the text can be sent once the network is back.
        offline { sendButton.performClick(); waitUntil("failure told") { lastToast() == context.getString(R.string.request_failed) } }
        assertTrue(sendButton.isEnabled)

        // Robolectric knows no dialer by default, so a fake activity with an ACTION_DIAL filter
        // for tel data is registered for the call intent to resolve to.
        val dialer = ComponentName("dialer", "dialer.Dial")
        shadowOf(chat.packageManager).addActivityIfNotPresent(dialer)
        shadowOf(chat.packageManager).addIntentFilterForActivity(dialer,
            IntentFilter(Intent.ACTION_DIAL).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tel") })
        chat.findViewById<View>(R.id.img_call).performClick()
        val call = nextStarted(chat)!!
        assertEquals(Intent.ACTION_DIAL, call.action)
        // The dial intent carries the receiver's phone as a tel URI, so it is neither called nor
        // edited before the user sees it.
        assertEquals("tel:${sami.phone}", call.dataString)

        chat.findViewById<View>(R.id.img_whats).performClick()
        val whats = nextStarted(chat)!!
        // checkActivities is off here, so Robolectric records this intent although no app in
        // package com.whatsapp is installed.
        assertEquals("com.whatsapp", whats.`package`)
        assertEquals("https://api.whatsapp.com/send?phone=${sami.phone}", whats.dataString)
    }

    @Test
    fun chatEmptyMessageNoDialerNoWhatsApp() {
        val me = signIn(register("0100000001"))
        val sami = register("0100000002")
        // The chat is opened straight from an intent, without the messages list, with an empty
        // receiver_image and no history on the server.
        val intent = Intent(context, ChatDetailsActivity::class.java)
            .putExtra("receiver_id", sami.id.toString()).putExtra("receiver_name", "سامي")
            .putExtra("receiver_phone", sami.phone).putExtra("receiver_image", "")
        val chat = start(ChatDetailsActivity::class.java, intent)
        val list = chat.findViewById<ListView>(R.id.chat_list)
        // The list count is 0 both before and after an empty history arrives, so the wait is on
        // the view model's LiveData being set instead.
        waitUntil("empty history") { chat.chatViewModel.allMsgeMutableLiveData.value != null }
        // An empty text field sends nothing: no row is added and the button stays enabled.
        chat.findViewById<View>(R.id.imb_send).performClick()
        assertEquals(0, list.count)
        assertTrue(chat.findViewById<View>(R.id.imb_send).isEnabled)

        chat.findViewById<View>(R.id.img_call).performClick()
        // No dialer is registered in this test, so a call tap starts nothing.
        assertNull(nextStarted(chat))

        // checkActivities(true) makes Robolectric throw when an intent matches no activity; the
        // test then expects nothing started and the install toast instead.
        shadowOf(chat.application).checkActivities(true)
        chat.findViewById<View>(R.id.img_whats).performClick()
        assertNull(nextStarted(chat))
        assertEquals("Please install whatsapp app", lastToast())
        // The empty send reached the server as nothing: me's history with sami is still empty.
        assertTrue(api.showMessage(me.token, sami.id.toString()).blockingFirst().content.isEmpty())
    }

    @Test
    fun unreadBadgeClearsOnceTheChatIsOpened() {
        val me = signIn(register("0100000001"))
        val sami = register("0100000002")
        // Two unread messages from sami give the chat row a badge that reads 2.
        send(sami, me, "مرحبا")
        send(sami, me, "هل أنت هنا")
        val before = start(MessagesActivity::class.java)
        waitUntil("chats") { before.rv(R.id.rv_user_chat).count() == 1 }
        val badge = before.rv(R.id.rv_user_chat).row(0).findViewById<TextView>(R.id.tv_count)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("2", badge.text.toString())

        before.rv(R.id.rv_user_chat).row(0).performClick()
        // Opening the chat and loading its two messages is what clears the count, seen through a
        // new MessagesActivity built afterwards.
        val chat = start(ChatDetailsActivity::class.java, nextStarted(before))
        waitUntil("history") { chat.findViewById<ListView>(R.id.chat_list).count == 2 }
        val after = start(MessagesActivity::class.java)
        waitUntil("chats") { after.rv(R.id.rv_user_chat).count() == 1 }
        assertEquals(View.GONE, after.rv(R.id.rv_user_chat).row(0).findViewById<View>(R.id.tv_count).visibility)
    }

    @Test
    fun profileShowsListsAndStoresTheEditedProfile() {
        // owner owns the group and the ad; me joins the group, favourites the ad and offers 1200
        // on it, which gives each of me's three profile lists one row.
        val owner = named(register("0100000009"), "سامي", "علي")
        val me = signIn(register("0100000001"))
        val g = group(owner, "سيارات", me)
        val car = ad(owner, g, "سيارة", "1000")
        api.addE3lanFavorite(me.token, car.toString()).blockingFirst()
        api.makeOffer(text(me.token), car, 1200f).blockingFirst()
        // Storage permission is granted before the screen starts, so the image button in the edit
        // step is not held up by a permission prompt.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        val profile = start(MyProfileActivity::class.java)
        waitUntil("three lists") {
            profile.rv(R.id.rv_groups).count() == 1 && profile.rv(R.id.rv_fav).count() == 1 && profile.rv(R.id.rv_deals).count() == 1
        }
        assertTrue(profile.rv(R.id.rv_groups).row(0).texts().contains("سيارات"))
        assertTrue(profile.rv(R.id.rv_fav).row(0).texts().containsAll(listOf("سيارة", "سامي علي")))
        // The deal row shows the offer as a whole number, a space and the sar string: 1200f is
        // shown as "1200 " plus sar.
        assertTrue(profile.rv(R.id.rv_deals).row(0).texts().contains("1200 " + profile.getString(R.string.sar)))

        profile.findViewById<View>(R.id.img_edit).performClick()
        profile.findViewById<View>(R.id.btn_add_img).performClick()
        pickImage(profile)
        profile.findViewById<EditText>(R.id.et_name).setText("أحمد محمود علي")
        profile.findViewById<EditText>(R.id.et_phone).setText("0100000077")
        profile.findViewById<View>(R.id.btn_update).performClick()
        waitUntil("update answered") { lastToast() == profile.getString(R.string.update_succ) }

        // Read with owner's token; single() requires the answer to hold just one user, and that
        // user must carry the edited fields.
        val stored = api.showUsers(owner.token).blockingFirst().data.single()
        // The name is split at its first space: "أحمد محمود علي" stores first_name "أحمد" and
        // last_name "محمود علي".
        assertEquals(listOf("أحمد", "محمود علي", "0100000077"), listOf(stored.first_name, stored.last_name, stored.phone))
        // The picked image is stored under a .png name; without a picked image the stored name
        // ends in .jpg, as the next edit test checks.
        assertTrue(stored.image.endsWith(".png"))
        // A successful update also stores the new phone in the local User store and hides the
        // update button again.
        assertEquals("0100000077", User(context).getphone())
        assertEquals(View.GONE, profile.findViewById<View>(R.id.btn_update).visibility)
    }

    @Test
    fun emptyProfileListsHideTheirSectionWithTheirOwnToast() {
        val owner = register("0100000009")
        val bidder = signIn(register("0100000001"))
        val g = group(owner, "سيارات", bidder)
        // bidder has a deal on owner's ad but no favourite, so only the favourites list should
        // come back empty.
        api.makeOffer(text(bidder.token), ad(owner, g, "سيارة"), 150f).blockingFirst()
        val withDeal = start(MyProfileActivity::class.java)
        waitUntil("deals") { withDeal.rv(R.id.rv_deals).count() == 1 }
        // rv_fav turning GONE marks the favourites answer; its heading tv_b hides with it, the
        // deals heading tv_a stays visible, and only the no_favorite toast has been shown.
        waitUntil("favourites answer") { withDeal.findViewById<View>(R.id.rv_fav).visibility == View.GONE }
        assertEquals(View.GONE, withDeal.findViewById<View>(R.id.tv_b).visibility)
        assertEquals(View.VISIBLE, withDeal.findViewById<View>(R.id.tv_a).visibility)
        assertTrue(ShadowToast.showedToast(context.getString(R.string.no_favorite)))
        assertFalse(ShadowToast.showedToast(context.getString(R.string.no_deals)))

        // A fresh account with no group, favourite or deal hides all three headings. Toasts are
        // not reset, so no_favorite from the first screen proves nothing here and only no_group
        // and no_deals are checked.
        signIn(register("0100000002"))
        val empty = start(MyProfileActivity::class.java)
        waitUntil("all hidden") { listOf(R.id.tv_g, R.id.tv_b, R.id.tv_a).all { empty.findViewById<View>(it).visibility == View.GONE } }
        assertTrue(ShadowToast.showedToast(context.getString(R.string.no_group)))
        assertTrue(ShadowToast.showedToast(context.getString(R.string.no_deals)))
    }

    @Test
    fun profileEditFlagsMissingFieldsAndKeepsThePictureWithoutANewOne() {
        val me = signIn(register("0100000001"))
        named(me, "سامي", "علي")
        val profile = start(MyProfileActivity::class.java)
        profile.findViewById<View>(R.id.img_edit).performClick()
        val name = profile.findViewById<EditText>(R.id.et_name)
        val phone = profile.findViewById<EditText>(R.id.et_phone)
        // Update with the fields as edit mode leaves them sets its own error on each field; both
        // errors show from one click.
        profile.findViewById<View>(R.id.btn_update).performClick()
        assertEquals(profile.getString(R.string.enter_name), name.error?.toString())
        assertEquals(profile.getString(R.string.enter_phone), phone.error?.toString())

        name.setText("سامي")
        phone.setText("0100000001")
        profile.findViewById<View>(R.id.btn_update).performClick()
        waitUntil("update answered") { lastToast() == profile.getString(R.string.update_succ) }
        // Read through a third account, and the record is picked out by me's id, so the check does
        // not depend on how many users the answer lists.
        val stored = api.showUsers(register("0100000003").token).blockingFirst().data.first { it.id == me.id }
        assertEquals("سامي", stored.first_name)
        // No image was picked, so the stored picture name still ends in .jpg and not the .png that
        // a picked image gets.
        assertTrue(stored.image.endsWith(".jpg"))

        name.setText("سامي علي")
        // A failed update shows request_failed, closes the loading dialog and leaves first_name on
        // the server as "سامي".
        offline { profile.findViewById<View>(R.id.btn_update).performClick(); waitUntil("failure told") { lastToast() == profile.getString(R.string.request_failed) } }
        assertFalse(dialogShowing())
        assertEquals("سامي", api.showUsers(register("0100000004").token).blockingFirst().data.first { it.id == me.id }.first_name)
    }

    @Test
    fun messagesThatFailToLoadSaySo() {
        signIn(register("0100000001"))
        // The screen is started inside offline, so its first load fails and must still end in the
        // failure toast.
        offline {
            start(MessagesActivity::class.java)
            waitUntil("failure told") { lastToast() == context.getString(R.string.request_failed) }
        }
    }

    @Test
    fun reusedUserAndDealRowsShowOnlyTheirOwnNameImageAndBadge() {
        // reused(0, 1) binds row 1 into the view that row 0 was bound into, so whatever row 1
        // lacks must be reset rather than kept from row 0: here an empty name and the shape_group
        // drawable.
        val users = UsersAdapter(context).apply { setData(items("""[{"id":1,"first_name":"سامي","last_name":"علي","image":"users/a.png"},{"id":2,"first_name":""}]""")) }.reused(0, 1)
        assertEquals("", users.findViewById<TextView>(R.id.tv).text.toString())
        assertEquals(R.drawable.shape_group, users.findViewById<ImageView>(R.id.cv_group).fromRes())

        // A count of "0" hides the badge, and a missing receiver_image falls back to
        // ic_account_circle_black_24dp instead of keeping row 0's picture.
        val chats = UsersListAdapter(context).apply { setData(items("""[{"msg":"مرحبا","count":"2","receiver_image":"users/a.png"},{"msg":"أهلا","count":"0"}]""")) }.reused(0, 1)
        assertEquals(View.GONE, chats.findViewById<View>(R.id.tv_count).visibility)
        assertEquals(R.drawable.ic_account_circle_black_24dp, chats.findViewById<ImageView>(R.id.civ_user_img).fromRes())

        // The second deal has no user_image, so the reused row must show the default account icon.
        val deals = DealsAdapter(context).apply { setData(items("""[{"title":"سيارة","price":"10","created_at":"2026-12-01 10:00:00","user_image":"a.png"},
            {"title":"دراجة","price":"20","created_at":"2026-12-01 10:00:00"}]""")) }.reused(0, 1)
        assertEquals(R.drawable.ic_account_circle_black_24dp, deals.findViewById<ImageView>(R.id.userImage).fromRes())
    }

    @Test
    fun settingsRestoreChoicesAndSaveNewOnes() {
        signIn(register("0100000001"))
        // Stored values are 1-based and rows 0-based: duration 3 checks row 2 and percentage 2
        // checks row 1; save is on and who-sees off.
        User(context).apply { setDuration(3); setPercentage(2); setSaved(true); setWhoSee(false) }
        val settings = start(SettingsActivity::class.java)
        val durations = settings.rv(R.id.rv_durations)
        val percents = settings.rv(R.id.rv_settings)
        waitUntil("both lists") { durations.count() == 4 && percents.count() == 4 }
        assertEquals(listOf(false, false, true, false), (0..3).map { checked(durations.row(it)) })
        assertEquals(listOf(false, true, false, false), (0..3).map { checked(percents.row(it)) })
        assertTrue(durations.row(2).texts().contains("أسبوع"))
        val save = settings.findViewById<Switch>(R.id.sw_save)
        // The who-sees switch sits inside the include_settings layout and is found through it,
        // because its id sw is generic.
        val who = settings.findViewById<View>(R.id.include_settings).findViewById<Switch>(R.id.sw)
        assertTrue(save.isChecked)
        assertFalse(who.isChecked)

        // A tap on a row's img_check moves the single check to that row and clears the one that
        // held it.
        durations.row(3).findViewById<View>(R.id.img_check).performClick()
        percents.row(0).findViewById<View>(R.id.img_check).performClick()
        assertEquals(listOf(false, false, false, true), (0..3).map { checked(durations.row(it)) })
        assertEquals(listOf(true, false, false, false), (0..3).map { checked(percents.row(it)) })
        // notifyDataSetChanged rebinds every row, which shows that the choice is held by the
        // adapter and not only by the row views.
        durations.adapter!!.notifyDataSetChanged()
        percents.adapter!!.notifyDataSetChanged()
        assertEquals(listOf(false, false, false, true), (0..3).map { checked(durations.row(it)) })
        assertEquals(listOf(true, false, false, false), (0..3).map { checked(percents.row(it)) })
        save.isChecked = false
        who.isChecked = true
        // Done saves and then starts MainActivity; by then the loading dialog must be closed.
        settings.findViewById<View>(R.id.ibtn_done).performClick()
        var next: Intent? = null
        waitUntil("MainActivity") { next = nextStarted(settings); next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertFalse(dialogShowing())
        val answer = settings.settingsViewModel.saveSettingsMutableLiveData.value!!.data
        // Duration row 3 is sent as "4" and percentage row 0 as "1"; who-sees on is sent as "all"
        // and save off comes back as 0.0.
        assertEquals(listOf("4", "1", "all"), listOf(answer.mazad_time, answer.present_offer, answer.who_seen))
        assertEquals(0.0, answer.save)
        // The same choices are stored locally as 4 and 1, save off and who-sees on.
        User(context).apply { assertEquals(listOf(4, 1), listOf(getDuration(), getPercentage())); assertFalse(getSaved()); assertTrue(getWhoSee()) }
    }

    @Test
    fun settingsDefaultsAndTheOtherSwitchValues() {
        signIn(register("0100000001"))
        val settings = start(SettingsActivity::class.java)
        val durations = settings.rv(R.id.rv_durations)
        val percents = settings.rv(R.id.rv_settings)
        waitUntil("both lists") { durations.count() == 4 && percents.count() == 4 }
        // With nothing stored, row 0 of each list is checked, save starts off and who-sees starts
        // on.
        assertTrue(checked(durations.row(0)) && checked(percents.row(0)))
        val save = settings.findViewById<Switch>(R.id.sw_save)
        val who = settings.findViewById<View>(R.id.include_settings).findViewById<Switch>(R.id.sw)
        assertFalse(save.isChecked)
        assertTrue(who.isChecked)

        save.isChecked = true
        who.isChecked = false
        settings.findViewById<View>(R.id.ibtn_done).performClick()
        waitUntil("answer") { settings.settingsViewModel.saveSettingsMutableLiveData.value != null }
        val answer = settings.settingsViewModel.saveSettingsMutableLiveData.value!!.data
        // Untouched rows 0 send "1" each, who-sees off is sent as "none" and save on comes back as
        // 1.0; both switches are also stored in User.
        assertEquals(listOf("1", "1", "none"), listOf(answer.mazad_time, answer.present_offer, answer.who_seen))
        assertEquals(1.0, answer.save)
        assertTrue(User(context).getSaved())
        assertFalse(User(context).getWhoSee())
    }

    @Test
    fun auctionDetailsShowsItsLayout() {
        // Started with no extras; only the content root's class and its empty child list are
        // compared with a fresh inflation of activity_mazad_details.
        val activity = start(MazadDetailsActivity::class.java)
        val shown = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val layout = activity.layoutInflater.inflate(R.layout.activity_mazad_details, null)
        assertNotNull(shown)
        assertEquals(layout.javaClass, shown.javaClass)
        assertEquals(0, (shown as FrameLayout).childCount)
    }
}
