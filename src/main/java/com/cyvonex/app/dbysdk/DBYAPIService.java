/*
 * Retrofit interface: getAuthInfo sends a GET to api/v3/room/authinfo under the base URL with
 * seven query parameters, and the configured converter turns the reply into a DBYClassRoomInfo.
 */
package com.cyvonex.app.dbysdk;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DBYAPIService {
    //获取登录信息
    @GET("api/v3/room/authinfo")
    Call<DBYClassRoomInfo> getAuthInfo(@Query("nickname") String nickname, @Query("partner") String partner, @Query("roomId") String roomId,
                                       @Query("timestamp") String timestamp, @Query("uid") String uid, @Query("userRole") String userRole, @Query("sign") String signString);

}
