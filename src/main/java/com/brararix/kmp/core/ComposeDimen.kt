/*
 * Computes a dimension family's value inside composition. The dp comes from the shared cache for
 * the provided context, then the composition's Density turns it into the unit the value type asks
 * for. Results are remembered under the cache key, a stamp of screen size, dpi, density and font
 * scale, and the context itself, so a change in any of these recomputes. The two rememberDimen
 * helpers give callers the same memoization for a precomputed stamp and skip it when a rule does
 * not match.
 */
package com.brararix.kmp.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.DimenCache.ValueType

/** The remembered [compute] for [cacheKey] and [stamp]; [passthrough] when [match] is false. */
@Composable
fun rememberDimenSp(
    cacheKey: Long,
    stamp: Long,
    match: Boolean,
    passthrough: TextUnit,
    compute: () -> TextUnit,
): TextUnit = if (match) remember(cacheKey, stamp) { compute() } else passthrough

/** The remembered [compute] for [cacheKey] and [stamp]; [passthrough] when [match] is false. */
@Composable
fun rememberDimenSpPx(
    cacheKey: Long,
    stamp: Long,
    match: Boolean,
    passthrough: Float,
    compute: () -> Float,
): Float = if (match) remember(cacheKey, stamp) { compute() } else passthrough

/** The sp value type: with or without the user's font scale. */
fun spValueType(fontScale: Boolean): ValueType =
    if (fontScale) ValueType.SP_WITH_SCALE else ValueType.SP_NO_SCALE

/** The px-of-sp value type: with or without the user's font scale. */
fun spPxValueType(fontScale: Boolean): ValueType =
    if (fontScale) ValueType.SP_PX_WITH_SCALE else ValueType.SP_PX_NO_SCALE

/**
 * A family's value for the receiver in the composition: [DimenCalculationPlumbing.scaleByDimension] with
 * [factor], cached in dp under [calcType] for the provided context and remembered per screen and
 * density. [valueType] sets the unit: dp or sp as computed (sp without font scale divided by it),
 * px through the composition's Density.
 */
@Composable
fun Number.rememberDynamicDimen(
    calcType: DimenCache.CalcType,
    valueType: ValueType,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    factor: (dimensionDp: Float) -> Float,
): Float {
    val context = localBraraRixContext()
    val configuration = context.configuration
    val density = LocalDensity.current
    // Read through Number.toFloat, so 16 and 16.0 share one key and one value.
    val baseValue = toFloat()
    val cacheKey = DimenCache.buildKey(
        baseValue, configuration.orientation == 2, ignoreMultiWindows, calcType, qualifier, inverter,
        applyAspectRatio, valueType, customSensitivityK,
    )
    // Keying on the context as well means a newly provided context with an equal configuration
    // still recomputes.
    return remember(cacheKey, spRememberStamp(layoutRememberStamp(configuration), density), context) {
        // The cache holds the dp, which the context's metrics alone decide; the composition's
        // Density converts it afterwards.
        val dp = DimenCache.getOrPut(cacheKey, context) {
            DimenCalculationPlumbing.scaleByDimension(
                baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio,
                customSensitivityK, context, factor,
            )
        }
        with(density) {
            when (valueType) {
                ValueType.DP, ValueType.SP_WITH_SCALE -> dp
                // This fontScale is the composition Density's, not the configuration's. 20 dp at
                // font scale 1.25 gives 16, so the font scale applied to sp later is cancelled
                // out.
                ValueType.SP_NO_SCALE -> dp / fontScale
                // At density 2, 19.2 dp becomes 38.4 px.
                ValueType.PX -> dp.dp.toPx()
                ValueType.SP_PX_WITH_SCALE -> dp.sp.toPx()
                // Divides out the font scale before the sp-to-px conversion applies it again.
                ValueType.SP_PX_NO_SCALE -> (dp / fontScale).sp.toPx()
            }
        }
    }
}
