// Stand-in for the app's REST backend, state side: users, tokens, groups and invitations, ads with
// their photos, offers (bids), favourites, messages, notifications and settings, all kept in memory
// for the life of the process. Every endpoint of the app's data/Services.kt is here with its path,
// method and parameter names; each answer is computed from this state and the request, shaped like
// the app's pojo/response classes (same field names), with error 0 and a message on success and
// error 1 with a message for an unknown token or a missing or invalid field.
package stubserver

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.sqrt

/** Thrown by an endpoint; answered as {"error":1,"message":...}. */
class ApiError(message: String) : RuntimeException(message)

class StoredFile(val bytes: ByteArray, val contentType: String)

/** A JSON object as Gson writes it. */
typealias Json = Map<String, Any?>

class Backend {
    private class User(val id: Int, var phone: String, val token: String, val createdAt: String) {
        var address = ""
        var firebaseToken = ""
        var updatedAt = createdAt
        var firstName = ""
        var lastName = ""
        var email = ""
        var password = ""
        var image = "" // file name under uploads/users/
        var latitude: Double? = null // last position sent with near_mazads / make_search
        var longitude: Double? = null
        var whoSeen = "all"
        var mazadTime = 1 // id in MAZAD_TIMES
        var percentOffer = 1 // id in PERCENT_RANGES
        var save = 0
        var notifications = true
        var settingsUpdatedAt = createdAt
        var notificationsSeenSeq = 0L // events up to this one were shown by show_notifications
        val fullName get() = "$firstName $lastName".trim()
    }

    private class Group(val id: Int, val name: String, val image: String, val ownerId: Int, val createdAt: String)
    private class Member(val groupId: Int, val userId: Int, var admin: Boolean, var seenSeq: Long)
    private class Invitation(
        val id: Int, val groupId: Int, val inviteeId: Int, val inviterId: Int, val asAdmin: Boolean,
        val seq: Long, val createdAt: String
    ) {
        var status = "pending" // pending, accepted, refused
    }

    private class Ad(
        val id: Int, val ownerId: Int, val groupId: Int, val title: String, val description: String,
        val price: Double, val images: List<String>, val createdAt: String, val seq: Long,
        val latitude: Double?, val longitude: Double?, val endsAt: Long
    )

    private class Offer(val id: Int, val adId: Int, val userId: Int, val price: Double, val createdAt: String, val seq: Long)
    private class Favorite(val id: Int, val userId: Int, val adId: Int, val createdAt: String)
    private class Message(
        val id: Int, val senderId: Int, val receiverId: Int, val text: String, val createdAt: String, val seq: Long
    ) {
        var read = false
    }

    private class MazadTime(val id: Int, val name: String, val days: Int)
    private class PercentRange(val id: Int, val from: Int, val to: Int)

    private val MAZAD_TIMES = listOf(
        MazadTime(1, "يوم واحد", 1), MazadTime(2, "ثلاثة أيام", 3),
        MazadTime(3, "أسبوع", 7), MazadTime(4, "أسبوعان", 14)
    )
    private val PERCENT_RANGES = listOf(
        PercentRange(1, 0, 5), PercentRange(2, 5, 10), PercentRange(3, 10, 20), PercentRange(4, 20, 50)
    )

    private val users = LinkedHashMap<Int, User>()
    private val groups = LinkedHashMap<Int, Group>()
    private val members = ArrayList<Member>()
    private val invitations = ArrayList<Invitation>()
    private val ads = LinkedHashMap<Int, Ad>()
    private val offers = ArrayList<Offer>()
    private val favorites = ArrayList<Favorite>()
    private val messages = ArrayList<Message>()
    private val files = HashMap<String, StoredFile>()
    private val lastIds = HashMap<String, Int>()
    private var seq = 0L // orders events (invitations, ads, offers, messages)

    @Synchronized
    fun reset() {
        users.clear(); groups.clear(); members.clear(); invitations.clear(); ads.clear()
        offers.clear(); favorites.clear(); messages.clear(); files.clear(); lastIds.clear(); seq = 0
    }

    /** An uploaded file by its path below uploads/, e.g. "users/u1_2.png". */
    @Synchronized
    fun file(path: String): StoredFile? = files[path]

    // ---------------------------------------------------------------- routing

