/*
 * Sends the collected data to the server after a successful collection, then uploads any stored
 * crash record. onSuccess adds business data gathered earlier through addBusinessData to the JSON
 * object and passes the serialized JSON through SDKEntryv2's encode. It then posts the result
 * asynchronously, and a 200 reply stores the returned session on SDKEntryv2. If a non-empty
 * record.dat exists in the runtime directory, its text is posted separately. The progress and
 * failure callbacks do nothing.
 */
package com.fenbevia.risk.sdkv2.interfaces;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fenbevia.risk.ICollectCallback;
import com.fenbevia.risk.api.CrashInfoRestAPI;
import com.fenbevia.risk.api.DeviceInfoRestAPI;
import com.fenbevia.risk.api.Retrofit2Entry;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.configure.apply.SelfAppCfg;
import com.fenbevia.risk.sdkv2.SDKEntryv2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DefaultCollectCallback implements ICollectCallback {

    /**
     * 上下文
     */
    private Context context;
    /**
     * 业务参数
     */
    private HashMap<String, Object> businessData;

    /**
     * 构造函数
     *
     * @param context
     */
    public DefaultCollectCallback(Context context) {

        this.context = context;
        // Starts empty, so onSuccess skips the merge until addBusinessData supplies entries;
        // nothing here clears it, so entries carry over into every later onSuccess call.
        businessData = new HashMap<>();
    }

    /**
     * 成功回调
     *
     * @param data
     */
    @Override
    public void onSuccess(JSONObject data) {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            /**
             * 附加业务数据
             */
            if (businessData.size() != 0) {
                // The map is serialized with sorted keys and parsed back, so it is attached as a
                // nested JSON object rather than a raw map, under the key exactly as written.
                data.put("bussinesData", JSON.parseObject(new String(JSON.toJSONBytes(businessData, SerializerFeature.MapSortField), "UTF-8")));
            }

            byte[] bs = JSON.toJSONBytes(data);
            // The stream holds the output of encode, not the raw JSON, and the request body below
            // is built from that stream's text.
            stream.write(SDKEntryv2.INSTANCE().encode(new String(bs)).getBytes());

            /**
             * 推送收集信息json文件
             */

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), stream.toString());
            // enqueue returns at once, so the crash upload below starts without waiting for this
            // reply.
            Retrofit2Entry.INSTANCE(context).getNewtonRestHelper().postback(body).enqueue(new Callback<DeviceInfoRestAPI.Translation>() {
                @Override
                public void onResponse(Call<DeviceInfoRestAPI.Translation> call, Response<DeviceInfoRestAPI.Translation> response) {
                    try {
                        int code = response.code();
                        if (code == 200) {
                            // Any exception here, such as from a reply without a body, is logged
                            // by the catch below instead of leaving the callback.
                            SDKEntryv2.INSTANCE().setDeviceFingerprintSession(response.body().session);
                            response.body().show();

                        } else {
                            Logger.err("DeviceInfoRestAPI.code:" + code);
                        }
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                }

                @Override
                public void onFailure(Call<DeviceInfoRestAPI.Translation> call, Throwable t) {
                    // A network failure is only logged; the collected data is not queued for a
                    // resend.
                    Logger.printStackTrace(t);
                }
            });

            /**
             * 推送异常内容
             */
            final File file_save = new File(SelfAppCfg.INSTANCE(context).dir_runtime, "record.dat");
            // The crash upload is optional: a missing or empty record.dat skips it entirely.
            if (file_save.exists()) {

                String record = FileUtils.readFileToString(file_save, "utf-8");
                if (!StringUtils.isEmpty(record)) {

                    RequestBody crashInfobody = RequestBody.create(MediaType.parse("application/text"), record);
                    Retrofit2Entry.INSTANCE(context).getCrashInfoRestHelper().postback(crashInfobody).enqueue(new Callback<CrashInfoRestAPI.Translation>() {
                        @Override
                        public void onResponse(Call<CrashInfoRestAPI.Translation> call, Response<CrashInfoRestAPI.Translation> response) {
                            try {
                                int code = response.code();
                                if (code == 200) {

                                    response.body().show();
                                } else {

                                    Logger.err("CrashInfoRestAPI.code:" + code);
                                }
                                // This runs after any response, 200 or not, but not on onFailure:
                                // the record is emptied so it is not sent again.
                                FileUtils.writeStringToFile(file_save, "", "utf-8");

                            } catch (Exception e) {

                                Logger.printStackTrace(e);
                            }
                        }

                        @Override
                        public void onFailure(Call<CrashInfoRestAPI.Translation> call, Throwable t) {

                            // On failure record.dat is left as it is, so its content is sent again
                            // by the next onSuccess.
                            Logger.printStackTrace(t);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // An exception from serializing, encoding or reading the file ends onSuccess; if it is
            // thrown before the first enqueue, nothing is sent.
            Logger.printStackTrace(e);
        }
    }

    /**
     * 进度回调
     *
     * @param process
     * @param clazz   捕获类
     */
    @Override
    public void onProcess(int process, Class<?> clazz) {

    }

    /**
     * 失败回调
     *
     * @param e
     */
    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void addBusinessData(HashMap<String, Object> map) {
        if (map != null) {

            // Keys already present are overwritten by the new values, and a null map is ignored.
            businessData.putAll(map);
        }
    }
}
