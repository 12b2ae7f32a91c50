/*
 * Wraps an Android WebView in Compose and tracks network state so cached pages can be shown
 * offline. rememberIsOnline holds a flag that follows the system default network until the
 * composable leaves composition. WarmWebView loads its start page once when it is created and
 * reports the path of each page it moves to back to the caller. Each recomposition sets the
 * WebView's cache mode from the online flag.
 */
package com.mivavel.app

import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Pairs a tab's label and icon with the URL path that tab stands for.
 */
data class WarmTab(val label: String, val path: String, val icon: ImageVector)

/** True on an Android emulator, judged from Build whenever it is read. */
val EMULATOR_MODE get() = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE in setOf("goldfish", "ranchu")

/** Whether the device has a network, following its changes while composed. */
@Composable
fun rememberIsOnline(): Boolean {
    /**
     * The !! throws at once if the context offers no ConnectivityManager.
     */
    val connectivity = LocalContext.current.getSystemService(ConnectivityManager::class.java)!!
    /**
     * The first value is read only on first composition, and remember keeps the flag across
     * recompositions; after that only the callbacks below change it.
     */
    var online by remember { mutableStateOf(connectivity.activeNetwork != null) }
    /**
     * Keyed on the manager, so the callback is registered once, and onDispose unregisters it when
     * the composable leaves composition.
     */
    DisposableEffect(connectivity) {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { online = true }
            override fun onLost(network: Network) { online = false }
        }
        // Only the default network is followed, so a switch from one network to another arrives as
        // onAvailable for the new one.
        connectivity.registerDefaultNetworkCallback(callback)
        onDispose { connectivity.unregisterNetworkCallback(callback) }
    }
    return online
}

/** Loads baseUrl + path once, reports the path of each page it moves to, and serves cache offline. */
@Composable
fun WarmWebView(
    baseUrl: String,
    path: String,
    isOnline: Boolean,
    modifier: Modifier,
    onWebViewReady: (WebView) -> Unit,
    onPathChanged: (String) -> Unit,
) = AndroidView(
    factory = {
        WebView(it).apply {
            settings.javaScriptEnabled = true
            // doUpdateVisitedHistory runs on each history entry, so every move between pages is
            // reported. Only the path is passed on: ".../progress?x=1" reports "/progress". A URL
            // with no path reports nothing.
            webViewClient = object : WebViewClient() {
                override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                    Uri.parse(url).path?.let(onPathChanged)
                }
            }
            // The WebView is handed out before the first load, so the caller already holds it when
            // history starts to change.
            onWebViewReady(this)
            // The factory runs once per view, so a later change to path does not reload the page.
            loadUrl(baseUrl + path)
        }
    },
    modifier = modifier,
    update = { it.settings.cacheMode = if (isOnline) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_CACHE_ELSE_NETWORK },
)
