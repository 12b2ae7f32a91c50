/*
 * Robolectric tests that launch MainActivity and check its tabs, WebView loads, back handling,
 * offline banner and guest entry. start closes any earlier scenario before it launches the
 * activity again, so one test can relaunch it several times. The helpers find the WebView in the
 * view tree and read its shadow, which records the URLs it loaded. visit stands in for page
 * navigation by calling the client's history callback directly.
 */
package com.mivavel.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var activity: MainActivity
    private val site = BuildConfig.WEB_BASE

    /**
     * With a path, start sends a VIEW intent for site + path limited to this app's package.
     * Without one it uses the launcher intent, and waitForIdle lets Compose settle before the
     * checks run.
     */
    private fun start(path: String? = null) {
        val app = RuntimeEnvironment.getApplication()
        scenario?.close()
        scenario = ActivityScenario.launch<MainActivity>(
            path?.let { Intent(Intent.ACTION_VIEW, Uri.parse(site + it)).setPackage(app.packageName) }
                ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!,
        ).onActivity { activity = it }
        compose.waitForIdle()
    }

    /**
     * Searches the view tree depth-first and returns the first WebView it finds, or null if there
     * is none.
     */
    private fun View.find(): WebView? = this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.find() }
    private val webView get() = activity.window.decorView.find()!!
    private val shadow get() = shadowOf(webView)

    private fun assertShows(tab: String, path: String) {
        compose.onNodeWithText(tab).assertIsSelected()
        assertEquals(site + path, shadow.lastLoadedUrl)
    }

    private fun visit(path: String) = compose.runOnIdle { shadow.webViewClient.doUpdateVisitedHistory(webView, site + path, false) }
    /**
     * Returns isFinishing, so a caller sees true only when back closed the activity.
     */
    private fun pressBack() = compose.runOnIdle { activity.onBackPressedDispatcher.onBackPressed(); activity.isFinishing }

    @Test fun launch() {
        start()
        assertEquals(R.style.Theme_MivaVel, shadowOf(activity).callGetThemeResId())
        listOf("MivaVel", "Text", "Practice", "Missions", "Progress").forEach { compose.onNodeWithText(it).assertExists() }
        assertShows("Today", "/home")
    }

    /**
     * A path that belongs to no tab falls back to Today at /home.
     */
    @Test fun deepLink() {
        start("/field")
        assertShows("Missions", "/field")
        start("/other")
        assertShows("Today", "/home")
    }

    @Test fun switchTab() {
        start()
        compose.onNodeWithText("Practice").performClick()
        assertShows("Practice", "/spar")
    }

    /**
     * The query is ignored when the tab is chosen, and a path under /home leaves Progress
     * selected.
     */
    @Test fun followThePage() {
        start()
        visit("/progress?x=1")
        compose.onNodeWithText("Progress").assertIsSelected()
        visit("/home/article")
        compose.onNodeWithText("Progress").assertIsSelected()
    }

    /**
     * With no history, back finishes the activity. With history, back goes back once in the
     * WebView and the activity stays open.
     */
    @Test fun back() {
        start()
        assertEquals(true, pressBack())
        start()
        shadow.setCanGoBack(true)
        visit("/home/article")
        assertEquals(false, pressBack())
        assertEquals(1, shadow.goBackInvocations)
    }

    @Test fun offline() {
        start()
        val banner = compose.onNodeWithText("Offline · showing cached content")
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        banner.assertDoesNotExist()
        // Sends onLost to every registered callback to simulate losing the network, which shows
        // the banner and switches the WebView to cache-first.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        banner.assertExists()
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.settings.cacheMode)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        banner.assertDoesNotExist()
        assertEquals(WebSettings.LOAD_DEFAULT, webView.settings.cacheMode)
    }

    @Test fun guest() {
        start()
        compose.onNodeWithText("Guest").assertDoesNotExist()
        // EMULATOR_MODE reads Build each time, so a generic fingerprint followed by a relaunch
        // makes the Guest option appear.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64")
        start()
        compose.onNodeWithText("Guest").performClick()
        assertEquals("$site/home?guest=true", shadow.lastLoadedUrl)
    }
}
