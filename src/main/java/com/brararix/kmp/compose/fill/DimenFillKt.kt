package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.DimenCalculationPlumbing
import com.brararix.kmp.core.ScreenConfiguration
import com.brararix.kmp.core.rememberDynamicDimen

/**
 * FILL factor: `D / 300 × max(1, normalized aspect ratio)`, the scale at which the 300 × 533 dp
 * reference canvas covers the screen: a screen longer than the reference widens the value in
 * proportion to its cross axis.
 */
internal fun fillFactor(dimensionDp: Float): Float =
    dimensionDp * DimenCache.INV_BASE_RATIO * maxOf(1f, DimenCache.currentNormalizedAr)

/** The FILL rule in dp: [baseValue] × [fillFactor] of the qualifier's screen dp in [configuration]. */
fun calculateFillDpCompose(
    baseValue: Float,
    configuration: ScreenConfiguration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
): Float = DimenCalculationPlumbing.scaleByDimension(
    baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio,
    customSensitivityK, null, ::fillFactor,
)

/** The FILL rule for [baseDp] in the composition, in dp. */
@Composable
fun toDynamicFillDp(
    baseDp: Float,
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Dp = baseDp.rememberDynamicDimen(
    DimenCache.CalcType.FILL, DimenCache.ValueType.DP, qualifier, inverter,
    ignoreMultiWindows, applyAspectRatio, customSensitivityK, ::fillFactor,
).dp

/** [toDynamicFillDp] in px (dp × density). */
@Composable
fun toDynamicFillPx(
    baseDp: Float,
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float = baseDp.rememberDynamicDimen(
    DimenCache.CalcType.FILL, DimenCache.ValueType.PX, qualifier, inverter,
    ignoreMultiWindows, applyAspectRatio, customSensitivityK, ::fillFactor,
)
