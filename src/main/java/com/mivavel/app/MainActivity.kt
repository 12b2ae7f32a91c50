/*
 * Hosts a web app inside a Compose shell, where a fixed list of tabs maps labels and icons to URL
 * paths under a base URL, and a WebView shows the selected tab's page. Selection flows both ways:
 * tapping a tab loads its path, and when the WebView reports a new path the matching tab is
 * selected. Once the WebView is ready its instance is kept in remembered state, so the top bar,
 * the tab bar and the back handler can all drive it. A banner sits above the top bar whenever
 * connectivity reports offline.
 */
package com.mivavel.app

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * List order is the tab bar order and the meaning of the selectedTab index; lookups take the first
 * match, so each path should appear once.
 */
private val TABS = listOf(
    WarmTab("Today",     "/home",     Icons.Filled.Home),
    WarmTab("Text",      "/text",     Icons.Filled.Edit),
    WarmTab("Practice",  "/spar",     Icons.Filled.People),
    WarmTab("Missions",  "/field",    Icons.Filled.LocationOn),
    WarmTab("Progress",  "/progress", Icons.Filled.BarChart),
)

@Composable
fun MivaVelShell(baseUrl: String, initialPath: String? = null) {
    // Resolve start tab from optional deep-link path
    val initialTab = remember(initialPath) {
        // With "/spar" the lookup gives index 2, while an unknown path such as "/settings" gives
        // -1, which takeIf turns into null, so the Today tab at 0 is used.
        val path = initialPath ?: "/home"
        TABS.indexOfFirst { it.path == path }.takeIf { it >= 0 } ?: 0
    }
    var selectedTab by remember { mutableIntStateOf(initialTab) }
    // Stays null until WarmWebView calls onWebViewReady, and every use goes through ?., so taps
    // made before then change the tab but load nothing.
    val webViewRef  = remember { mutableStateOf<WebView?>(null) }
    val isOnline    = rememberIsOnline()
    val tab         = TABS[selectedTab]

    // WebView history is not Compose state, so the flag is read again each time the page changes.
    var canGoBack by remember { mutableStateOf(false) }

    // Back navigation — fall through to system if WebView can't go back
    BackHandler(enabled = canGoBack) { webViewRef.value?.goBack() }

    // Select the tab matching a path the WebView navigated to
    fun syncTabFromPath(path: String) {
        // Back state is refreshed before the path lookup, so pages that match no tab still enable
        // or disable the back handler.
        canGoBack = webViewRef.value?.canGoBack() == true
        // Matching is exact, so a page such as "/home/detail" returns here and keeps the current
        // tab highlighted.
        val idx = TABS.indexOfFirst { it.path == path }.takeIf { it >= 0 } ?: return
        // Writing only on a real change avoids a needless state write when the tab was already
        // selected by a tap.
        if (idx != selectedTab) selectedTab = idx
    }

    Scaffold(
        topBar = {
            Column {
                if (!isOnline) {
                    Surface(color = MivaVelColors.amberBanner) {
                        Text(
                            text = "Offline · showing cached content",
                            color = Color.White,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                TopAppBar(
                    title = { Text("MivaVel") },
                    actions = {
                        if (EMULATOR_MODE) {
                            // Shown only when EMULATOR_MODE is true; it loads the home path with
                            // guest=true rather than switching tabs, and the tab follows through
                            // onPathChanged.
                            TextButton(onClick = {
                                webViewRef.value?.loadUrl("$baseUrl/home?guest=true")
                            }) {
                                Text(
                                    "Guest",
                                    color = Color.White.copy(alpha = 0.6f),
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                    },
                    colors = MivaVelNavDefaults.topBarColors(),
                )
            }
        },
        bottomBar = {
            NavigationBar(
                containerColor = MivaVelColors.surface,
                tonalElevation  = 0.dp,
            ) {
                // onClick sets the index before loading, so when the WebView later reports the
                // same path, syncTabFromPath finds no difference to apply.
                TABS.forEachIndexed { index, tab ->
                    NavigationBarItem(
                        selected = selectedTab == index,
                        onClick  = {
                            selectedTab = index
                            webViewRef.value?.loadUrl("$baseUrl${tab.path}")
                        },
                        icon  = { Icon(tab.icon, contentDescription = tab.label) },
                        label = { Text(tab.label, fontSize = 10.sp) },
                        colors = MivaVelNavDefaults.navigationBarItemColors(),
                    )
                }
            }
        },
    ) { padding ->
        WarmWebView(
            baseUrl = baseUrl,
            path    = tab.path,
            isOnline = isOnline,
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            onWebViewReady  = { wv -> webViewRef.value = wv },
            onPathChanged   = { path -> syncTabFromPath(path) },
        )
    }
}

/** Swaps the splash theme for the app's and shows the shell at a deep link's path, if any. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate and setContent so the views are created under the app
        // theme.
        setTheme(R.style.Theme_MivaVel)
        super.onCreate(savedInstanceState)
        // intent.data?.path is null when the activity starts without a URI, which leaves the shell
        // on the Today tab.
        setContent { MivaVelShell(BuildConfig.WEB_BASE, intent.data?.path) }
    }
}
