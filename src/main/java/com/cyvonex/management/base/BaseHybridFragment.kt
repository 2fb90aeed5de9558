package com.cyvonex.management.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyvonex.libs.hyper.webview.HyperWebView
import com.cyvonex.management.hybrid.webview.CustomWebChromeClient

/**
 * A page of the app in a HyperWebView: the subclass names the page's url.
 */
abstract class BaseHybridFragment : Fragment() {

    abstract val url: String

    var webView: HyperWebView? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = HyperWebView(requireActivity())
        view.webChromeClient = CustomWebChromeClient(null)
        // Observes the fragment's lifecycle, so the web view follows it without extra calls here.
        lifecycle.addObserver(view)
        view.load(url)
        // Set only once the view is created; before that, and before onCreateView runs, readers
        // get null.
        webView = view
        return view
    }
}
