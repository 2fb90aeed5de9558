/*
 * Loads splash entries on an IO thread and merges them with a saved JSON config when there is one.
 * It then saves the result back and passes it to the view. The one subscription is kept so that
 * unsubscribe can cancel a fetch still running, while subscribe does nothing. No observeOn is
 * applied, so the view callback runs on the thread the chain emits on.
 */
package com.cyvonex.management.ui.main

import android.text.TextUtils

import com.google.gson.reflect.TypeToken
import com.cyvonex.management.app.AppGsonHolder
import com.cyvonex.management.model.bean.Splash
import com.cyvonex.management.model.repository.SplashRepository
import com.cyvonex.management.util.KVUtil
import com.cyvonex.management.util.ManagementConstants
import com.cyvonex.management.util.Utils

import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers

class MainPresenter(private val mView: MainContract.View?) : MainContract.Presenter {

    init {
        // Rejects a null view at construction, which is what the later mView!! relies on.
        mView ?: throw IllegalArgumentException("view cannot be null")
    }

    private var mSubscription: Subscription? = null

    override fun subscribe() {
    }

    override fun unsubscribe() {
        mSubscription?.unsubscribe()
    }

    /**
     * 1. Fetch splash data and merge it with the stored config
     * 2. save the config to storage
     * 3. pass the splashes to the view
     */
    override fun fetchSplash() {
        mSubscription = SplashRepository.INSTANCE.getSplash()
                .subscribeOn(Schedulers.io())
                .flatMap { newSplashes ->
                    KVUtil.INSTANCE.storageKV.getString(ManagementConstants.SPLASH_CONFIG_KEY, null).let {
                        // A missing or empty stored config passes the fresh list through
                        // unchanged.
                        return@flatMap if (TextUtils.isEmpty(it)) Observable.just(newSplashes)
                        else {
                            // Utils.generateTargetGson takes the stored config and the new list as
                            // JSON, and its result is parsed back into Splash objects.
                            val result = Utils.generateTargetGson(it, AppGsonHolder.getGson().toJson(newSplashes))
                            // The anonymous TypeToken subclass keeps the List<Splash> element type
                            // so Gson builds Splash objects instead of maps.
                            val splashes = AppGsonHolder.getGson().fromJson<List<Splash>>(result, object : TypeToken<List<Splash>>() {}.type)
                            return@flatMap Observable.just(splashes)
                        }
                    }
                }.subscribe({ newSplashes ->
                    KVUtil.INSTANCE.storageKV.putString(ManagementConstants.SPLASH_CONFIG_KEY, AppGsonHolder.getGson().toJson(newSplashes))
                    // --> update ui
                    mView!!.updateLoadFile(newSplashes)
                }, {
                    // Errors from the request, merge or parse are only printed, so nothing is
                    // saved and the view is not updated.
                    it.printStackTrace()
                })
    }
}
