/*
 * Declares Retrofit REST endpoints for login, subscription checks, devices, orders and order
 * status; Retrofit generates the implementation from the annotations. Methods that take a Callback
 * run asynchronously and deliver the converted result to it. Methods that return a value block the
 * calling thread, so they cannot run on Android's main thread. Signed-in calls pass the user email
 * and token in the X-User-Email and X-User-Token headers, and device-specific calls add X-Device.
 * Methods marked FormUrlEncoded send their Field values as a form body, while Body parameters are
 * converted to a request body.
 */
package com.solderia.kds;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface FreshApi {
    //******************************************
    //
    // Login and user information
    //
    //******************************************
    @FormUrlEncoded
    @POST("/api/v1/users/sign_in")
    void login(@Header("Accept") String mediaType,
               @Field("user[email]") String userName,
               @Field("user[password]") String userPassword,
               @Header("X-Device") String device,
               Callback<Login> callback);

    /**
     * A GET with no body; the caller chooses the Accept header, and the reply is converted into a
     * SubscriptionHolder.
     */
    @GET("/api/v1/subscriptions/verify")
    void verifySubscription(@Header("Accept") String mediaType,
                            @Header("X-User-Email") String userName,
                            @Header("X-User-Token") String userToken,
                            @Header("X-Device") String device,
                            Callback<SubscriptionHolder> callback);

    //******************************************
    //
    // Device data - ping, get, etc
    //
    //******************************************
    @FormUrlEncoded
    @POST("/api/v1/devices")
    void createDevice(@Header("Accept") String mediaType,
                      @Header("X-User-Email") String userName,
                      @Header("X-User-Token") String userToken,
                      @Field("device[name]") String name,
                      @Field("device[identifier]") String identifier,
                      Callback<Login> callback);

    /**
     * Sends location, network SSID and signal strength for the device named in X-Device; the
     * callback gets the raw Response with no conversion.
     */
    @FormUrlEncoded
    @PATCH("/api/v1/devices/me")
    void ping(@Header("X-User-Email") String userName,
              @Header("X-User-Token") String userToken,
              @Header("X-Device") String device,
              @Field("device[longitude]") String lon,
              @Field("device[latitude]") String lat,
              @Field("device[network_ssid]") String ssid,
              @Field("device[network_strength]") int signalStrength,
              Callback<retrofit.client.Response> cb);

    /**
     * The same request as the callback version, but it blocks and returns the raw Response;
     * Retrofit raises RetrofitError for network or HTTP failures.
     */
    @FormUrlEncoded
    @PATCH("/api/v1/devices/me")
    retrofit.client.Response ping(@Header("X-User-Email") String userName,
                                  @Header("X-User-Token") String userToken,
                                  @Header("X-Device") String device,
                                  @Field("device[longitude]") String lon,
                                  @Field("device[latitude]") String lat,
                                  @Field("device[network_ssid]") String ssid,
                                  @Field("device[network_strength]") int signalStrength);

    /**
     * Lists the account's devices into an AndroidDeviceList; no X-Device header is sent.
     */
    @GET("/api/v1/devices")
    void getDevices(@Header("Accept") String mediaType,
                    @Header("X-User-Email") String userName,              // required username
                    @Header("X-User-Token") String userToken,             // required user token
                    Callback<AndroidDeviceList> callback);

    /**
     * Changes the identifier of the device chosen by its numeric id in the path, instead of by
     * X-Device.
     */
    @FormUrlEncoded
    @PATCH("/api/v1/devices/{id}")
    void updateDevice(@Path("id") int id,
                      @Header("X-User-Email") String userName,
                      @Header("X-User-Token") String userToken,
                      @Field("device[identifier]") String identifier,
                      Callback<retrofit.client.Response> cb);

    /**
     * Fetches the caller's own device, selected by X-Device, into an AndroidDeviceHolder.
     */
    @GET("/api/v1/devices/me")
    void getDevice(@Header("Accept") String mediaType,
                   @Header("X-User-Email") String userName,              // required username
                   @Header("X-User-Token") String userToken,             // required user token
                   @Header("X-Device") String device,          // required device pointer
                   Callback<AndroidDeviceHolder> callback);

    //******************************************
    //
    // Order, Bump, Recall
    //
    //******************************************

    @POST("/api/v1/orders")
    OrderHolder postOrder(@Header("X-User-Email") String userName,     // required username
                          @Header("X-User-Token") String userToken,    // required user token
                          @Header("X-Device") String device,            // required device pointer
                          @Body OrderHolder orderHolder);                            // order sent as JSON body

    /**
     * Blocks until the server answers; bumped_at goes out as a form field in whatever string
     * format the caller supplies.
     */
    @FormUrlEncoded
    @PATCH("/api/v1/orders/{order_id}")
    retrofit.client.Response postBump(@Header("X-User-Email") String userName,     // required username
                                      @Header("X-User-Token") String userToken,    // required user token
                                      @Header("X-Device") String device,           // required device pointer
                                      @Path("order_id") int id,                                 // id of the order
                                      @Field("order[bumped_at]") String now);                   // bump time now

    /**
     * The empty object goes through Retrofit's converter, which is Gson by default, to form the
     * JSON body.
     */
    @PATCH("/api/v1/orders/{order_id}/recall")
    retrofit.client.Response recallOrder(@Header("X-User-Email") String userName,     // required username
                                      @Header("X-User-Token") String userToken,    // required user token
                                      @Header("X-Device") String device,           // required device pointer
                                      @Path("order_id") int id,                                 // id of the order
                                      @Body Object empty);                                      // {}: a PATCH needs a body

    //******************************************
    //
    // Status
    //
    //******************************************
    @FormUrlEncoded
    @PUT("/posintegration/api/OrderStatus")
    void putOrderStatus(@Field("OrderId") int orderId,
                        @Field("OrderStatus") int orderStatus,
                        Callback<retrofit.client.Response> cb);

    /**
     * Same path as putOrderStatus, but the status is sent as a converted ToGoOrderStatus body
     * rather than the OrderId and OrderStatus form fields.
     */
    @PUT("/posintegration/api/OrderStatus")
    void putOrderStatusBody(@Body ToGoOrderStatus orderStatus,
                            Callback<retrofit.client.Response> cb);
}
