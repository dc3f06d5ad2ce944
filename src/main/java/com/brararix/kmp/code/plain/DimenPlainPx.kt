/*
 * Chooses between two raw px values from the current screen without scaling either: by
 * orientation, by UI mode, by a dp threshold, or by mode and threshold together. Each call reads
 * the configuration or the cached UI mode afresh and keeps no state. Thresholds are inclusive, so
 * at sw 600 a threshold of 600 picks the second value while 600.5 keeps the base.
 */
package com.brararix.kmp.code.plain

import com.brararix.kmp.code.getQualifierValue
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DimenCache

/**
 * Unscaled choices between two px values, by the rules the scaled `sdpRotate`, `sdpMode`,
 * `sdpQualifier` and `sdpScreen` use to pick their value.
 */

/** [rotationPx] while the screen is in [orientation] (LANDSCAPE 2, PORTRAIT 1), otherwise [basePx]. */
fun plainRotatePx(context: BraraRixContext, basePx: Float, rotationPx: Float, orientation: Orientation): Float {
    // Only LANDSCAPE with orientation 2, or PORTRAIT with 1, matches. DEFAULT, or an orientation
    // value of 0, gives basePx, so a 960 × 600 landscape screen with base 10 and rotation 20
    // returns 20 for LANDSCAPE and 10 for DEFAULT.
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> context.configuration.orientation == 2
        Orientation.PORTRAIT -> context.configuration.orientation == 1
        else -> false
    }
    return if (isTargetOrientation) rotationPx else basePx
}

/** [modePx] while the context's UI mode is [uiModeType], otherwise [basePx]. */
fun plainModePx(context: BraraRixContext, basePx: Float, modePx: Float, uiModeType: UiModeType): Float =
    if (DimenCache.getCachedUiModeType(context) == uiModeType) modePx else basePx

/** [qualifiedPx] once the [qualifierType] dimension reaches [qualifierValue] dp, otherwise [basePx]. */
fun plainQualifierPx(
    context: BraraRixContext,
    basePx: Float,
    qualifiedPx: Float,
    qualifierType: DpQualifier,
    qualifierValue: Number,
): Float =
    if (getQualifierValue(qualifierType, context.configuration) >= qualifierValue.toFloat()) qualifiedPx else basePx

/** [screenPx] when both the UI mode and the threshold match, otherwise [basePx]. */
fun plainScreenPx(
    context: BraraRixContext,
    basePx: Float,
    screenPx: Float,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
): Float =
    if (DimenCache.getCachedUiModeType(context) == uiModeType &&
        getQualifierValue(qualifierType, context.configuration) >= qualifierValue.toFloat()
    ) screenPx else basePx
