/*
 * Declares the backend's HTTP endpoints for a driver's day as Retrofit suspend functions. They
 * cover login and device pairing, day check-in and closing, loading sessions and load separation
 * or conference, route progress, stop arrival and delivery, location upload and the version check.
 * Retrofit resolves each path against the client's base URL, serializes the arguments and parses
 * the body into the return type. A non-2xx status throws, except for removeLoadingOperator, which
 * returns the raw Response. Authorization and device headers are added by AuthInterceptor on the
 * client, not declared here.
 */
package com.brinorio.entregas.data.api

import com.brinorio.entregas.data.model.ActiveLoadingSessionResponse
import com.brinorio.entregas.data.model.ActiveRouteResponse
import com.brinorio.entregas.data.model.AddLoadingOperatorRequest
import com.brinorio.entregas.data.model.AddLoadingOperatorResponse
import com.brinorio.entregas.data.model.AppVersionResponse
import com.brinorio.entregas.data.model.CancelLoadingSessionRequest
import com.brinorio.entregas.data.model.CheckinStatusResponse
import com.brinorio.entregas.data.model.CloseCheckinResponse
import com.brinorio.entregas.data.model.ClosePendingRequest
import com.brinorio.entregas.data.model.ConferenceDataResponse
import com.brinorio.entregas.data.model.ConferenceSubmitRequest
import com.brinorio.entregas.data.model.ConferenceSubmitResponse
import com.brinorio.entregas.data.model.DaySummaryResponse
import com.brinorio.entregas.data.model.DeliverStopResponse
import com.brinorio.entregas.data.model.FinishSeparationResponse
import com.brinorio.entregas.data.model.LoadingOperatorsResponse
import com.brinorio.entregas.data.model.LoadingSessionResponse
import com.brinorio.entregas.data.model.LoadsResponse
import com.brinorio.entregas.data.model.LoginRequest
import com.brinorio.entregas.data.model.LoginResponse
import com.brinorio.entregas.data.model.MeResponse
import com.brinorio.entregas.data.model.MessageResponse
import com.brinorio.entregas.data.model.PairRequest
import com.brinorio.entregas.data.model.PairResponse
import com.brinorio.entregas.data.model.ProfileResponse
import com.brinorio.entregas.data.model.SendLocationsRequest
import com.brinorio.entregas.data.model.SendLocationsResponse
import com.brinorio.entregas.data.model.StartLoadingSessionRequest
import com.brinorio.entregas.data.model.StartRouteResponse
import com.brinorio.entregas.data.model.StoreCheckinResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @GET("api/auth/me")
    suspend fun me(): MeResponse

    @POST("api/auth/logout")
    suspend fun logout(): MessageResponse

    @POST("api/device/pair")
    suspend fun pairDevice(@Body request: PairRequest): PairResponse

    @GET("api/driver/route")
    suspend fun activeRoute(): ActiveRouteResponse

    @GET("api/driver/loads")
    suspend fun loads(): LoadsResponse

    @GET("api/driver/checkin")
    suspend fun checkinStatus(): CheckinStatusResponse

    /**
     * The Idempotency-Key header follows the usual convention that one logical action sends the
     * same key on every retry, so the server can recognize a repeat.
     */
    @POST("api/driver/route/{id}/start")
    suspend fun startRoute(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Path("id") routeId: Int,
    ): StartRouteResponse

    /**
     * Each text field is a RequestBody part. Retrofit leaves out any part whose argument is null,
     * so a null refuel amount, notes or helper list is simply absent from the form.
     */
    @Multipart
    @POST("api/driver/checkin")
    suspend fun storeCheckin(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Part("truck_id") truckId: RequestBody,
        @Part("km_start") kmStart: RequestBody,
        @Part("diesel_level") dieselLevel: RequestBody,
        @Part("was_refueled_start") wasRefueledStart: RequestBody,
        @Part("refuel_liters_start") refuelLitersStart: RequestBody?,
        @Part photoFrontStart: MultipartBody.Part,
        @Part photoRearStart: MultipartBody.Part,
        @Part("notes") notes: RequestBody?,
        @Part("helper_ids[]") helperIds: List<@JvmSuppressWildcards RequestBody>?,
        @Part("client_event_id") clientEventId: RequestBody,
    ): StoreCheckinResponse

    /**
     * Its fields match finishDay, but it posts to the check-in close path and returns a
     * CloseCheckinResponse.
     */
    @Multipart
    @POST("api/driver/checkin/close")
    suspend fun closeCheckin(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Part("km_end") kmEnd: RequestBody,
        @Part("was_refueled") wasRefueled: RequestBody,
        @Part("refuel_liters") refuelLiters: RequestBody?,
        @Part("diesel_level_end") dieselLevelEnd: RequestBody,
        @Part photoFrontEnd: MultipartBody.Part,
        @Part photoRearEnd: MultipartBody.Part,
        @Part("notes_end") notesEnd: RequestBody?,
        @Part("client_event_id") clientEventId: RequestBody,
    ): CloseCheckinResponse

    /**
     * The truck load ID travels as a query parameter, for example ?truck_load_id=42.
     */
    @GET("api/driver/loading-sessions/active")
    suspend fun activeLoadingSession(
        @Query("truck_load_id") truckLoadId: Int,
    ): ActiveLoadingSessionResponse

    @POST("api/driver/loading-sessions")
    suspend fun startLoadingSession(
        @Body req: StartLoadingSessionRequest,
    ): LoadingSessionResponse

    @GET("api/driver/loading-operators")
    suspend fun listLoadingOperators(): LoadingOperatorsResponse

    @POST("api/driver/loading-sessions/{id}/operators")
    suspend fun addLoadingOperator(
        @Path("id") sessionId: Int,
        @Body req: AddLoadingOperatorRequest,
    ): AddLoadingOperatorResponse

    /**
     * Because the return type is Response<Unit>, a non-2xx status does not throw here. Callers
     * must check isSuccessful themselves, and the body is ignored.
     */
    @retrofit2.http.DELETE("api/driver/loading-sessions/{id}/operators/{pivotId}")
    suspend fun removeLoadingOperator(
        @Path("id") sessionId: Int,
        @Path("pivotId") pivotId: Int,
    ): retrofit2.Response<Unit>

    @POST("api/driver/loading-sessions/{id}/finish")
    suspend fun finishLoadingSession(
        @Path("id") sessionId: Int,
    ): LoadingSessionResponse

    /**
     * Unlike finish, cancel sends a JSON body along with the session ID.
     */
    @POST("api/driver/loading-sessions/{id}/cancel")
    suspend fun cancelLoadingSession(
        @Path("id") sessionId: Int,
        @Body req: CancelLoadingSessionRequest,
    ): LoadingSessionResponse

    /**
     * This is a JSON-body call, unlike the multipart close and finish calls, and it carries no
     * photos.
     */
    @POST("api/driver/checkin/close-pending")
    suspend fun closePendingDay(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body request: ClosePendingRequest,
    ): MessageResponse

    @POST("api/driver/route/{id}/return")
    suspend fun returnToCenter(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Path("id") routeId: Int,
    ): MessageResponse

    @POST("api/driver/route/{id}/arrived-center")
    suspend fun arrivedAtCenter(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Path("id") routeId: Int,
    ): MessageResponse

    @GET("api/driver/day-summary")
    suspend fun daySummary(): DaySummaryResponse

    @POST("api/driver/loads/{id}/start-separation")
    suspend fun startSeparation(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Path("id") loadId: Int,
    ): MessageResponse

    @POST("api/driver/loads/{id}/finish-separation")
    suspend fun finishSeparation(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Path("id") loadId: Int,
    ): FinishSeparationResponse

    @GET("api/driver/loads/{id}/conference-data")
    suspend fun conferenceData(@Path("id") truckLoadId: Int): ConferenceDataResponse

    @POST("api/driver/loads/{id}/conference")
    suspend fun submitConference(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Path("id") truckLoadId: Int,
        @Body req: ConferenceSubmitRequest,
    ): ConferenceSubmitResponse

    /**
     * This call has no Idempotency-Key, unlike the stop and route event calls.
     */
    @POST("api/driver/location")
    suspend fun sendLocations(@Body request: SendLocationsRequest): SendLocationsResponse

    /**
     * The request is sent form-encoded; a null occurredAt is left out of the form.
     */
    @FormUrlEncoded
    @POST("api/driver/stops/{id}/arrive")
    suspend fun arriveAtStop(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Path("id") stopId: Int,
        @Field("occurred_at") occurredAt: String?,
        @Field("client_event_id") clientEventId: String,
    ): MessageResponse

    /**
     * Each photo must carry its own field name and filename. An empty list sends no photo parts.
     * Here client_event_id is nullable, while the check-in and close calls require it.
     */
    @Multipart
    @POST("api/driver/stops/{id}/deliver")
    suspend fun deliverStop(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Path("id") stopId: Int,
        @Part photos: List<MultipartBody.Part>,
        @Part("notes") notes: RequestBody?,
        @Part("occurred_at") occurredAt: RequestBody?,
        @Part("occurred_lat") occurredLat: RequestBody?,
        @Part("occurred_lng") occurredLng: RequestBody?,
        @Part("occurred_accuracy_m") occurredAccuracyM: RequestBody?,
        @Part("client_event_id") clientEventId: RequestBody?,
        @Part("trail_snapshot") trailSnapshot: RequestBody?,
    ): DeliverStopResponse

    /**
     * Only reason is required. A null photos list adds no parts, the same as an empty list.
     */
    @Multipart
    @POST("api/driver/stops/{id}/not-delivered")
    suspend fun markNotDelivered(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Path("id") stopId: Int,
        @Part("reason") reason: RequestBody,
        @Part("notes") notes: RequestBody?,
        @Part photos: List<MultipartBody.Part>?,
        @Part("occurred_at") occurredAt: RequestBody?,
        @Part("occurred_lat") occurredLat: RequestBody?,
        @Part("occurred_lng") occurredLng: RequestBody?,
        @Part("occurred_accuracy_m") occurredAccuracyM: RequestBody?,
        @Part("client_event_id") clientEventId: RequestBody?,
    ): DeliverStopResponse

    /**
     * The multipart fields are the same as closeCheckin, but the answer is parsed as a plain
     * MessageResponse.
     */
    @Multipart
    @POST("api/driver/finish-day")
    suspend fun finishDay(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Part("km_end") kmEnd: RequestBody,
        @Part("was_refueled") wasRefueled: RequestBody,
        @Part("refuel_liters") refuelLiters: RequestBody?,
        @Part("diesel_level_end") dieselLevelEnd: RequestBody,
        @Part photoFrontEnd: MultipartBody.Part,
        @Part photoRearEnd: MultipartBody.Part,
        @Part("notes_end") notesEnd: RequestBody?,
        @Part("client_event_id") clientEventId: RequestBody,
    ): MessageResponse

    /**
     * platform defaults to "android", so callers can call checkAppVersion() with no arguments.
     */
    @GET("api/app-version")
    suspend fun checkAppVersion(
        @Query("platform") platform: String = "android",
    ): AppVersionResponse

    @GET("api/driver/me/profile")
    suspend fun profile(): ProfileResponse

    /**
     * The direction is sent in the query string; this POST has no body and no Idempotency-Key.
     */
    @POST("api/driver/stops/{id}/reorder")
    suspend fun reorderStop(
        @Path("id") stopId: Int,
        @Query("direction") direction: String,
    ): MessageResponse
}
