package com.brararix.kmp.compose.fit

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.rememberDynamicDimen

/**
 * FIT factor: `D / 300 × min(1, normalized aspect ratio)`, the scale at which the 300 × 533 dp
 * reference canvas fits within the screen (the counterpart of fill, which covers it).
 */
internal fun fitFactor(dimensionDp: Float): Float =
    dimensionDp * DimenCache.INV_BASE_RATIO * minOf(1f, DimenCache.currentNormalizedAr)

/** The FIT rule in dp: the receiver × [fitFactor] of the qualifier's screen dp. */
@Composable
fun Float.toDynamicFitDp(
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Dp = rememberDynamicDimen(
    DimenCache.CalcType.FIT, DimenCache.ValueType.DP, qualifier, inverter,
    ignoreMultiWindows, applyAspectRatio, customSensitivityK, ::fitFactor,
).dp

/** [toDynamicFitDp] in px (dp × density). */
@Composable
fun Float.toDynamicFitPx(
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float = rememberDynamicDimen(
    DimenCache.CalcType.FIT, DimenCache.ValueType.PX, qualifier, inverter,
    ignoreMultiWindows, applyAspectRatio, customSensitivityK, ::fitFactor,
)
