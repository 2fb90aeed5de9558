/*
 * Holds the start of a remote verification flow. getAuthType queues an asynchronous call from the
 * captcha REST helper and logs any failure. setReturnValue shows a message as a long toast on the
 * activity's UI thread.
 */
package com.fenbevia.risk.verify;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.fenbevia.risk.api.CaptchaRestAPI;
import com.fenbevia.risk.api.Retrofit2Entry;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.abstracts.AbstractVerify;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RiskVerify extends AbstractVerify {

    public RiskVerify(Context context) {
        super(context);
    }

    //TODO 认证流程
    public void loginRisk(Activity activity) {

    }



    public void getAuthType(String usernamemd5, String[] authtype, Callback<CaptchaRestAPI.Translation> callback) {
        Call<CaptchaRestAPI.Translation> call = Retrofit2Entry.INSTANCE(context).getCaptchaRestHelper()
                .getCall("");

        // enqueue returns at once, and one of the handlers below runs later, when the call
        // completes.
        call.enqueue(new Callback<CaptchaRestAPI.Translation>() {
            @Override
            public void onResponse(Call<CaptchaRestAPI.Translation> call, Response<CaptchaRestAPI.Translation> response) {
            }

            @Override
            public void onFailure(Call<CaptchaRestAPI.Translation> call, Throwable t) {
                Logger.printStackTrace(t);
            }
        });
    }

    private void setReturnValue(Activity activity, final String msg) {
        // Toasts must be shown from the UI thread, so the message is posted there; msg is final so
        // that the anonymous Runnable can capture it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
