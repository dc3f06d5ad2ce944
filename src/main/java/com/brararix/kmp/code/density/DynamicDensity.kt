/*
 * Turns a dp value into density-corrected, screen-scaled dp. It first measures the value at the
 * panel's physical dpi, then scales it through the shared dimension plumbing and caches the result
 * for the context.
 */
package com.brararix.kmp.code.density

import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.DimenCalculationPlumbing

/**
 * The DENSITY rule in dp: the receiver measured at the panel's physical [BraraRixContext.xdpi]
 * (× 160 × density / xdpi; an unknown xdpi counts as the logical dpi), then × D / 300 for the
 * qualifier's screen dp D. The corrected value keys the [DimenCache] entry, so panels of one
 * configuration but other xdpi never share it; orientation is not part of the key.
 */
public fun Float.toDynamicDensityDp(
    context: BraraRixContext,
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val configuration = context.configuration
    // Multi-window mode returns the receiver itself, skipping both the physical correction and the
    // cache.
    if (DimenCalculationPlumbing.isMultiWindowConstrained(configuration, ignoreMultiWindows, context)) return this
    val logicalDpi = 160f * context.density
    // With density 2 (logical dpi 320) and xdpi 400, 16 becomes 16 × 320 / 400 = 12.8, and scaling
    // at sw 600 then gives 25.6.
    val physicalBase = this * logicalDpi / (if (context.xdpi > 0f) context.xdpi else logicalDpi)
    val cacheKey = DimenCache.buildKey(
        physicalBase, configuration.orientation == 2, ignoreMultiWindows, DimenCache.CalcType.DENSITY, qualifier,
        inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK,
    )
    // The lambda runs only when the key is not yet cached.
    return DimenCache.getOrPut(cacheKey, context) {
        DimenCalculationPlumbing.scaleByDimension(
            physicalBase, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio,
            customSensitivityK, context,
        ) { it * DimenCache.INV_BASE_RATIO }
    }
}
