/*
 * Bridge module "history": back steps back in the container's history, or, when there is nothing
 * to go back to, tells the container's finish listener to finish. go passes its index to the
 * engine-wide GoBackCallBack.
 */
package com.cyvonex.libs.hyper.module;

import android.support.annotation.Keep;

import com.taobao.weex.annotation.JSMethod;
import com.cyvonex.libs.hyper.FinishListener;
import com.cyvonex.libs.hyper.HyperContainer;
import com.cyvonex.libs.hyper.HyperEngine;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.Module;
import com.cyvonex.libs.hyper.Param;

@Module(name = "history", forWebView = true, forWeex = true)
@Keep
public class History extends HyperModule{
    @JSMethod
    public void back() {
        HyperContainer container = getHyperContainer();
        if (container.canGoBack()) {
            container.goBack();
        } else {
            FinishListener finishListener = container.getFinishListener();
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }
    }

    @JSMethod
    public void go(@Param("index")int index) {
        // Does nothing when no callback is set; the index is passed through unchecked.
        if (HyperEngine.getGoBackCallBack() != null) {
            HyperEngine.getGoBackCallBack().onCallGoBack(index);
        }
    }
}