    private val routes: Map<String, (Request) -> Json> = mapOf(
        "POST Registration" to { r -> registration(r) },
        "GET show_users" to { r -> showUsers(r) },
        "POST update_profile" to { r -> updateProfile(r) },
        "POST add_member_group" to { r -> addGroup(r) },
        "GET add_member_group" to { r -> addMemberGroup(r) },
        "GET all_my_groups" to { r -> myGroups(r) },
        "GET my_deals" to { r -> myDeals(r) },
        "POST add_e3lan_favorite" to { r -> addFavorite(r) },
        "GET my_favorite" to { r -> myFavorite(r) },
        "GET show_UsersHasMessage" to { r -> lastMessages(r) },
        "GET showmessage" to { r -> showMessage(r) },
        "POST sentmessage" to { r -> sentMessage(r) },
        "GET show_notifications" to { r -> showNotifications(r) },
        "GET accept_groupRequest" to { r -> settleInvitation(r, accept = true) },
        "GET refused_groupRequest" to { r -> settleInvitation(r, accept = false) },
        "GET near_mazads" to { r -> nearMazads(r) },
        "GET get_trend" to { r -> trend(r) },
        "GET show_Elmozaidon" to { r -> showBidders(r) },
        "GET setting_items" to { r -> settingItems(r) },
        "POST make_settings" to { r -> makeSettings(r) },
        "GET turn_Notifications" to { r -> turnNotifications(r) },
        "POST make_offer" to { r -> makeOffer(r) },
        "GET show_me3lanDetails" to { r -> adDetails(r) },
        "GET show_groupE3lans" to { r -> groupAds(r) },
        "GET Notification_count" to { r -> notificationCount(r) },
        "POST add_e3lan" to { r -> addAd(r) },
        "POST make_search" to { r -> makeSearch(r) }
    )

    fun hasEndpoint(name: String, method: String? = null): Boolean =
        if (method == null) routes.keys.any { it.substringAfter(' ') == name }
        else routes.containsKey("$method $name")

    @Synchronized
    fun call(name: String, method: String, request: Request): Json {
        val handler = routes["$method $name"] ?: throw ApiError("unknown endpoint")
        return try {
            handler(request)
        } catch (e: ApiError) {
            mapOf("error" to 1, "message" to (e.message ?: "خطأ"))
        }
    }

    // ---------------------------------------------------------------- users

    /** POST Registration (form: address, phone, firebase_token): finds or makes the user by phone. */
    private fun registration(r: Request): Json {
        val phone = normalizePhone(required(r, "phone"))
        val address = r.param("address")?.trim() ?: ""
        val firebaseToken = r.param("firebase_token")?.trim() ?: ""
        var user = users.values.firstOrNull { it.phone == phone }
        val isNew = user == null
        if (user == null) {
            user = User(nextId("user"), phone, newToken(), now())
            users[user.id] = user
        }
        if (address.isNotEmpty()) user.address = address
        if (firebaseToken.isNotEmpty()) user.firebaseToken = firebaseToken
        user.updatedAt = now()
        return ok(
            if (isNew) "تم التسجيل بنجاح" else "تم تسجيل الدخول بنجاح",
            "data" to mapOf(
                "address" to user.address, "created_at" to user.createdAt, "firebase_token" to user.firebaseToken,
                "id" to user.id, "phone" to user.phone, "remember_token" to user.token, "updated_at" to user.updatedAt
            )
        )
    }

    /** GET show_users (token): every other user. */
    private fun showUsers(r: Request): Json {
        val me = auth(r)
        val list = users.values.filter { it.id != me.id }.map {
            mapOf(
                "email" to it.email, "first_name" to it.firstName, "id" to it.id,
                "image" to rootImage(it), "last_name" to it.lastName, "phone" to it.phone
            )
        }
        return ok("قائمة المستخدمين", "data" to list)
    }

    /**
     * POST update_profile (multipart: token, first_name, last_name, email, address, phone, password,
     * file part image). Empty address or phone keep the stored ones.
     */
    private fun updateProfile(r: Request): Json {
        val me = auth(r)
        val firstName = required(r, "first_name").trim()
        val phone = r.param("phone")?.trim()?.takeIf { it.isNotEmpty() }?.let { normalizePhone(it) }
        if (phone != null && users.values.any { it.phone == phone && it.id != me.id })
            throw ApiError("رقم الهاتف مستخدم بالفعل")
        val image = r.files("image").firstOrNull()
        me.firstName = firstName
        r.param("last_name")?.let { me.lastName = it.trim() }
        r.param("email")?.let { me.email = it.trim() }
        r.param("password")?.let { me.password = it }
        r.param("address")?.trim()?.takeIf { it.isNotEmpty() }?.let { me.address = it }
        if (phone != null) me.phone = phone
        if (image != null) me.image = store("users/", "u${me.id}", image)
        me.updatedAt = now()
        return ok(
            "تم تحديث الملف الشخصي",
            "data" to mapOf(
                "address" to me.address, "email" to me.email, "first_name" to me.firstName, "image" to me.image,
                "last_name" to me.lastName, "password" to me.password, "phone" to me.phone
            )
        )
    }

    // ---------------------------------------------------------------- groups

    /** POST add_member_group (multipart: token, name, file part image, users "3,7", admins "3"). */
    private fun addGroup(r: Request): Json {
        val me = auth(r)
        val name = required(r, "name").trim()
        val image = r.files("image").firstOrNull() ?: throw ApiError("الحقل مطلوب: image")
        val invited = idList(r.param("users") ?: "", "users")
        val admins = idList(r.param("admins") ?: "", "admins")
        (invited + admins).forEach { if (!users.containsKey(it)) throw ApiError("مستخدم غير موجود: $it") }
        val id = nextId("group")
        val group = Group(id, name, store("", "g$id", image), me.id, now())
        groups[id] = group
        members.add(Member(id, me.id, admin = true, seenSeq = seq))
        val count = invite(group, me, (invited + admins).distinct(), admins.toSet())
        return ok("تم إنشاء المجموعة ودعوة $count عضو", "group_id" to id)
    }

