package com.renvivex.whashapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.renvivex.whashapp.data.ApiCreater
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvivex.whashapp.pojo.response.User
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The server stand-in, started once on a free port before the app's ApiCreater is first used. */
object TestServer {
    val root: String by lazy {
        val port = StubServer.start(0)
        val root = "http://127.0.0.1:$port/"
        System.setProperty("whashapp.server", root)
        root
    }

    fun fresh() {
        root
        StubServer.reset()
        // Android starts the manifest's providers (Picasso's) with the app; Robolectric on first use.
        context.contentResolver.acquireContentProviderClient("com.renvivex.whashapp.com.squareup.picasso")!!.close()
    }
}

/** The server forgets every account, as when a's session has expired; returns its refusal of a's token. */
fun expireSession(a: Account): String {
    StubServer.reset()
    return ApiCreater.getInstance().myGroups(a.token).blockingFirst().message
}

val context: Context get() = RuntimeEnvironment.getApplication()

/** Runs block with the server stand-in down, so that every request fails; then starts it again. */
fun offline(block: () -> Unit) {
    val port = StubServer.start(0)
    StubServer.stop()
    try { block() } finally { StubServer.start(port) }
}

fun dialogShowing(): Boolean = ShadowDialog.getLatestDialog()?.isShowing == true

/** Items as the server's JSON gives them, e.g. items<Trend>("""[{"title":"a"}]"""). */
inline fun <reified T> items(json: String): ArrayList<T> =
    Gson().fromJson(json, TypeToken.getParameterized(ArrayList::class.java, T::class.java).type)

fun ImageView.fromRes(): Int? = drawable?.let { shadowOf(it).createdFromResId }

/** Runs the main looper until the answers posted by RxAndroid make cond true. */
fun waitUntil(what: String = "condition", cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        Thread.sleep(10)
    }
    fail("timed out waiting for $what")
}

fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun text(s: String): RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), s)

fun png(name: String = "image"): MultipartBody.Part =
    MultipartBody.Part.createFormData(name, "a.png", RequestBody.create(MediaType.parse("image/*"), byteArrayOf(1, 2, 3)))

/** A user registered through the app's own ApiCreater. */
data class Account(val id: Int, val token: String, val phone: String)

fun register(phone: String, address: String = "مصر"): Account {
    val d = ApiCreater.getInstance().signUp(address, phone, "push").blockingFirst().data
    return Account(d.id, d.remember_token, d.phone)
}

/** Stores the account as the signed-in user, as SignUpActivity does. */
fun signIn(a: Account, address: String = "مصر"): Account {
    User(context).setUserData(a.id, address, a.phone, "push", a.token)
    return a
}

/** A group made by owner with members who accept their invitations; returns its id. */
fun group(owner: Account, name: String, vararg members: Account): Int {
    val api = ApiCreater.getInstance()
    val users = members.joinToString(",") { it.id.toString() }
    api.addGroup(text(owner.token), text(name), png(), text(users), text("")).blockingFirst()
    val id = api.myGroups(owner.token).blockingFirst().data.first { it.name == name }.id
    for (m in members) api.acceptGroupRequest(m.token, owner.id.toString(), id.toString()).blockingFirst()
    return id
}

/** An ad with one photo posted through ApiCreater; returns its id. */
fun ad(owner: Account, groupId: Int, title: String, price: String = "100"): Int =
    ApiCreater.getInstance().addE3lan(
        text(owner.token), listOf(png("image[]")), text(title), text("وصف $title"), text(price), text(groupId.toString())
    ).blockingFirst().data.id

/** Sets the user's profile name through update_profile. */
fun named(a: Account, first: String, last: String = ""): Account {
    ApiCreater.getInstance().updateProfile(text(a.token), text(first), text(last), text(""), text(""), text(""), text(""), png()).blockingFirst()
    return a
}

/**
 * Answers the picker the activity started as a gallery does: a content Uri, with the path of a new
 * PNG file, whose DATA column (or the given other column) is that file's path; returns the file.
 */
fun pickImage(a: Activity, column: String = MediaStore.Images.ImageColumns.DATA): File {
    val file = File.createTempFile("pick", ".png").apply { deleteOnExit() }
    ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file)
    val uri = Uri.parse("content://gallery.example${file.path}")
    val resolver = shadowOf(context.contentResolver)
    resolver.registerInputStreamSupplier(uri) { file.inputStream() }
    resolver.setCursor(uri, RoboCursor().apply {
        setColumnNames(listOf(column))
        setResults(arrayOf(arrayOf<Any>(file.path)))
    })
    val pick = shadowOf(a).nextStartedActivityForResult
    shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
    return file
}

fun RecyclerView.count(): Int = adapter?.itemCount ?: 0

/** Lays a RecyclerView out so its rows are bound and can be clicked. */
fun RecyclerView.row(i: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** Binds the positions in turn into one holder, as a list does when it reuses a row; returns the row. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.Adapter<*>.reused(vararg positions: Int): View {
    val adapter = this as RecyclerView.Adapter<RecyclerView.ViewHolder>
    val holder = adapter.onCreateViewHolder(FrameLayout(ContextThemeWrapper(context, R.style.AppTheme)), 0)
    for (p in positions) adapter.onBindViewHolder(holder, p)
    return holder.itemView
}

fun View.texts(): List<String> {
    val out = ArrayList<String>()
    if (this is android.widget.TextView) out.add(text.toString())
    if (this is ViewGroup) for (i in 0 until childCount) out.addAll(getChildAt(i).texts())
    return out
}
