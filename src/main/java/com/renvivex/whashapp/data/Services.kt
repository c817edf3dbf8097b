/*
 * Declares the backend's HTTP endpoints for Retrofit, which generates the implementation that
 * ApiCreater stores and calls. Each method names its HTTP verb and a path relative to BASE_URL.
 * Its annotations decide how arguments travel: @Query values go into the URL of GET requests,
 * @Field values into a form-encoded body, and @Part values into a multipart body. Every method
 * returns an RxJava2 Observable of a response class that the Gson converter fills from the JSON
 * reply. Most endpoints take the user's token as token, but makeOffer and makeSearch send it as
 * user_token.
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

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface Services {
    @FormUrlEncoded
    @POST("Registration")
    fun registration(
        @Field("address") address: String,
        @Field("phone") phone: String,
        @Field("firebase_token") firebase_token: String
    ): Observable<SignUpResponse>

    /**
     * The token travels in the URL query string, as it does in every GET here.
     */
    @GET("show_users")
    fun showUsers(@Query("token") token: String): Observable<ShowUsersResponse>

    @Multipart
    @POST("update_profile")
    fun updateProfile(
        @Part("token") token: RequestBody,
        @Part("first_name") first_name: RequestBody,
        @Part("last_name") last_name: RequestBody,
        @Part("email") email: RequestBody,
        @Part("address") address: RequestBody,
        @Part("phone") phone: RequestBody,
        @Part("password") password: RequestBody,
        @Part image: MultipartBody.Part
    ): Observable<UpdateProfileResponse>


    /**
     * Shares the add_member_group path with addMemberGroup below; the two differ in verb and in
     * how the arguments are sent.
     */
    @Multipart
    @POST("add_member_group")
    fun addGroup(
        @Part("token") token: RequestBody,
        @Part("name") name: RequestBody,
        @Part image: MultipartBody.Part,
        @Part("users") users: RequestBody,
        @Part("admins") admins: RequestBody
    ): Observable<GeneralResponse>

    /**
     * users is a single String, so any list of users must be joined into it before the call.
     */
    @GET("add_member_group")
    fun addMemberGroup(
        @Query("token") token: String,
        @Query("users") users: String,
        @Query("group_id") group_id: String
    ): Observable<GeneralResponse>

    @GET("all_my_groups")
    fun myGroups(@Query("token") token: String): Observable<MyGroupsResponse>

    @GET("my_deals")
    fun myDeals(@Query("token") token: String): Observable<MyDealsResponse>

    /**
     * e3lan_id is a String here, while showElmozaidon, showE3lanDetails and makeOffer take it as
     * an Int.
     */
    @FormUrlEncoded
    @POST("add_e3lan_favorite")
    fun addE3lanFavorite(
        @Field("token") token: String,
        @Field("e3lan_id") e3lan_id: String
    ): Observable<GeneralResponse>

    @GET("my_favorite")
    fun myFavorite(@Query("token") token: String): Observable<MyFavoriteResponse>

    /**
     * Keyed by user_id and has no token parameter.
     */
    @GET("show_UsersHasMessage")
    fun lastMsgs(@Query("user_id") user_id: String): Observable<LastMsgsResponse>

    @GET("showmessage")
    fun showMessage(
        @Query("token") token: String,
        @Query("user_id") user_id: String
    ): Observable<ShowMessagesResponse>

    /**
     * A multipart request that carries only text parts.
     */
    @Multipart
    @POST("sentmessage")
    fun sentMessage(
        @Part("token") token: RequestBody,
        @Part("user_id") user_id: RequestBody,
        @Part("message") message: RequestBody
    ): Observable<GeneralResponse>

    @GET("show_notifications")
    fun showNotifications(@Query("token") token: String): Observable<NotificationsResponse>

    @GET("accept_groupRequest")
    fun acceptGroupRequest(
        @Query("token") token: String,
        @Query("user_id") user_id: String,
        @Query("group_id") group_id: String
    ): Observable<GeneralResponse>

    @GET("refused_groupRequest")
    fun refusedGroupRequest(
        @Query("token") token: String,
        @Query("user_id") user_id: String,
        @Query("group_id") group_id: String
    ): Observable<GeneralResponse>

    /**
     * The Doubles are written in their toString form, so 24.5 appears as latitude=24.5.
     */
    @GET("near_mazads")
    fun getNearMazads(
        @Query("token") token: String,
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double
    ): Observable<NearResponse>

    @GET("get_trend")
    fun getTrend(@Query("token") token: String): Observable<TrendResponse>

    @GET("show_Elmozaidon")
    fun showElmozaidon(
        @Query("token") token: String,
        @Query("e3lan_id") e3lan_id: Int
    ): Observable<MezaidoonResponse>

    @GET("setting_items")
    fun getSettingItems(@Query("token") token: String): Observable<SettingsItemsResponse>


    /**
     * The Int parts are not RequestBody values, so Retrofit passes them through the Gson
     * converter. It writes a JSON body such as 30 with a JSON content type.
     */
    @Multipart
    @POST("make_settings")
    fun makeSettings(
        @Part("token") token: RequestBody,
        @Part("who_seen") who_seen: RequestBody,
        @Part("mazad_time") mazad_time: Int,
        @Part("precent_offer") precent_offer: Int,
        @Part("save") save: Int
    ): Observable<MakeSettingsResponse>


    @GET("turn_Notifications")
    fun turnNotifications(@Query("token") token: String): Observable<NotificationSettingsResponse>

    /**
     * The token part is named user_token. The Float price goes through the Gson converter, so 12.5
     * is sent as 12.5.
     */
    @Multipart
    @POST("make_offer")
    fun makeOffer(
        @Part("user_token") token: RequestBody, @Part("e3lan_id") e3lan_id: Int,
        @Part("price") price: Float
    ): Observable<GeneralResponse>

    @GET("show_me3lanDetails")
    fun showE3lanDetails(
        @Query("token") token: String,
        @Query("e3lan_id") e3lan_id: Int
    ): Observable<ShowMazadDetailsResponse>

    @GET("show_groupE3lans")
    fun showGroupsE3lans(
        @Query("token") token: String,
        @Query("group_id") group_id: Int
    ): Observable<ShowGroupE3lansResponse>

    @GET("Notification_count")
    fun notificationCount(@Query("token") token: String): Observable<NotificationCountResponse>

    @Multipart
    @POST("add_e3lan")
    fun addE3lan(
        @Part("token") token: RequestBody,
        @Part image: List<MultipartBody.Part>,
        @Part("title") title: RequestBody,
        @Part("description") description: RequestBody,
        @Part("price") price: RequestBody,
        @Part("group_id") group_id: RequestBody
    ): Observable<SignUpResponse>


    /**
     * Parameters run as token, name, three Ints, then longitude and latitude. The numeric parts
     * are Gson-encoded in the same way as those of makeSettings.
     */
    @Multipart
    @POST("make_search")
    fun makeSearch(
        @Part("user_token") token: RequestBody, @Part("name") name: RequestBody,
        @Part("average_area") average_area: Int, @Part("price") price: Int,
        @Part("area") area: Int, @Part("longitude") longitude: Double, @Part("latitude") latitude: Double
    ): Observable<SearchResponse>
}