    /** GET add_member_group (token, users, group_id): an admin invites more users. */
    private fun addMemberGroup(r: Request): Json {
        val me = auth(r)
        val group = groupParam(r)
        val invited = idList(required(r, "users"), "users")
        if (invited.isEmpty()) throw ApiError("الحقل مطلوب: users")
        invited.forEach { if (!users.containsKey(it)) throw ApiError("مستخدم غير موجود: $it") }
        if (memberOf(group.id, me.id)?.admin != true) throw ApiError("فقط مشرف المجموعة يمكنه إضافة أعضاء")
        val count = invite(group, me, invited, emptySet())
        return ok("تمت دعوة $count عضو")
    }

    /** Opens an invitation for each user that is neither a member nor already invited. */
    private fun invite(group: Group, inviter: User, userIds: List<Int>, admins: Set<Int>): Int {
        var count = 0
        for (uid in userIds.distinct()) {
            if (memberOf(group.id, uid) != null) continue
            if (invitations.any { it.groupId == group.id && it.inviteeId == uid && it.status == "pending" }) continue
            invitations.add(Invitation(nextId("invitation"), group.id, uid, inviter.id, uid in admins, ++seq, now()))
            count++
        }
        return count
    }

    /**
     * GET accept_groupRequest / refused_groupRequest (token, user_id, group_id). Settles the token
     * user's own pending invitation to group_id; failing that, an admin of the group settles the
     * pending invitation of user_id.
     */
    private fun settleInvitation(r: Request, accept: Boolean): Json {
        val me = auth(r)
        val userId = intParam(r, "user_id")
        val group = groupParam(r)
        val pending = invitations.filter { it.groupId == group.id && it.status == "pending" }
        val invitation = pending.firstOrNull { it.inviteeId == me.id }
            ?: pending.firstOrNull { it.inviteeId == userId && memberOf(group.id, me.id)?.admin == true }
            ?: throw ApiError("لا توجد دعوة معلقة لهذه المجموعة")
        if (accept) {
            invitation.status = "accepted"
            members.add(Member(group.id, invitation.inviteeId, invitation.asAdmin, seenSeq = 0))
            return ok("تم قبول الدعوة والانضمام إلى ${group.name}")
        }
        invitation.status = "refused"
        return ok("تم رفض الدعوة")
    }

    /** GET all_my_groups (token): the user's groups with the count of ads by others not yet seen. */
    private fun myGroups(r: Request): Json {
        val me = auth(r)
        val list = groupsOf(me).map { g ->
            mapOf(
                "created_at" to g.createdAt, "id" to g.id, "image" to g.image, "name" to g.name,
                "notify_count" to unseenAds(g, me)
            )
        }
        return ok("مجموعاتي", "data" to list)
    }

    /** GET show_groupE3lans (token, group_id): the group's ads, newest first; marks them seen. */
    private fun groupAds(r: Request): Json {
        val me = auth(r)
        val group = groupParam(r)
        val membership = memberOf(group.id, me.id) ?: throw ApiError("لست عضوا في هذه المجموعة")
        val list = ads.values.filter { it.groupId == group.id }.sortedByDescending { it.seq }.map { ad ->
            adRow(ad, idAsString = true) + mapOf("user_phone" to owner(ad).phone, "wonner" to winner(ad))
        }
        membership.seenSeq = seq
        return ok("إعلانات ${group.name}", "data" to list)
    }

    // ---------------------------------------------------------------- ads and offers

    /**
     * POST add_e3lan (multipart: token, one file part image[] per photo, title, description, price,
     * group_id). The ad keeps the owner's last known position and ends after the owner's chosen
     * auction duration.
     */
    private fun addAd(r: Request): Json {
        val me = auth(r)
        val title = required(r, "title").trim()
        val description = required(r, "description").trim()
        val price = number(required(r, "price"), "price")
        if (price < 0) throw ApiError("قيمة غير صالحة: price")
        val group = groupParam(r)
        if (memberOf(group.id, me.id) == null) throw ApiError("لست عضوا في هذه المجموعة")
        val photos = r.files("image[]") + r.files("image")
        val id = nextId("ad")
        val images = photos.map { store("e3lan/", "e$id", it) }
        val days = (MAZAD_TIMES.firstOrNull { it.id == me.mazadTime } ?: MAZAD_TIMES[0]).days
        val created = now()
        ads[id] = Ad(
            id, me.id, group.id, title, description, price, images, created, ++seq,
            me.latitude, me.longitude, System.currentTimeMillis() + days * 86_400_000L
        )
        return ok(
            "تم إضافة الإعلان",
            "data" to mapOf(
                "address" to me.address, "created_at" to created, "firebase_token" to "", "id" to id,
                "phone" to me.phone, "remember_token" to "", "updated_at" to created
            )
        )
    }

