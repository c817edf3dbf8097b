/*
 * Gives the app one entry point to its HTTP backend. A Retrofit client is built from the Services
 * interface when an ApiCreater is constructed, and each public method passes its arguments
 * unchanged to the matching Services call and returns that call's Observable. The companion object
 * derives the API base URL and the image folders from one server root read from a system property.
 * It also hands out a single lazily created ApiCreater through getInstance. No request runs until
 * a caller subscribes to a returned Observable.
 */
package com.renvivex.whashapp.data

import com.renvivex.whashapp.pojo.response.GeneralResponse
import com.renvivex.whashapp.pojo.response.LastMsgsResponse
import com.renvivex.whashapp.pojo.response.MakeSettingsResponse
import com.renvivex.whashapp.pojo.response.MezaidoonResponse
import com.renvivex.whashapp.pojo.response.MyDealsResponse
import com.renvivex.whashapp.pojo.response.MyFavoriteResponse
import com.renvivex.whashapp.pojo.response.MyGroupsResponse
import com.renvivex.whashapp.pojo.response.NearResponse
import com.renvivex.whashapp.pojo.response.NotificationCountResponse
import com.renvivex.whashapp.pojo.response.NotificationSettingsResponse
import com.renvivex.whashapp.pojo.response.NotificationsResponse
import com.renvivex.whashapp.pojo.response.SearchResponse
import com.renvivex.whashapp.pojo.response.SettingsItemsResponse
import com.renvivex.whashapp.pojo.response.ShowGroupE3lansResponse
import com.renvivex.whashapp.pojo.response.ShowMazadDetailsResponse
import com.renvivex.whashapp.pojo.response.ShowMessagesResponse
import com.renvivex.whashapp.pojo.response.ShowUsersResponse
import com.renvivex.whashapp.pojo.response.SignUpResponse
import com.renvivex.whashapp.pojo.response.TrendResponse
import com.renvivex.whashapp.pojo.response.UpdateProfileResponse

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiCreater {
    /**
     * Built once per ApiCreater. The Gson converter turns JSON response bodies into the response
     * classes, and it also encodes any multipart value that is not a RequestBody or
     * MultipartBody.Part. The RxJava2 adapter makes each call return an Observable that issues a
     * fresh HTTP request on every subscription. Retrofit rejects a base URL that does not end in a
     * slash, and BASE_URL always ends in one. Each relative path in Services is resolved under it,
     * so show_users becomes BASE_URL followed by show_users.
     */
    private val services: Services = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(Services::class.java)

    /**
     * Posts a new e3lan as a multipart request. Each element of image becomes its own file part,
     * so an empty list sends only the text parts. The reply is parsed as SignUpResponse.
     */
    fun addE3lan(
        token:RequestBody,
        image:List<MultipartBody.Part>,
        title:RequestBody,
        description:RequestBody,
        price:RequestBody,
        group_id:RequestBody
    ):Observable<SignUpResponse> {
        return services.addE3lan(
            token, image, title, description, price, group_id
        )
    }


    /**
     * Sends the three values as form fields to the Registration path; unlike most calls here, it
     * carries no token.
     */
    fun signUp(
        address: String,
        phone: String,
        firebase_token: String
    ): Observable<SignUpResponse> {
        return services.registration(address, phone, firebase_token)
    }

    fun showUsers(token: String): Observable<ShowUsersResponse> {
        return services.showUsers(token)
    }

    /**
     * The caller must already have wrapped every text field in a RequestBody. image is one
     * prebuilt file part that carries its own part name and filename.
     */
    fun updateProfile(
        token: RequestBody,
        first_name: RequestBody,
        last_name: RequestBody,
        email: RequestBody,
        address: RequestBody,
        phone: RequestBody,
        password: RequestBody,
        image: MultipartBody.Part
    ): Observable<UpdateProfileResponse> {
        return services.updateProfile(
            token, first_name, last_name, email, address, phone, password,
            image
        )
    }

    /**
     * Targets the same add_member_group path as addMemberGroup, but as a multipart POST that
     * includes a group image; addMemberGroup sends a GET with query parameters instead.
     */
    fun addGroup(
        token: RequestBody,
        name: RequestBody,
        image: MultipartBody.Part,
        users: RequestBody,
        admins: RequestBody
    ): Observable<GeneralResponse> {
        return services.addGroup(token, name, image, users, admins)
    }

    fun addMemberGroup(
        token: String,
        users: String,
        group_id: String
    ): Observable<GeneralResponse> {
        return services.addMemberGroup(token, users, group_id)
    }

    fun myGroups(token: String): Observable<MyGroupsResponse> {
        return services.myGroups(token)
    }

    fun myDeals(token: String): Observable<MyDealsResponse> {
        return services.myDeals(token)
    }

    fun addE3lanFavorite(token: String, e3lan_id: String): Observable<GeneralResponse> {
        return services.addE3lanFavorite(token, e3lan_id)
    }

    fun myFavorite(token: String): Observable<MyFavoriteResponse> {
        return services.myFavorite(token)
    }

    /**
     * Identifies the user by user_id rather than by a token.
     */
    fun lastMsgs(user_id: String): Observable<LastMsgsResponse> {
        return services.lastMsgs(user_id)
    }

    fun showMessage(token: String, user_id: String): Observable<ShowMessagesResponse> {
        return services.showMessage(token, user_id)
    }

    fun sentMessage(
        token: RequestBody,
        user_id: RequestBody, message: RequestBody
    ): Observable<GeneralResponse> {
        return services.sentMessage(token, user_id, message)
    }

    fun showNotifications(token: String): Observable<NotificationsResponse> {
        return services.showNotifications(token)
    }

    fun acceptGroupRequest(
        token: String,
        user_id: String, group_id: String
    ): Observable<GeneralResponse> {
        return services.acceptGroupRequest(token, user_id, group_id)
    }

    fun refusedGroupRequest(
        token: String,
        user_id: String, group_id: String
    ): Observable<GeneralResponse> {
        return services.refusedGroupRequest(token, user_id, group_id)
    }

    /**
     * The two Doubles are written into the query string as text, latitude first and then
     * longitude.
     */
    fun getNearMazads(
        token: String,
        latitude: Double, longitude: Double
    ): Observable<NearResponse> {
        return services.getNearMazads(token, latitude, longitude)
    }

    fun getTrend(token: String): Observable<TrendResponse> {
        return services.getTrend(token)
    }

    fun showElmozaidon(token: String, e3lan_id: Int): Observable<MezaidoonResponse> {
        return services.showElmozaidon(token, e3lan_id)
    }

    fun getSettingItems(token: String): Observable<SettingsItemsResponse>{
        return services.getSettingItems(token)
    }

    /**
     * who_seen is sent as the caller's RequestBody. The three Int values are turned into part
     * bodies by the Gson converter, so 5 is sent as the text 5.
     */
    fun makeSettings(
        token: RequestBody,
        who_seen: RequestBody,
        mazad_time: Int,
        precent_offer: Int,
        save: Int
    ): Observable<MakeSettingsResponse>{
        return services.makeSettings(token, who_seen, mazad_time, precent_offer, save)
    }

    fun turnNotifications(token: String): Observable<NotificationSettingsResponse>{
        return services.turnNotifications(token)
    }

    /**
     * The token is sent under the part name user_token, not token. e3lan_id and price are encoded
     * by the Gson converter.
     */
    fun makeOffer(token:RequestBody, e3lan_id:Int, price:Float): Observable<GeneralResponse>{
        return services.makeOffer(token, e3lan_id, price)
    }

    fun showE3lanDetails(token:String, e3lan_id:Int):Observable<ShowMazadDetailsResponse>{
        return services.showE3lanDetails(token, e3lan_id)
    }

    fun showGroupsE3lans(token:String, group_id:Int):Observable<ShowGroupE3lansResponse>{
        return services.showGroupsE3lans(token, group_id)
    }

    fun notificationCount(token:String):Observable<NotificationCountResponse>{
        return services.notificationCount(token)
    }

    /**
     * Takes longitude before latitude, the reverse of getNearMazads, and forwards them in that
     * order. The token part is named user_token.
     */
    fun makeSearch(token:RequestBody,name:RequestBody,average_area:Int,price:Int,area:Int,longitude:Double,latitude:Double): Observable<SearchResponse>{
        return services.makeSearch(token, name, average_area, price, area, longitude, latitude)
    }


    companion object {
        /**
         * The server root, taken from the JVM system property whashapp.server; runs and tests set
         * it to the server stand-in on this machine.
         */
        val SERVER_ROOT: String = System.getProperty("whashapp.server", "https://api.backend.example/")
        /**
         * Always ends in a slash, so a root R gives R followed by api/. R must itself end in a
         * slash, or the two segments run together.
         */
        val BASE_URL: String = SERVER_ROOT + "api/"
        /**
         * Image folder prefixes under the server root, outside the api/ path. Appending a name x
         * to USER_IMG_URL gives the root followed by uploads/users/x.
         */
        val GROUP_IMG_URL:String = SERVER_ROOT + "uploads/"
        val USER_IMG_URL:String = SERVER_ROOT + "uploads/users/"
        val PRODUCT_IMG_URL:String = SERVER_ROOT + "uploads/e3lan/"

        /**
         * Holds the instance made by the first getInstance call and stays null until then.
         */
        private var instance: ApiCreater? = null
        /**
         * Creates the ApiCreater, and with it the Retrofit client, on the first call, then returns
         * that same object on every later call.
         */
        fun getInstance(): ApiCreater {
            if (instance == null) instance = ApiCreater()
            return instance!!
        }
    }
}
