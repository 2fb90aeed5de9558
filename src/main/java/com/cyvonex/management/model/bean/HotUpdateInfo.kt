/*
 * Gson-mapped hot update description; @Keep stops code shrinking from renaming the fields Gson
 * reads by name.
 */
package com.cyvonex.management.model.bean

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class HotUpdateInfo(
        @SerializedName("content") val content: String,
        val version: String,
        val size: String,
        val updateImmediately: Boolean = false)