    /** POST make_offer (multipart: user_token, e3lan_id, price): a bid above the current highest. */
    private fun makeOffer(r: Request): Json {
        val me = auth(r, "user_token")
        val ad = visibleAd(r, me)
        val price = number(required(r, "price"), "price")
        if (price <= 0) throw ApiError("قيمة غير صالحة: price")
        if (System.currentTimeMillis() > ad.endsAt) throw ApiError("انتهى المزاد")
        val top = highest(ad)
        if (top != null && price <= top.price) throw ApiError("يجب أن يكون العرض أعلى من ${fmt(top.price)}")
        offers.add(Offer(nextId("offer"), ad.id, me.id, price, now(), ++seq))
        return ok("تم تقديم العرض")
    }

    /** GET show_me3lanDetails (token, e3lan_id): the ad, its photos, and its bids as comments. */
    private fun adDetails(r: Request): Json {
        val me = auth(r)
        val ad = visibleAd(r, me)
        val o = owner(ad)
        val data = mapOf(
            "address" to o.address, "created_at" to ad.createdAt, "description" to ad.description, "discount" to "",
            "first_name" to o.firstName, "id" to ad.id, "last_price" to lastPrice(ad),
            "people_count" to bidders(ad).size.toString(), "people_image" to peopleImages(ad), "phone" to o.phone,
            "price" to fmt(ad.price), "title" to ad.title, "user_image" to o.image, "wonner" to winner(ad)
        )
        val comments = offersOn(ad).map { offer ->
            val u = users.getValue(offer.userId)
            mapOf(
                "id" to u.id, "comment" to "عرض بقيمة ${fmt(offer.price)}", "created_at" to offer.createdAt,
                "first_name" to u.firstName, "user_address" to u.address, "user_image" to rootImage(u),
                "user_phone" to u.phone
            )
        }
        return ok(
            "تفاصيل الإعلان", "comments" to comments, "data" to listOf(data),
            "images" to ad.images.map { mapOf("image" to it) }
        )
    }

    /** GET show_Elmozaidon (token, e3lan_id): one row per bidder with the bidder's highest offer. */
    private fun showBidders(r: Request): Json {
        val me = auth(r)
        val ad = visibleAd(r, me)
        val list = offersOn(ad).groupBy { it.userId }.values
            .map { bids -> bids.maxByOrNull { it.price }!! }
            .sortedByDescending { it.price }
            .map { best ->
                val u = users.getValue(best.userId)
                mapOf(
                    "created_at" to best.createdAt, "first_name" to u.firstName, "id" to u.id,
                    "price" to fmt(best.price), "user_image" to u.image
                )
            }
        return ok("المزايدون", "data" to list)
    }

    /** GET near_mazads (token, latitude, longitude): ads in the user's groups, nearest first. */
    private fun nearMazads(r: Request): Json {
        val me = auth(r)
        val lat = number(required(r, "latitude"), "latitude")
        val lng = number(required(r, "longitude"), "longitude")
        me.latitude = lat
        me.longitude = lng
        val list = visibleAds(me)
            .map { it to distanceKm(it, lat, lng) }
            .sortedWith(compareBy<Pair<Ad, Double?>>({ it.second == null }, { it.second ?: 0.0 }, { -it.first.seq }))
            .map { (ad, d) -> adRow(ad, idAsString = true) + mapOf("distance" to (d?.let { km(it) } ?: "")) }
        return ok("الإعلانات القريبة", "data" to list, "my_groups" to groupsOf(me).map { it.name })
    }

    /** GET get_trend (token): ads in the user's groups, most bidders first. */
    private fun trend(r: Request): Json {
        val me = auth(r)
        val list = visibleAds(me)
            .sortedWith(compareBy<Ad>({ -bidders(it).size }, { -offersOn(it).size }, { -it.seq }))
            .map { adRow(it, idAsString = false) + mapOf("people_count" to bidders(it).size.toString()) }
        val myGroups = groupsOf(me).map {
            mapOf("created_at" to it.createdAt, "id" to it.id, "image" to it.image, "name" to it.name)
        }
        return ok("الأكثر رواجا", "data" to list, "my_groups" to myGroups)
    }

