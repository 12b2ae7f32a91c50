/*
 * Colours and Material3 colour sets that give the app's top bar and bottom navigation the same ink
 * and coral look.
 */
package com.mivavel.app

import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The app's palette; coral, ink and surface match the colour resources. */
object MivaVelColors {
    val coral = Color(0xFFD4503A)
    val ink = Color(0xFF2E2A28)
    val surface = Color(0xFFFBEADB)
    val amberBanner = Color(0xFFB36200)
}

object MivaVelNavDefaults {
    /**
     * White titles on an ink container; any top-bar colour not passed here keeps its Material3
     * default.
     */
    @Composable
    fun topBarColors() = TopAppBarDefaults.topAppBarColors(containerColor = MivaVelColors.ink, titleContentColor = Color.White)

    /**
     * Only the selected icon and indicator are set, so unselected items keep Material3's default
     * colours.
     */
    @Composable
    fun navigationBarItemColors() =
        NavigationBarItemDefaults.colors(selectedIconColor = Color.White, indicatorColor = MivaVelColors.coral)
}
