/*
 * Declares Retrofit form-encoded POST endpoints: one sends a version and a data string as a
 * report, and two variants send order data, either asynchronously through a callback or
 * synchronously returning Success.
 */
package bgc.acra;

import com.solderia.kds.Success;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface FreshApi {
    @FormUrlEncoded
    @POST("/freshkds/KDS_Error_report")
    void postreport(@Field("version") String version,@Field("data") String data,ResponseCallback callback);
    @FormUrlEncoded
    @POST("/freshkds/SquareOrders")
    void postorders(@Field("data") String data,Callback<Success> callback);
    @FormUrlEncoded
    @POST("/freshkds/SquareOrders")
    Success postorders(@Field("data") String data);
}
