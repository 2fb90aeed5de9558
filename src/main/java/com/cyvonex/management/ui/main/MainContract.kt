/*
 * Pairs the main screen's presenter, which fetches splash entries, with the view that receives the
 * resulting list.
 */
package com.cyvonex.management.ui.main

import com.cyvonex.management.base.BasePresenter
import com.cyvonex.management.base.BaseView
import com.cyvonex.management.model.bean.Splash

interface MainContract {

    interface Presenter : BasePresenter {
        fun fetchSplash()
    }

    interface View : BaseView<Presenter> {
        fun updateLoadFile(splashes: List<Splash>)
    }
}
