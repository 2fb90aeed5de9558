/*
 * Bridge module "toast": show displays the given text as a short Android toast in the WebView's
 * context.
 */
package com.cyvonex.libs.hyper.module;

import android.support.annotation.Keep;
import android.widget.Toast;

import com.taobao.weex.annotation.JSMethod;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.Module;
import com.cyvonex.libs.hyper.Param;

@Module(name = "toast", forWebView = true, forWeex = true)
@Keep
public class Notice extends HyperModule{
    @JSMethod
    public void show(@Param("text")String text, @Param("duration")int duration) {
        // Must run on a thread with a Looper, as Toast requires.
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