    /**
     * POST make_search (multipart: user_token, name, average_area, price, area, longitude, latitude).
     * name matches title or description; area = 1 keeps ads within average_area metres of the
     * point; price = 1 orders by price, lowest first (else newest first, or nearest with area = 1).
     * No match gives data null.
     */
    private fun makeSearch(r: Request): Json {
        val me = auth(r, "user_token")
        val name = (r.param("name") ?: "").trim()
        val radiusMetres = r.param("average_area")?.let { number(it, "average_area") } ?: 0.0
        val byPrice = flag(r, "price")
        val byArea = flag(r, "area")
        val latParam = r.param("latitude")?.let { number(it, "latitude") }
        val lngParam = r.param("longitude")?.let { number(it, "longitude") }
        if (latParam != null && lngParam != null) {
            me.latitude = latParam
            me.longitude = lngParam
        }
        val lat = me.latitude
        val lng = me.longitude
        if (byArea && (lat == null || lng == null)) throw ApiError("الحقل مطلوب: latitude, longitude")
        var found = visibleAds(me)
            .filter { name.isEmpty() || it.title.contains(name, true) || it.description.contains(name, true) }
            .map { it to (if (lat != null && lng != null) distanceKm(it, lat, lng) else null) }
        if (byArea) found = found.filter { it.second != null && it.second!! * 1000 <= radiusMetres }
        found = when {
            byPrice -> found.sortedWith(compareBy({ it.first.price }, { -it.first.seq }))
            byArea -> found.sortedBy { it.second }
            else -> found.sortedByDescending { it.first.seq }
        }
        if (found.isEmpty()) return ok("لا توجد نتائج")
        val list = found.map { (ad, d) -> adRow(ad, idAsString = true) + mapOf("distance" to (d?.let { km(it) } ?: "")) }
        return ok("نتائج البحث", "data" to list)
    }

    /** POST add_e3lan_favorite (form: token, e3lan_id). Adding twice keeps one favourite. */
    private fun addFavorite(r: Request): Json {
        val me = auth(r)
        val ad = visibleAd(r, me)
        if (favorites.any { it.userId == me.id && it.adId == ad.id }) return ok("الإعلان في المفضلة بالفعل")
        favorites.add(Favorite(nextId("favorite"), me.id, ad.id, now()))
        return ok("تمت الإضافة إلى المفضلة")
    }

    /** GET my_favorite (token): favourite ads, newest favourite first. */
    private fun myFavorite(r: Request): Json {
        val me = auth(r)
        val list = favorites.filter { it.userId == me.id }.sortedByDescending { it.id }.mapNotNull { f ->
            val ad = ads[f.adId] ?: return@mapNotNull null
            val o = owner(ad)
            mapOf(
                "created_at" to f.createdAt, "description" to ad.description, "discount" to "",
                "e3lan_id" to ad.id.toString(), "id" to f.id.toString(), "image" to (ad.images.firstOrNull() ?: ""),
                "phone" to o.phone, "price" to fmt(ad.price), "title" to ad.title, "user_address" to o.address,
                "user_image" to o.image, "user_name" to o.fullName
            )
        }
        return ok("المفضلة", "data" to list)
    }

    /** GET my_deals (token): ads the user has bid on, with the user's highest offer as price. */
    private fun myDeals(r: Request): Json {
        val me = auth(r)
        val list = offers.filter { it.userId == me.id }.groupBy { it.adId }.values
            .sortedByDescending { bids -> bids.maxOf { it.seq } }
            .mapNotNull { bids ->
                val ad = ads[bids[0].adId] ?: return@mapNotNull null
                val o = owner(ad)
                val best = bids.maxByOrNull { it.price }!!
                mapOf(
                    "created_at" to bids.maxByOrNull { it.seq }!!.createdAt, "description" to ad.description,
                    "discount" to "", "first_name" to o.firstName, "id" to ad.id,
                    "people_count" to bidders(ad).size.toString(), "price" to fmt(best.price), "title" to ad.title,
                    "user_image" to o.image, "image" to (ad.images.firstOrNull() ?: ""), "user_address" to o.address
                )
            }
        return ok("صفقاتي", "data" to list)
    }

    // ---------------------------------------------------------------- messages

    /** POST sentmessage (multipart: token, user_id, message). */
    private fun sentMessage(r: Request): Json {
        val me = auth(r)
        val to = userParam(r, "user_id")
        val text = required(r, "message")
        messages.add(Message(nextId("message"), me.id, to.id, text, now(), ++seq))
        return ok("تم إرسال الرسالة")
    }

    /**
     * GET showmessage (token, user_id): the conversation with user_id, oldest first; marks that
     * user's messages to the token user read. sender_* is the author, receiver_* the addressee.
     */
    private fun showMessage(r: Request): Json {
        val me = auth(r)
        val partner = userParam(r, "user_id")
        val talk = messages.filter {
            (it.senderId == me.id && it.receiverId == partner.id) || (it.senderId == partner.id && it.receiverId == me.id)
        }
        val content = talk.map { m ->
            val s = users.getValue(m.senderId)
            val to = users.getValue(m.receiverId)
            mapOf(
                "created_at" to m.createdAt, "id" to m.id, "msg" to m.text,
                "receiver_address" to to.address, "receiver_id" to to.id.toString(),
                "receiver_image" to rootImage(to), "receiver_name" to to.fullName,
                "receiver_phone" to to.phone,
                "sender_address" to s.address, "sender_id" to s.id.toString(), "sender_image" to rootImage(s),
                "sender_name" to s.fullName, "sender_phone" to s.phone
            )
        }
        talk.filter { it.receiverId == me.id }.forEach { it.read = true }
        return ok("الرسائل", "content" to content)
    }

