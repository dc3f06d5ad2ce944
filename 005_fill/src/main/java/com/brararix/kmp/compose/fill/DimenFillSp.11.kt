package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.ScreenConfiguration
import com.brararix.kmp.core.currentScreenConfiguration
import com.brararix.kmp.core.layoutRememberStamp
import com.brararix.kmp.core.localBraraRixContext
import com.brararix.kmp.core.spRememberStamp

/**
 * Convert fill font-size (sp) to pixels (Float).
 *
 * The result is cached by a key built from the value and options and by a stamp
 * built from the screen configuration and density.
 *
 * **Target return**: Float (px).
 */
@Composable
public fun Number.toDynamicFillPx(
    qualifier: DpQualifier,
    fontScale: Boolean,
    inverter: Inverter? = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    // Read from composition locals, so the result follows the current configuration and density.
    val config: ScreenConfiguration = currentScreenConfiguration()
    val androidContext: BraraRixContext = localBraraRixContext()
    val density: Density = LocalDensity.current
    // The key keeps landscape apart from portrait, and scaled sp apart from unscaled sp through
    // the value type, so these variants never share a cached pixel value.
    val cacheKey: Long = DimenCache.buildKey(
        toFloat(),
        // 2 = landscape orientation
        config.orientation == 2,
        ignoreMultiWindows,
        DimenCache.CalcType.FILL,
        qualifier,
        inverter,
        applyAspectRatio,
        if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
        customSensitivityK,
    )
    // The stamp is derived from both the layout configuration and the density, so a change in
    // either yields a new stamp for the cached result.
    val flsspPxStamp: Long = layoutRememberStamp(config).spRememberStamp(density)
    return rememberFillSpPx(
        cacheKey,
        flsspPxStamp,
        androidContext,
        density,
        toFloat(),
        config,
        qualifier,
        inverter,
        fontScale,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
    )
}
