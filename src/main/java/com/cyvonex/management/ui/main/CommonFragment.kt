/*
 * Shows a hybrid web page whose address ends in a hash taken from the fragment's arguments. In
 * debug builds with a stored debug IP, it loads index.html from that host; otherwise the stored
 * user role chooses between two fixed hosts.
 */
package com.cyvonex.management.ui.main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils

import com.cyvonex.management.BuildConfig
import com.cyvonex.management.base.BaseHybridFragment
import com.cyvonex.management.util.KVUtil
import com.cyvonex.management.util.ManagementConstants

class CommonFragment : BaseHybridFragment() {

     override val url: String get() {
         val hash = if (arguments != null) arguments!!.getString(EXTRA_HASH) else ""
         val debugIp = KVUtil.INSTANCE.debugKV.getString(ManagementConstants.DEBUG_IP_INFO, "")
         if (BuildConfig.DEBUG && !TextUtils.isEmpty(debugIp)) {
             return (if (debugIp != null && !debugIp.startsWith("http://")) "http://" else "") + "$debugIp/index.html#$hash"
         } else {
             return KVUtil.INSTANCE.storageKV.getString(ManagementConstants.USER_ROLE, ManagementConstants.USER_ROLE_DEFAULT)!!.lowercase().let {
                 // Role "cc" in any letter case picks the cc host, and every other role falls back
                 // to the lp-mobile host.
                 if (it.equals("CC", ignoreCase = true)) {
                     "https://cc.management.example#" + hash
                 } else {
                    "https://lp-mobile.example#" + hash
                 }
             }
         }
    }

    companion object {
        private var EXTRA_HASH = "extra_hash"

        /**
         * Puts pageHash under EXTRA_HASH in the arguments, where url reads it, and arguments are
         * kept when the fragment is recreated.
         */
        fun newInstance(pageHash: String): Fragment {
            return CommonFragment().apply {
                val bundle = Bundle()
                bundle.putString(EXTRA_HASH, pageHash)
                this.arguments = bundle
            }
        }
    }
}