    /**
     * GET show_UsersHasMessage (user_id): the last message with each partner, latest first, with the
     * partner's unread count. receiver_* is the partner, sender_* the user asking.
     */
    private fun lastMessages(r: Request): Json {
        val me = userParam(r, "user_id")
        val mine = messages.filter { it.senderId == me.id || it.receiverId == me.id }
        val list = mine.groupBy { if (it.senderId == me.id) it.receiverId else it.senderId }
            .map { (partnerId, talk) -> Triple(users.getValue(partnerId), talk.maxByOrNull { it.seq }!!, talk) }
            .sortedByDescending { it.second.seq }
            .map { (p, last, talk) ->
                mapOf(
                    "count" to talk.count { it.senderId == p.id && it.receiverId == me.id && !it.read }.toString(),
                    "created_at" to last.createdAt, "id" to last.id.toString(), "msg" to last.text,
                    "recceiver_phone" to p.phone, "receiver_id" to p.id.toString(), "receiver_image" to rootImage(p),
                    "receiver_name" to p.fullName, "sender_id" to me.id.toString(), "sender_image" to rootImage(me),
                    "sender_name" to me.fullName, "sender_phone" to me.phone
                )
            }
        return ok("المحادثات", "data" to list)
    }

    // ---------------------------------------------------------------- notifications and settings

    /**
     * GET show_notifications (token): pending invitations (data), ads posted by others in the user's
     * groups (e3lans_mazads_notify) and the user's own auctions (mzads). Resets Notification_count.
     */
    private fun showNotifications(r: Request): Json {
        val me = auth(r)
        val invites = invitations.filter { it.inviteeId == me.id && it.status == "pending" }
            .sortedByDescending { it.seq }.map { inv ->
                val g = groups.getValue(inv.groupId)
                val by = users.getValue(inv.inviterId)
                mapOf(
                    "first_name" to by.firstName, "id" to g.id, "image" to g.image, "name" to g.name, "type" to "invite",
                    "user_address" to by.address, "user_id" to by.id.toString(), "user_image" to by.image
                )
            }
        val adNews = visibleAds(me).filter { it.ownerId != me.id }.sortedByDescending { it.seq }.map { ad ->
            val g = groups.getValue(ad.groupId)
            val o = owner(ad)
            mapOf(
                "created_at" to ad.createdAt, "group_id" to g.id.toString(), "group_image" to g.image,
                "group_name" to g.name, "id" to ad.id, "type" to "add e3lan", "user_id" to o.id.toString(),
                "user_image" to o.image, "user_name" to o.fullName
            )
        }
        val myAuctions = ads.values.filter { it.ownerId == me.id }
            .sortedByDescending { ad -> maxOf(ad.seq, offersOn(ad).maxOfOrNull { it.seq } ?: 0L) }
            .map { ad ->
                mapOf(
                    "title" to ad.title, "created_at" to ad.createdAt, "description" to ad.description,
                    "productName" to ad.title, "discount" to "", "id" to ad.id, "last_price" to lastPrice(ad),
                    "people_count" to bidders(ad).size.toString(), "people_image" to peopleImages(ad),
                    "price" to fmt(ad.price), "wonner_data" to winner(ad)
                )
            }
        me.notificationsSeenSeq = seq
        return ok("الإشعارات", "data" to invites, "e3lans_mazads_notify" to adNews, "mzads" to myAuctions)
    }

    /**
     * GET Notification_count (token): invitations, ads by others in the user's groups and bids by
     * others on the user's ads since the last show_notifications; 0 while notifications are off.
     */
    private fun notificationCount(r: Request): Json {
        val me = auth(r)
        val since = me.notificationsSeenSeq
        val count = if (!me.notifications) 0 else
            invitations.count { it.inviteeId == me.id && it.status == "pending" && it.seq > since } +
                visibleAds(me).count { it.ownerId != me.id && it.seq > since } +
                offers.count { o -> o.seq > since && o.userId != me.id && ads[o.adId]?.ownerId == me.id }
        return ok("عدد الإشعارات", "data" to count)
    }

    /** GET setting_items (token): the auction durations and offer-percentage ranges on offer. */
    private fun settingItems(r: Request): Json {
        auth(r)
        return ok(
            "خيارات الإعدادات",
            "mazad_time" to MAZAD_TIMES.map { mapOf("id" to it.id, "name" to it.name) },
            "precent_offer" to PERCENT_RANGES.map {
                mapOf("from_present" to it.from.toString(), "id" to it.id, "to_present" to it.to.toString())
            }
        )
    }

