/*
 * Shows a web page in a WebView under a toolbar, taking the address and an optional JSON string of
 * custom params from the launching intent. onCreate inflates views by resource name, sets the
 * toolbar title from the JSON "title" key, configures the WebView settings and user agent, and
 * installs a WebClient that shows a progress bar while a page loads. It then exposes a JSImpl
 * object to page scripts and loads the URL, sending the parsed params as extra headers when there
 * are any. The lifecycle callbacks pass resume, pause and destroy on to the WebView, and the
 * toolbar's home button closes the screen.
 */
package com.velberia.shiyou.omnisdk.project.ui

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import com.velberia.shiyou.omnisdk.basic.DeviceUtils
import com.velberia.shiyou.omnisdk.basic.JsonUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.PlatformUtils
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getLayoutId
import com.velberia.shiyou.omnisdk.basic.omniUserAgent
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.project.web.JSImpl
import com.velberia.shiyou.omnisdk.project.web.WebViewClientImpl

open class BrowserActivity : AppCompatActivity() {

    private val tag = "BrowserActivity# "

    /**
     * Name under which JSImpl is visible to page JavaScript, as window.syAndroid.
     */
    private val jsInterfaceName = "syAndroid"
    private lateinit var mWebView: WebView
    /**
     * Assigned in onCreate before any page is loaded, so WebClient can rely on it in its page
     * callbacks.
     */
    lateinit var mProgress: ContentLoadingProgressBar

    companion object {
        /**
         * Intent extra keys; BrowserUtils writes both when it starts this activity.
         */
        const val keyUrl = "hrefUrl"
        const val keyCustomParams = "customParams"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = this
        setContentView("activity_web_view".getLayoutId(context))

        val toolbar = findViewById<Toolbar>("toolbar".getId(context))
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        mWebView = findViewById("web_view".getId(context))
        mProgress = findViewById("progress".getId(context))

        LogUtils.debugI(tag, "onCreate, intent " + intent.extras)
        val hrefUrl = intent.getStringExtra(keyUrl)
        val customParams = intent.getStringExtra(keyCustomParams)
        // Stays empty when no params are given, which selects the plain loadUrl call below.
        var customParamsMap: Map<String, String> = mapOf()
        if (!customParams.isNullOrEmpty()) {
            // customParams is a JSON object whose "title" value becomes the toolbar title.
            val title = JsonUtils.getValue(customParams, "title") as String
            LogUtils.debugI(tag, "onCreate, title $title")
            supportActionBar?.title = title
            // Every entry becomes a request header. For example, {"title":"Help"} sets the title
            // "Help" and also sends the header title: Help.
            @Suppress("UNCHECKED_CAST")
            customParamsMap = customParams.toMap() as Map<String, String>
        }

        // Settings, user agent, client and JS interface are all set up before loadUrl, because the
        // first request is made with whatever is configured at that point.
        setJavaScriptEnabled(mWebView)
        setUserAgent(mWebView)
        mWebView.webViewClient = WebClient(context)

        // JSImpl receives the raw JSON string, which may be null or empty.
        val mJSImpl = JSImpl(this, customParams)
        mWebView.addJavascriptInterface(mJSImpl, jsInterfaceName)

        // customParams are sent along as extra HTTP headers
        if (customParamsMap.isEmpty())
            mWebView.loadUrl(hrefUrl)
        else
            mWebView.loadUrl(hrefUrl, customParamsMap)
    }

    override fun onResume() {
        if (mWebView != null) {
            // resumeTimers undoes the pauseTimers from onPause, which affects every WebView in the
            // process, not just this one.
            mWebView.onResume()
            mWebView.resumeTimers()
        }
        super.onResume()
    }

    override fun onPause() {
        if (mWebView != null) {
            // pauseTimers stops layout, parsing and JavaScript timers for all WebViews in the app
            // while this screen is in the background.
            mWebView.onPause()
            mWebView.pauseTimers()
        }
        super.onPause()
    }

    override fun onDestroy() {
        if (mWebView != null) {
            // The WebView cannot be used after destroy, so it is released here, before the
            // activity is torn down.
            mWebView.clearHistory()
            mWebView.destroy()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow, enabled in onCreate, arrives as android.R.id.home and closes
        // this screen.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setUserAgent(webView: WebView) {
        // Appends to the existing default string rather than replacing it, producing for example
        // "<default> /clientPlat=android/sdkVersion=<SDK_VERSION>/lang=<language>/
        // <omniUserAgent>".
        val oldUserAgent = webView.settings.userAgentString
        val newUserAgent = " /clientPlat=android" +
                "/sdkVersion=$SDK_VERSION" +
                "/lang=${DeviceUtils.getLanguage()}/ " +
                omniUserAgent
        webView.settings.userAgentString = oldUserAgent + newUserAgent
        LogUtils.debugI(tag, "onCreate, userAgentString ${webView.settings.userAgentString}")
    }

    /**
     * Turns on JavaScript and DOM storage, allows pinch zoom without on-screen controls, and turns
     * off file-URL access. On API 21 and later it also allows mixed content in compatibility mode
     * and third-party cookies for this WebView.
     */
    private fun setJavaScriptEnabled(webView: WebView) {
        try {
            val settings = webView.settings
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            // Removed from newer platforms; its failure must not skip the settings below.
            runCatching { settings.setAppCacheEnabled(false) }
            settings.allowFileAccess = false
            settings.allowFileAccessFromFileURLs = false
            settings.allowUniversalAccessFromFileURLs = false
            settings.savePassword = false
            // mixedContentMode and setAcceptThirdPartyCookies exist only from API 21.
            if (PlatformUtils.is21OrHigher()) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
            }
        } catch (e: Throwable) {
            // ignore e
        }
    }

    /**
     * Declared inner so that it can reach mProgress: the bar is shown when a page starts loading
     * and hidden after the base class has handled the finished page.
     */
    inner class WebClient(context: Context) : WebViewClientImpl(context) {
        public override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            mProgress.show()
            super.onPageStarted(view, url, favicon)
        }

        public override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            mProgress.hide()
        }
    }

}
