/*
 * Defines extension functions on a Float base pixel value that forward it, with one alternative
 * pixel value and a selecting condition, to plainRotatePx, plainModePx, plainQualifierPx or
 * plainScreenPx and return that Float unchanged. The six groups repeat the same four forwards with
 * the same argument order. Group prefixes therefore change no result: each selects by function
 * name only. Nothing is held between calls, so the functions may be called in any order and depend
 * only on their arguments and the context.
 */
package com.brararix.kmp.code.scaled

import com.brararix.kmp.code.plain.plainModePx
import com.brararix.kmp.code.plain.plainQualifierPx
import com.brararix.kmp.code.plain.plainRotatePx
import com.brararix.kmp.code.plain.plainScreenPx
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.core.BraraRixContext

// ==========================================
// sdp
// ==========================================

fun Float.sdpRotatePlainPx(context: BraraRixContext, rotationPx: Float, orientation: Orientation = Orientation.LANDSCAPE): Float {
    // The receiver goes in as the base value, ahead of rotationPx. A call made without orientation
    // passes Orientation.LANDSCAPE. For example, 16f.sdpRotatePlainPx(ctx, 24f) becomes
    // plainRotatePx(ctx, 16f, 24f, Orientation.LANDSCAPE).
    return plainRotatePx(context, this, rotationPx, orientation)
}

fun Float.sdpModePlainPx(context: BraraRixContext, modePx: Float, uiModeType: UiModeType): Float {
    // No default exists for uiModeType, so callers must name the mode for which modePx is passed
    // along in place of the receiver.
    return plainModePx(context, this, modePx, uiModeType)
}

fun Float.sdpQualifierPlainPx(context: BraraRixContext, qualifiedPx: Float, qualifierType: DpQualifier, qualifierValue: Number): Float {
    // qualifierValue is typed as Number, so an Int such as 600 or a Float such as 600.5f is
    // accepted. Either one is forwarded as given, beside qualifierType, with no conversion here.
    return plainQualifierPx(context, this, qualifiedPx, qualifierType, qualifierValue)
}

fun Float.sdpScreenPlainPx(context: BraraRixContext, screenPx: Float, uiModeType: UiModeType, qualifierType: DpQualifier, qualifierValue: Number): Float {
    // This form carries both the mode and the qualifier inputs to plainScreenPx in one call. The
    // order is receiver, screenPx, uiModeType, qualifierType, then qualifierValue, which matches
    // the parameter order seen by callers.
    return plainScreenPx(context, this, screenPx, uiModeType, qualifierType, qualifierValue)
}

// ==========================================
// hdp
// ==========================================

fun Float.hdpRotatePlainPx(context: BraraRixContext, rotationPx: Float, orientation: Orientation = Orientation.LANDSCAPE): Float {
    // The call is identical to the sdp form above, so 16f.hdpRotatePlainPx(ctx, 24f) and
    // 16f.sdpRotatePlainPx(ctx, 24f) reach plainRotatePx with the same four arguments and give the
    // same result.
    return plainRotatePx(context, this, rotationPx, orientation)
}

fun Float.hdpModePlainPx(context: BraraRixContext, modePx: Float, uiModeType: UiModeType): Float {
    return plainModePx(context, this, modePx, uiModeType)
}

fun Float.hdpQualifierPlainPx(context: BraraRixContext, qualifiedPx: Float, qualifierType: DpQualifier, qualifierValue: Number): Float {
    return plainQualifierPx(context, this, qualifiedPx, qualifierType, qualifierValue)
}

fun Float.hdpScreenPlainPx(context: BraraRixContext, screenPx: Float, uiModeType: UiModeType, qualifierType: DpQualifier, qualifierValue: Number): Float {
    return plainScreenPx(context, this, screenPx, uiModeType, qualifierType, qualifierValue)
}

// ==========================================
// wdp
// ==========================================

fun Float.wdpRotatePlainPx(context: BraraRixContext, rotationPx: Float, orientation: Orientation = Orientation.LANDSCAPE): Float {
    // The call matches the sdp and hdp rotate forms argument for argument, including the LANDSCAPE
    // default.
    return plainRotatePx(context, this, rotationPx, orientation)
}

