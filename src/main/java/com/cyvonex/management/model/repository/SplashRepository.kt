/*
 * Fetches splash entries from the SplashApi service built by ServiceFactory and strips the
 * response wrapper, so callers get a plain list. Callers reach it through the companion's shared
 * INSTANCE, and getSplash returns an Observable of that list for them to schedule and subscribe
 * to.
 */
package com.cyvonex.management.model.repository

import com.cyvonex.management.model.ServiceFactory
import com.cyvonex.management.model.api.SplashApi
import com.cyvonex.management.model.bean.Splash
import com.cyvonex.management.util.Utils

import rx.Observable

class SplashRepository {

    private val mSplashApi: SplashApi = ServiceFactory.createService(SplashApi::class.java)
    /**
     * Get the first page information
     */
    fun getSplash(): Observable<List<Splash>> {

        // The request parameter is the screen density minus one, and the wrapper's data field is
        // mapped out so only the list is emitted.
        return mSplashApi.getSplash(Utils.getDensity() - 1).map { it.data }
    }

    companion object {
        private val mockData = "[\n" +
                "    {\n" +
                "        \"id\": 1,\n" +
                "        \"picType\": 1,\n" +
                "        \"show_begin_date\": 233,\n" +
                "        \"show_end_date\": 244,\n" +
                "        \"pic_url\": \"http://a.hiphotos.baidu.com/image/pic/item/728da9773912b31b38b68ca38b18367adbb4e166.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"id\": 3,\n" +
                "        \"picType\": 1,\n" +
                "        \"show_begin_date\": 1111111,\n" +
                "        \"show_end_date\": 1111111,\n" +
                "        \"pic_url\": \"http://a.hiphotos.baidu.com/image/pic/item/728da9773912b31b38b68ca38b18367adbb4e166.jpg\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"id\": 2,\n" +
                "        \"picType\": 1,\n" +
                "        \"show_begin_date\": 11111,\n" +
                "        \"show_end_date\": 22222,\n" +
                "        \"pic_url\": \"http://a.hiphotos.baidu.com/image/pic/item/728da9773912b31b38b68ca38b18367adbb4e166.jpg\"\n" +
                "    }\n" +
                "]"

        /**
         * One shared instance is created when the companion is first used, though the public
         * constructor still lets other code make more.
         */
        val INSTANCE = SplashRepository()
    }

}
