package com.welrinix.camera.network

import com.google.gson.JsonElement
import com.mt.net.helper.ApiResponse
import com.welrinix.camera.network.model.auth.AccountRegisterRequest
import com.welrinix.camera.network.model.auth.AuthRequest
import com.welrinix.camera.network.model.auth.AuthResponse
import com.welrinix.camera.network.model.auth.BindRequest
import com.welrinix.camera.network.model.auth.TokenRefreshResponse
import com.welrinix.camera.network.model.camera.CameraGoods
import com.welrinix.camera.network.model.camera.CameraResourceRequest
import com.welrinix.camera.network.model.camera.CameraResourceResponse
import com.welrinix.camera.network.model.camera.ResourceGroupItem
import com.welrinix.camera.network.model.camera.ResourceGroupsRequest
import com.welrinix.camera.network.model.camera.ResourcesItem
import com.welrinix.camera.network.model.camera.ResourcesRequest
import com.welrinix.camera.network.model.common.EmptyRequest
import com.welrinix.camera.network.model.common.EmptyResponse
import com.welrinix.camera.network.model.feedback.FeedbackRequest
import com.welrinix.camera.network.model.feedback.FeedbackUploadRequest
import com.welrinix.camera.network.model.feedback.FeedbackUploadResponse
import com.welrinix.camera.network.model.goods.MembershipGoods
import com.welrinix.camera.network.model.order.OrderStatusRequest
import com.welrinix.camera.network.model.order.OrderStatusResponse
import com.welrinix.camera.network.model.order.PayRequest
import com.welrinix.camera.network.model.order.PayResponse
import com.welrinix.camera.network.model.resource.ImageUploadRequest
import com.welrinix.camera.network.model.resource.ImageUploadResponse
import com.welrinix.camera.network.model.track.ParamsRequest
import com.welrinix.camera.network.model.track.TrackRequest
import com.welrinix.camera.network.model.user.UpdateProfileRequest
import com.welrinix.camera.network.model.user.UserInfoResponse
import com.welrinix.camera.network.model.user.UserProfile
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Roli 后端 Retrofit 接口定义。
 *
 * 约定：
 * - 所有接口均为 POST app/v1/<path>；
 * - 返回 [ApiResponse]<T>。
 */
interface RoliApiService {

    // ======================================================================
    // 1. 配置
    // ======================================================================

    /** config（/app/v1/config）：全局配置拉取，返回下发给客户端的配置项键值表。 */
    @POST("app/v1/config")
    suspend fun config(@Body body: EmptyRequest = EmptyRequest()): ApiResponse<Map<String, JsonElement>>

    // ======================================================================
    // 2. 认证与用户
    // ======================================================================

    /** auth：登录认证。 */
    @POST("app/v1/auth")
    suspend fun auth(@Body body: AuthRequest): ApiResponse<AuthResponse>

    /** auth/refresh：刷新 token。 */
    @POST("app/v1/auth/refresh")
    suspend fun refreshToken(@Body body: EmptyRequest = EmptyRequest()): ApiResponse<TokenRefreshResponse>

    /** auth/destroy：注销当前账号。 */
    @POST("app/v1/auth/destroy")
    suspend fun destroyAccount(@Body body: EmptyRequest = EmptyRequest()): ApiResponse<EmptyResponse>

    /** user/info：当前用户信息。 */
    @POST("app/v1/user/info")
    suspend fun userInfo(@Body body: EmptyRequest = EmptyRequest()): ApiResponse<UserInfoResponse>

    /** user/profile：更新用户资料。 */
    @POST("app/v1/user/profile")
    suspend fun updateProfile(@Body body: UpdateProfileRequest): ApiResponse<UserInfoResponse>

    // ======================================================================
    // 3. 平台账号
    // ======================================================================

    /** register/account：账号注册。 */
    @POST("app/v1/register/account")
    suspend fun registerAccount(@Body body: AccountRegisterRequest): ApiResponse<UserProfile>

    /** user/bind：绑定平台账号。 */
    @POST("app/v1/user/bind")
    suspend fun bindPlatform(@Body body: BindRequest): ApiResponse<UserProfile>

    // ======================================================================
    // 4. 相机商品
    // ======================================================================

    /** cameras：拉取相机商品列表。 */
    @POST("app/v1/camera")
    suspend fun cameras(@Body body: EmptyRequest = EmptyRequest()): ApiResponse<List<CameraGoods>>

    // ======================================================================
    // 5. 会员商品
    // ======================================================================

    /** goods/membership：拉取会员商品列表。 */
    @POST("app/v1/goods/membership")
    suspend fun membershipGoods(@Body body: EmptyRequest = EmptyRequest()): ApiResponse<List<MembershipGoods>>

    // ======================================================================
    // 6. 相机资源
    // ======================================================================

    /** resources：相机资源列表。 */
    @POST("app/v1/camera/resources")
    suspend fun resources(@Body body: ResourcesRequest): ApiResponse<List<ResourcesItem>>

    /** resource/groups：相机资源分组列表。 */
    @POST("app/v1/camera/resource/groups")
    suspend fun resourceGroups(@Body body: ResourceGroupsRequest): ApiResponse<List<ResourceGroupItem>>

    /** camera/resource：相机资源配置。 */
    @POST("app/v1/camera/resource")
    suspend fun cameraResource(@Body body: CameraResourceRequest): ApiResponse<CameraResourceResponse>

    // ======================================================================
    // 7. 订单
    // ======================================================================

    /** order/pay：创建订单并获取支付信息。 */
    @POST("app/v1/order/pay")
    suspend fun pay(@Body body: PayRequest): ApiResponse<PayResponse>

    /** order/status：查询订单状态。 */
    @POST("app/v1/order/status")
    suspend fun orderStatus(@Body body: OrderStatusRequest): ApiResponse<OrderStatusResponse>

    // ======================================================================
    // 8. 埋点
    // ======================================================================

    /** track：上报埋点。 */
    @POST("app/v1/track")
    suspend fun track(@Body body: TrackRequest): ApiResponse<EmptyResponse>

    /** params/submit：提交参数。 */
    @POST("app/v1/params/submit")
    suspend fun submitParams(@Body body: ParamsRequest): ApiResponse<EmptyResponse>

    // ======================================================================
    // 9. 反馈
    // ======================================================================

    /** feedback/upload：上传反馈文件。 */
    @POST("app/v1/feedback/upload")
    suspend fun feedbackUpload(@Body body: FeedbackUploadRequest): ApiResponse<FeedbackUploadResponse>

    /** feedback：提交反馈。 */
    @POST("app/v1/feedback")
    suspend fun feedback(@Body body: FeedbackRequest): ApiResponse<EmptyResponse>

    // ======================================================================
    // 10. 退出登录
    // ======================================================================

    /** logout：退出登录。 */
    @POST("app/v1/auth/logout")
    suspend fun logout(@Body body: EmptyRequest = EmptyRequest()): ApiResponse<EmptyResponse>

    // ======================================================================
    // 11. 图片资源上传
    // ======================================================================

    /** resource/upload：上传图片资源。 */
    @POST("app/v1/resource/upload")
    suspend fun imageUpload(@Body body: ImageUploadRequest): ApiResponse<ImageUploadResponse>
}