    /**
     * POST make_settings (multipart: token, who_seen, mazad_time, precent_offer, save). mazad_time
     * and precent_offer are ids from setting_items; 0 or a missing part keeps the stored choice.
     */
    private fun makeSettings(r: Request): Json {
        val me = auth(r)
        val time = r.param("mazad_time")?.let { intValue(it, "mazad_time") } ?: 0
        val percent = r.param("precent_offer")?.let { intValue(it, "precent_offer") } ?: 0
        if (time != 0 && MAZAD_TIMES.none { it.id == time }) throw ApiError("قيمة غير صالحة: mazad_time")
        if (percent != 0 && PERCENT_RANGES.none { it.id == percent }) throw ApiError("قيمة غير صالحة: precent_offer")
        val save = r.param("save")?.let { intValue(it, "save") }
        r.param("who_seen")?.trim()?.takeIf { it.isNotEmpty() }?.let { me.whoSeen = it }
        if (time != 0) me.mazadTime = time
        if (percent != 0) me.percentOffer = percent
        if (save != null) me.save = if (save != 0) 1 else 0
        me.settingsUpdatedAt = now()
        return ok(
            "تم حفظ الإعدادات",
            "data" to mapOf(
                "city_id" to "", "created_at" to me.createdAt, "id" to me.id, "latitude" to (me.latitude?.toString() ?: ""),
                "longitude" to (me.longitude?.toString() ?: ""), "mazad_time" to me.mazadTime.toString(),
                "notification" to (if (me.notifications) "1" else "0"), "present_offer" to me.percentOffer.toString(),
                "save" to me.save, "updated_at" to me.settingsUpdatedAt, "user_id" to me.id.toString(),
                "who_seen" to me.whoSeen
            )
        )
    }

    /** GET turn_Notifications (token): switches the user's notifications on or off. */
    private fun turnNotifications(r: Request): Json {
        val me = auth(r)
        me.notifications = !me.notifications
        return ok(
            if (me.notifications) "تم تفعيل الإشعارات" else "تم إيقاف الإشعارات",
            "data" to mapOf("notification" to (if (me.notifications) "1" else "0"))
        )
    }

    // ---------------------------------------------------------------- helpers

    private fun ok(message: String, vararg fields: Pair<String, Any?>): Json {
        val m = LinkedHashMap<String, Any?>()
        m["error"] = 0
        m["message"] = message
        for ((k, v) in fields) m[k] = v
        return m
    }

    private fun required(r: Request, name: String): String {
        val v = r.param(name)
        if (v == null || v.isBlank()) throw ApiError("الحقل مطلوب: $name")
        return v
    }

    private fun auth(r: Request, name: String = "token"): User {
        val token = required(r, name).trim()
        return users.values.firstOrNull { it.token == token } ?: throw ApiError("رمز الدخول غير صالح")
    }

    private fun number(text: String, name: String): Double =
        normalizeDigits(text).trim().toDoubleOrNull()?.takeIf { !it.isNaN() && !it.isInfinite() }
            ?: throw ApiError("قيمة غير صالحة: $name")

    private fun intValue(text: String, name: String): Int {
        val d = number(text, name)
        if (d != floor(d)) throw ApiError("قيمة غير صالحة: $name")
        return d.toInt()
    }

    private fun intParam(r: Request, name: String): Int = intValue(required(r, name), name)

    private fun flag(r: Request, name: String): Boolean = r.param(name)?.let { intValue(it, name) != 0 } ?: false

    private fun userParam(r: Request, name: String): User =
        users[intParam(r, name)] ?: throw ApiError("مستخدم غير موجود")

    private fun groupParam(r: Request): Group = groups[intParam(r, "group_id")] ?: throw ApiError("المجموعة غير موجودة")

    /** The ad named by e3lan_id, if it is in one of the user's groups. */
    private fun visibleAd(r: Request, me: User): Ad {
        val ad = ads[intParam(r, "e3lan_id")] ?: throw ApiError("الإعلان غير موجود")
        if (memberOf(ad.groupId, me.id) == null) throw ApiError("الإعلان في مجموعة لست عضوا فيها")
        return ad
    }

    /** "3,7" (also "[3, 7]" or "") as ids. */
    private fun idList(text: String, name: String): List<Int> =
        text.split(Regex("[,\\s\\[\\]]+")).filter { it.isNotEmpty() }.map { intValue(it, name) }

    private fun memberOf(groupId: Int, userId: Int): Member? =
        members.firstOrNull { it.groupId == groupId && it.userId == userId }

    private fun groupsOf(u: User): List<Group> =
        members.filter { it.userId == u.id }.mapNotNull { groups[it.groupId] }.sortedBy { it.id }

    private fun visibleAds(u: User): List<Ad> {
        val mine = members.filter { it.userId == u.id }.map { it.groupId }.toSet()
        return ads.values.filter { it.groupId in mine }
    }

    private fun unseenAds(g: Group, u: User): Int {
        val seen = memberOf(g.id, u.id)?.seenSeq ?: return 0
        return ads.values.count { it.groupId == g.id && it.ownerId != u.id && it.seq > seen }
    }