fun Float.wdpModePlainPx(context: BraraRixContext, modePx: Float, uiModeType: UiModeType): Float {
    return plainModePx(context, this, modePx, uiModeType)
}

fun Float.wdpQualifierPlainPx(context: BraraRixContext, qualifiedPx: Float, qualifierType: DpQualifier, qualifierValue: Number): Float {
    return plainQualifierPx(context, this, qualifiedPx, qualifierType, qualifierValue)
}

fun Float.wdpScreenPlainPx(context: BraraRixContext, screenPx: Float, uiModeType: UiModeType, qualifierType: DpQualifier, qualifierValue: Number): Float {
    return plainScreenPx(context, this, screenPx, uiModeType, qualifierType, qualifierValue)
}

// ==========================================
// ssp
// ==========================================

fun Float.sspRotatePlainPx(context: BraraRixContext, rotationPx: Float, orientation: Orientation = Orientation.LANDSCAPE): Float {
    // The ssp group forwards to the same plain functions as the dp groups, with no added step of
    // its own.
    return plainRotatePx(context, this, rotationPx, orientation)
}

fun Float.sspModePlainPx(context: BraraRixContext, modePx: Float, uiModeType: UiModeType): Float {
    return plainModePx(context, this, modePx, uiModeType)
}

fun Float.sspQualifierPlainPx(context: BraraRixContext, qualifiedPx: Float, qualifierType: DpQualifier, qualifierValue: Number): Float {
    return plainQualifierPx(context, this, qualifiedPx, qualifierType, qualifierValue)
}

fun Float.sspScreenPlainPx(context: BraraRixContext, screenPx: Float, uiModeType: UiModeType, qualifierType: DpQualifier, qualifierValue: Number): Float {
    return plainScreenPx(context, this, screenPx, uiModeType, qualifierType, qualifierValue)
}

// ==========================================
// hsp
// ==========================================

fun Float.hspRotatePlainPx(context: BraraRixContext, rotationPx: Float, orientation: Orientation = Orientation.LANDSCAPE): Float {
    // The call is the same forward as every other rotate function here, so only the name at the
    // call site differs.
    return plainRotatePx(context, this, rotationPx, orientation)
}

fun Float.hspModePlainPx(context: BraraRixContext, modePx: Float, uiModeType: UiModeType): Float {
    return plainModePx(context, this, modePx, uiModeType)
}

fun Float.hspQualifierPlainPx(context: BraraRixContext, qualifiedPx: Float, qualifierType: DpQualifier, qualifierValue: Number): Float {
    return plainQualifierPx(context, this, qualifiedPx, qualifierType, qualifierValue)
}

fun Float.hspScreenPlainPx(context: BraraRixContext, screenPx: Float, uiModeType: UiModeType, qualifierType: DpQualifier, qualifierValue: Number): Float {
    return plainScreenPx(context, this, screenPx, uiModeType, qualifierType, qualifierValue)
}

// ==========================================
// wsp
// ==========================================

fun Float.wspRotatePlainPx(context: BraraRixContext, rotationPx: Float, orientation: Orientation = Orientation.LANDSCAPE): Float {
    // The default orientation again is LANDSCAPE. A call in portrait must pass
    // Orientation.PORTRAIT or another value explicitly.
    return plainRotatePx(context, this, rotationPx, orientation)
}

fun Float.wspModePlainPx(context: BraraRixContext, modePx: Float, uiModeType: UiModeType): Float {
    return plainModePx(context, this, modePx, uiModeType)
}

fun Float.wspQualifierPlainPx(context: BraraRixContext, qualifiedPx: Float, qualifierType: DpQualifier, qualifierValue: Number): Float {
    return plainQualifierPx(context, this, qualifiedPx, qualifierType, qualifierValue)
}

fun Float.wspScreenPlainPx(context: BraraRixContext, screenPx: Float, uiModeType: UiModeType, qualifierType: DpQualifier, qualifierValue: Number): Float {
    // This is the last of the four screen forwards, one per group from sdp to wsp, and each passes
    // its five inputs to plainScreenPx in the same order.
    return plainScreenPx(context, this, screenPx, uiModeType, qualifierType, qualifierValue)
}
