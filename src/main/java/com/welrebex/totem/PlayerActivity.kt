/*
 * Shows a full-screen WebView configured from the "VCD_CONFIG" preferences, with JavaScript on and
 * the saved rotation applied. It loads the saved video wall URL as is, or otherwise the saved base
 * URL with the saved token added as a query parameter. Back reopens MainActivity with FORCE_CONFIG
 * set and closes the player, so the setup form comes back rather than the player.
 */
package com.welrebex.totem

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * Player: a página configurada em tela cheia, girada pela rotação salva.
 */
class PlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("VCD_CONFIG", Context.MODE_PRIVATE)
        // Defaults to 0 when nothing is saved; any value other than 90 or 270 leaves the page at
        // full-screen size.
        val rotation = prefs.getInt("rotation", 0)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        webView.rotation = rotation.toFloat()
        // Sideways, the page is the screen's height × width so that it still fills the screen.
        val screen = resources.displayMetrics
        val sideways = rotation == 90 || rotation == 270
        setContentView(webView, FrameLayout.LayoutParams(
            if (sideways) screen.heightPixels else MATCH_PARENT,
            if (sideways) screen.widthPixels else MATCH_PARENT,
            Gravity.CENTER
        ))
        // A null string becomes "" and falls through ifBlank. For example, url "…/playtotem/" and
        // token "abc" load "…/playtotem/?token=abc".
        webView.loadUrl(prefs.getString("video_wall_url", "").orEmpty().ifBlank {
            Uri.parse(prefs.getString("url", "")).buildUpon()
                .appendQueryParameter("token", prefs.getString("token", "")).build().toString()
        })
    }

    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java).putExtra("FORCE_CONFIG", true))
        finish()
    }
}