    private fun owner(ad: Ad): User = users.getValue(ad.ownerId)
    private fun offersOn(ad: Ad): List<Offer> = offers.filter { it.adId == ad.id }
    private fun highest(ad: Ad): Offer? = offersOn(ad).maxByOrNull { it.price }

    /** Distinct bidders, latest bid first. */
    private fun bidders(ad: Ad): List<User> =
        offersOn(ad).sortedByDescending { it.seq }.map { it.userId }.distinct().map { users.getValue(it) }

    private fun peopleImages(ad: Ad): List<String> = bidders(ad).map { it.image }
    private fun lastPrice(ad: Ad): String = fmt(highest(ad)?.price ?: ad.price)

    /** The highest bidder as Wonner / WonnerData, or null with no bids. */
    private fun winner(ad: Ad): Json? = highest(ad)?.let { o ->
        val u = users.getValue(o.userId)
        mapOf("first_name" to u.firstName, "id" to u.id, "image" to u.image)
    }

    /** Fields shared by NearMazad, Trend, SearchData and E3lanat. */
    private fun adRow(ad: Ad, idAsString: Boolean): Json {
        val o = owner(ad)
        return linkedMapOf(
            "created_at" to ad.createdAt, "description" to ad.description, "discount" to "",
            "e3lan_image" to (ad.images.firstOrNull() ?: ""), "first_name" to o.firstName,
            "id" to (if (idAsString) ad.id.toString() else ad.id), "last_price" to lastPrice(ad),
            "people_image" to peopleImages(ad), "price" to fmt(ad.price), "title" to ad.title,
            "user_address" to o.address, "user_image" to o.image
        )
    }

    /** Great-circle distance in km from the point to the ad's position, null if it has none. */
    private fun distanceKm(ad: Ad, lat: Double, lng: Double): Double? {
        val aLat = ad.latitude ?: return null
        val aLng = ad.longitude ?: return null
        val dLat = Math.toRadians(aLat - lat)
        val dLng = Math.toRadians(aLng - lng)
        val h = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat)) * cos(Math.toRadians(aLat)) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * 6371.0 * asin(sqrt(minOf(1.0, h)))
    }

    private fun km(d: Double): String = String.format(Locale.US, "%.2f", d)

    /** 500.0 -> "500", 12.5 -> "12.5". */
    private fun fmt(d: Double): String =
        if (d == floor(d) && d < 1e15 && d > -1e15) d.toLong().toString() else d.toString()

    /** A user image as seen from uploads/ (the app prefixes some user images with GROUP_IMG_URL). */
    private fun rootImage(u: User): String = if (u.image.isEmpty()) "" else "users/${u.image}"

    private fun normalizeDigits(s: String): String {
        val sb = StringBuilder()
        for (c in s) sb.append(
            when (c) {
                in '\u0660'..'\u0669' -> '0' + (c - '\u0660')
                in '\u06F0'..'\u06F9' -> '0' + (c - '\u06F0')
                '\u066B' -> '.'
                else -> c
            }
        )
        return sb.toString()
    }

    private fun normalizePhone(text: String): String {
        val p = normalizeDigits(text).replace(Regex("[\\s\\-()]"), "")
        if (!p.matches(Regex("\\+?\\d{3,15}"))) throw ApiError("رقم الهاتف غير صحيح")
        return p
    }

    /** Keeps an uploaded file under uploads/[dir] with a fresh name; returns the name within [dir]. */
    private fun store(dir: String, prefix: String, file: UploadedFile): String {
        val ext = extension(file)
        val name = "${prefix}_${nextId("file")}.$ext"
        files[dir + name] = StoredFile(file.bytes, contentTypeOf(ext))
        return name
    }

    private fun extension(file: UploadedFile): String {
        val b = file.bytes
        fun at(i: Int) = if (i < b.size) b[i].toInt() and 0xff else -1
        return when {
            at(0) == 0x89 && at(1) == 0x50 && at(2) == 0x4E && at(3) == 0x47 -> "png"
            at(0) == 0xFF && at(1) == 0xD8 -> "jpg"
            at(0) == 0x47 && at(1) == 0x49 && at(2) == 0x46 -> "gif"
            at(0) == 0x52 && at(1) == 0x49 && at(8) == 0x57 && at(9) == 0x45 -> "webp"
            else -> file.fileName.substringAfterLast('.', "").lowercase()
                .takeIf { it.matches(Regex("[a-z0-9]{1,5}")) } ?: "jpg"
        }
    }

    private fun contentTypeOf(ext: String): String = when (ext) {
        "png" -> "image/png"
        "gif" -> "image/gif"
        "webp" -> "image/webp"
        "jpg", "jpeg" -> "image/jpeg"
        else -> "application/octet-stream"
    }

    private fun nextId(kind: String): Int {
        val id = (lastIds[kind] ?: 0) + 1
        lastIds[kind] = id
        return id
    }

    private fun newToken(): String = UUID.randomUUID().toString().replace("-", "")

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
}
