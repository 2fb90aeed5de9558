package com.cyvonex.management.base

/**
 * Has no members; the type parameter is not used here.
 */
interface BaseView<T>
