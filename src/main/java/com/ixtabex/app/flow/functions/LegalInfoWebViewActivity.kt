/*
 * Shows a bundled asset file in a WebView. The file name comes from the intent extra named by
 * extraKey and is loaded from the android_asset folder.
 */
package com.ixtabex.app.flow.functions

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity

class LegalInfoWebViewActivity: BaseActivity() {

    companion object {
        /**
         * Callers can read it to build the intent, but only this class can reassign it.
         */
        var extraKey = "extra_legal_info_type"
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewAndBind(R.layout.activity_legal_info_web_view)

        val assetName = intent.extras
                ?.getString(extraKey)

        val webView = findViewById<View>(R.id.webView_legal_info) as WebView
        webView.webChromeClient = WebChromeClient()
        webView.loadUrl("file:///android_asset/$assetName")
    }
}
