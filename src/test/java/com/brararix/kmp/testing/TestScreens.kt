/*
 * Supplies the shared test fixtures: a BraraRixContext built from plain screen numbers, and
 * composeRead, which reads composable values in a headless ImageComposeScene that provides that
 * context. It also holds a cache reset that tests run before each case and a list assertion for
 * floats.
 */
package com.brararix.kmp.testing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.LocalBraraRixContext
import com.brararix.kmp.core.ScreenConfiguration
import org.junit.jupiter.api.Assertions.assertEquals

/** A screen as a platform would report it; orientation follows the sides (square is landscape). */
class TestContext(
    widthDp: Float,
    heightDp: Float,
    densityDpi: Int = 160,
    fontScale: Float = 1f,
    override val isInMultiWindowMode: Boolean = false,
    override val uiModeType: UiModeType = UiModeType.NORMAL,
    xdpi: Float = densityDpi.toFloat(),
) : BraraRixContext {
    /**
     * smallestScreenWidthDp is the shorter side, so 1280 x 800 gives 800.
     */
    override val configuration = ScreenConfiguration(
        screenWidthDp = widthDp,
        screenHeightDp = heightDp,
        smallestScreenWidthDp = minOf(widthDp, heightDp),
        densityDpi = densityDpi,
        fontScale = fontScale,
        orientation = if (widthDp >= heightDp) 2 else 1,
        colorMode = 1,
    )
    /**
     * Density is dpi over 160, so 320 gives 2 and 440 gives 2.75.
     */
    override val density: Float = densityDpi / 160f
    override val xdpi: Float = xdpi
}

/** Reads [read] once inside a headless composition that provides [context]. */
fun <T> composeRead(
    context: BraraRixContext,
    density: Density = Density(context.density, context.configuration.fontScale),
    read: @Composable () -> T,
): T {
    val results = mutableListOf<T>()
    val scene = ImageComposeScene(width = 8, height = 8, density = density) {
        CompositionLocalProvider(LocalBraraRixContext provides context) {
            // Each run of the content appends a value, and the last one is returned. last() throws
            // if read never ran.
            results += read()
        }
    }
    try {
        scene.render()
    } finally {
        // The scene is closed even when rendering throws.
        scene.close()
    }
    return results.last()
}

/** Starts every test from an empty cache with diagnostics off. */
fun resetCache() {
    DimenCache.clearAll()
    DimenCache.diagnosticsEnabled.set(false)
    DimenCache.resetDiagnostics()
    DimenCache.isEnabled.set(true)
}

/** Asserts the two lists match value by value within [delta]. */
fun assertFloats(expected: List<Float>, actual: List<Float>, delta: Float = 1e-3f) {
    // zip stops at the shorter list, so the sizes are compared first.
    assertEquals(expected.size, actual.size)
    expected.zip(actual).forEachIndexed { i, (e, a) -> assertEquals(e, a, delta, "value #$i") }
}
