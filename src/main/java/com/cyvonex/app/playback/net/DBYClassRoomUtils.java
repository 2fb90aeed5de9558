/*
 * Fetches the playback data for a recorded classroom in two asynchronous Retrofit steps and
 * reports the outcome to an ObtainPlaybackInfoCallback. obtainPlaybackInfo loads the classroom
 * info from the given URL and maps its status to an error code. Only a status that passes every
 * check moves on to obtainPlaybackInfoWithClassRoomInfo, which downloads an archive for the room,
 * decodes it with the room id, unzips it and parses it as JSON. The classroom info and that JSON
 * are combined into a PlaybackInfo for onSuccess. Retrofit callbacks run on the main thread on
 * Android, so decoding and unzipping happen there.
 */
package com.cyvonex.app.playback.net;

import com.cyvonex.app.dbyencrypt.DBDecoder;
import com.cyvonex.app.dbysdk.DBYClassRoomInfo;
import com.cyvonex.app.dbysdk.PlaybackInfo;
import com.cyvonex.app.dbysdk.PlaybackInfoService;
import com.cyvonex.app.dbysdk.PlaybackUtils;
import com.cyvonex.app.playback.utils.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class DBYClassRoomUtils {

    private static final String TAG = "DBYClassRoomUtils";

    /**
     * Error codes passed to onError: 1 for a failed HTTP call in either step, 2, 3 and 4 for the
     * matching classroom statuses, and 5 for everything else, including null responses and decode
     * failures.
     */
    public static final int STATUS_CODE_ERROR_NET = 1;
    public static final int STATUS_CODE_ERROR_NO_USER = 2;
    public static final int STATUS_CODE_ERROR_BAD_RECORD = 3;
    public static final int STATUS_CODE_ERROR_RECORDING = 4;
    public static final int STATUS_CODE_ERROR_UNKNOWN = 5;

    /**
     * 课室状态
     * 1:未开始、2:上课中、3:可回放、4:无观看人、5:转换失败、6:转换中
     */
    public static final int CLASS_ROOM_STATUS_CODE_NOT_START = 1;
    public static final int CLASS_ROOM_STATUS_CODE_IS_RUNNING = 2;
    public static final int CLASS_ROOM_STATUS_CODE_CAN_RECORD = 3;
    public static final int CLASS_ROOM_STATUS_CODE_NO_USER = 4;
    public static final int CLASS_ROOM_STATUS_CODE_RECORD_TRANS_ERROR = 5;
    public static final int CLASS_ROOM_STATUS_CODE_RECORD_IS_TRANS = 6;


    public static void obtainPlaybackInfo(final String url, final String roomId, final ObtainPlaybackInfoCallback callback) {
        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("http://api.duobeiyun.com/");
        builder.addConverterFactory(GsonConverterFactory.create());
        final Retrofit retrofit = builder.build();
        final DBYAPIService service = retrofit.create(DBYAPIService.class);
        final Call<DBYClassRoomInfo> call = service.getClassRoomInfo(url);
        call.enqueue(new Callback<DBYClassRoomInfo>() {
            @Override
            public void onResponse(Call<DBYClassRoomInfo> call, Response<DBYClassRoomInfo> response) {
                if (response == null) {
                    callback.onError(STATUS_CODE_ERROR_UNKNOWN, "obtainPlaybackInfo response == null");
                    return;
                }
                final DBYClassRoomInfo classRoomInfo = response.body();
                if (classRoomInfo == null) {
                    callback.onError(STATUS_CODE_ERROR_UNKNOWN, "obtainPlaybackInfo classRoomInfo == null");
                    return;
                }
                final Long status = classRoomInfo.getStatus();
                // The null check must come first: the comparisons unbox the Long, so a null status
                // would throw before reaching them. For example, status 2 yields onError(5,
                // "obtainPlaybackInfo classRoomInfo status: 2").
                if (status == null || status == CLASS_ROOM_STATUS_CODE_NOT_START || status == CLASS_ROOM_STATUS_CODE_IS_RUNNING) {
                    callback.onError(STATUS_CODE_ERROR_UNKNOWN, "obtainPlaybackInfo classRoomInfo status: " + ((status != null) ? status : ""));
                    return;
                } else if (status == CLASS_ROOM_STATUS_CODE_NO_USER) {
                    callback.onError(STATUS_CODE_ERROR_NO_USER, "obtainPlaybackInfo classRoomInfo status: " + status);
                    return;
                } else if (status == CLASS_ROOM_STATUS_CODE_RECORD_TRANS_ERROR) {
                    callback.onError(STATUS_CODE_ERROR_BAD_RECORD, "obtainPlaybackInfo classRoomInfo status: " + status);
                    return;
                } else if (status == CLASS_ROOM_STATUS_CODE_RECORD_IS_TRANS) {
                    callback.onError(STATUS_CODE_ERROR_RECORDING, "obtainPlaybackInfo classRoomInfo status: " + status);
                    return;
                } else {
                    L.e(TAG, "classRoomInfo=" + classRoomInfo.toString());
                    obtainPlaybackInfoWithClassRoomInfo(roomId, classRoomInfo, callback);
                }
            }

            @Override
            public void onFailure(Call<DBYClassRoomInfo> call, Throwable t) {
                callback.onError(STATUS_CODE_ERROR_NET, "obtainPlaybackInfo onFailure: " + ((t != null) ? t.toString() : ""));
            }
        });
    }

    private static void obtainPlaybackInfoWithClassRoomInfo(final String roomId, final DBYClassRoomInfo classRoomInfo, final ObtainPlaybackInfoCallback callback) {
        final Retrofit.Builder builder = new Retrofit.Builder();
        // The base URL is read from PlaybackUtils on each call. Every failure inside onResponse
        // calls changeCurrentPlaybackInfoUrlPrefix before reporting, so a later attempt builds
        // from whatever prefix that leaves. onFailure reports code 1 without changing it.
        builder.baseUrl(PlaybackUtils.currentPlaybackInfoUrlPrefix() + "/");
        builder.addConverterFactory(GsonConverterFactory.create());
        final Retrofit retrofit = builder.build();
        final PlaybackInfoService service = retrofit.create(PlaybackInfoService.class);
        final Call<ResponseBody> call = service.getPlaybackInfo(roomId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response == null) {
                    PlaybackUtils.changeCurrentPlaybackInfoUrlPrefix();
                    callback.onError(STATUS_CODE_ERROR_UNKNOWN, "obtainPlaybackInfoWithClassRoomInfo response == null");
                    return;
                }
                final ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    PlaybackUtils.changeCurrentPlaybackInfoUrlPrefix();
                    callback.onError(STATUS_CODE_ERROR_UNKNOWN, "obtainPlaybackInfoWithClassRoomInfo responseBody == null");
                    return;
                }
                ZipInputStream zis = null;
                ByteArrayOutputStream bos = null;
                try {
                    // bytes() reads the whole body into memory; an IOException here lands in the
                    // catch below and ends in the generic error.
                    final byte[] encryptData = responseBody.bytes();
                    if (encryptData == null) {
                        PlaybackUtils.changeCurrentPlaybackInfoUrlPrefix();
                        callback.onError(STATUS_CODE_ERROR_UNKNOWN, "obtainPlaybackInfoWithClassRoomInfo encryptData == null");
                        return;
                    }
                    final DBDecoder decoder = new DBDecoder();
                    // The decoder takes the room id together with the downloaded bytes; a null
                    // result is treated as a decode failure.
                    final byte[] decryptData = decoder.decodeData(roomId, encryptData);
                    if (decryptData == null) {
                        PlaybackUtils.changeCurrentPlaybackInfoUrlPrefix();
                        callback.onError(STATUS_CODE_ERROR_UNKNOWN, "obtainPlaybackInfoWithClassRoomInfo decryptData == null");
                        return;
                    }
                    zis = new ZipInputStream(new ByteArrayInputStream(decryptData));
                    bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    // Every non-directory entry is appended to the same buffer, so an archive with
                    // several files yields their contents concatenated in entry order before the
                    // JSON parse.
                    while (true) {
                        final ZipEntry zipEntry = zis.getNextEntry();
                        if (zipEntry == null) {
                            break;
                        }
                        if (zipEntry.isDirectory()) {

                        } else {
                            int len;
                            while ((len = zis.read(buffer)) > 0) {
                                bos.write(buffer, 0, len);
                            }
                        }
                    }
                    bos.flush();
                    final byte[] data = bos.toByteArray();
                    // Decodes with the platform default charset, which is UTF-8 on Android.
                    final String playbackDataString = new String(data);
                    final JSONObject playbackData = new JSONObject(playbackDataString);
                    final PlaybackInfo playbackInfo = PlaybackInfo.createPlaybackInfo(classRoomInfo, playbackData);
                    callback.onSuccess(playbackInfo);
                    // Returning here still runs the finally block, and it skips the error report
                    // after it.
                    return;
                } catch (final IOException e) {
                    // Do nothing
                } catch (final JSONException e) {
                    // Do nothing
                } finally {
                    if (zis != null) {
                        try {
                            zis.close();
                        } catch (final IOException e1) {
                            // Do nothing
                        }
                    }
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (final IOException e1) {
                            // Do nothing
                        }
                    }
                }
                // Reached only when the try block threw a caught exception; every other path
                // inside it has already returned.
                PlaybackUtils.changeCurrentPlaybackInfoUrlPrefix();
                callback.onError(STATUS_CODE_ERROR_UNKNOWN, "obtainPlaybackInfoWithClassRoomInfo end error");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError(STATUS_CODE_ERROR_NET, "obtainPlaybackInfoWithClassRoomInfo onFailure: " + ((t != null) ? t.toString() : ""));
            }
        });
    }

    public interface ObtainPlaybackInfoCallback {
        void onError(final int statusCode, final String errorInfo);

        void onSuccess(final PlaybackInfo playbackInfo);
    }

    public interface DBYAPIService {
        @GET
        Call<DBYClassRoomInfo> getClassRoomInfo(@Url final String url);
    }
}
