/*
 * Retrofit GET of {roomId}/playback.dat under the base URL. The body comes back as a raw
 * ResponseBody for the caller to parse.
 */
package com.cyvonex.app.dbysdk;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface PlaybackInfoService {
    @GET("{roomId}/playback.dat")
    Call<ResponseBody> getPlaybackInfo(@Path("roomId") String roomId);
}
