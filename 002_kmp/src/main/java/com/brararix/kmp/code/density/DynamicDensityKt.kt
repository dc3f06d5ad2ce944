package com.brararix.kmp.code.density

import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.DimenCalculationPlumbing

/**
 * DENSITY factor: `D / 300 × 160 × density / xdpi`, the dimension in true inches at the panel's
 * physical [BraraRixContext.xdpi] over the reference's 300 dp; an unknown xdpi counts as the logical dpi.
 */
internal fun densityFactor(dimensionDp: Float, context: BraraRixContext): Float {
    val logicalDpi = 160f * context.density
    val physicalDpi = if (context.xdpi > 0f) context.xdpi else logicalDpi
    return dimensionDp * DimenCache.INV_BASE_RATIO * logicalDpi / physicalDpi
}

/**
 * The DENSITY rule in dp: the receiver × [densityFactor] of the qualifier's screen dp, cached in
 * [DimenCache] (orientation is not part of its key).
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
    val cacheKey = DimenCache.buildKey(
        this, configuration.orientation == 2, ignoreMultiWindows, DimenCache.CalcType.DENSITY, qualifier,
        inverter, applyAspectRatio, DimenCache.ValueType.DP, customSensitivityK,
    )
    return DimenCache.getOrPut(cacheKey, context) {
        DimenCalculationPlumbing.scaleByDimension(
            this, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio,
            customSensitivityK, context,
        ) { densityFactor(it, context) }
    }
}
