package com.cyvonex.management.base

/**
 * Declares subscribe and unsubscribe; no order between them is enforced here.
 */
interface BasePresenter {
    fun subscribe()

    fun unsubscribe()
}
