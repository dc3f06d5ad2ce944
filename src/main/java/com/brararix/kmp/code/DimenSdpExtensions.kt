/*
 * Turns a base dp number into a screen-scaled value, in pixels or in dp, scaled by smallest width,
 * width or height. The short helpers (sdp, hdp, wdp and their a, i and inverter-named variants)
 * and the conditional helpers (Rotate, Mode, Qualifier, Screen) pick a base value and a set of
 * flags, then call toDynamicScaledPx. The exceptions are sdp, sdpa, hdp and wdp, which first try
 * precomputed factors on the metrics DimenCache supplies. toDynamicScaledPx and toDynamicScaledDp
 * build a key from every input and look it up in a direct-mapped partition tied to the current
 * metrics object; on a miss they call calculateScaledDp and store finite results. Around each
 * calculation MetricsScopeHolder.current is pinned to this context's metrics and then restored.
 * Shared state lives in DimenCache: the enabled and diagnostics flags, the fast window and fast
 * partition slots, the partitions and the hit, miss and eviction counters.
 */
package com.brararix.kmp.code

import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DesignScaleConstants
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.DimenCalculationPlumbing
import com.brararix.kmp.core.DimenMetrics
import com.brararix.kmp.core.MetricsScopeHolder
import com.brararix.kmp.core.ScreenConfiguration
import com.brararix.kmp.core.fetchAndIncrement

/** Uses [rotationValue] while the screen is in the given [orientation], otherwise the receiver. */
fun Number.sdpRotate(
    context: BraraRixContext,
    rotationValue: Number,
    finalQualifierResolver: DpQualifier = DpQualifier.SMALL_WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val configuration = context.configuration
    // Orientation is read as a raw code: the when treats 2 as landscape and 1 as portrait, the
    // same test toDynamicScaledPx uses for its key. Any Orientation value other than the two named
    // goes to else, never matches, and leaves the receiver in use.
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == 2
        Orientation.PORTRAIT -> configuration.orientation == 1
        else -> false
    }

    // Only the matching branch uses finalQualifierResolver; the receiver branch always scales by
    // SMALL_WIDTH. Both pass Inverter.DEFAULT and forward the three flags unchanged. Because
    // rotationValue and this are typed Number, the Number overload of toDynamicScaledPx runs,
    // which has no factor shortcut and always builds a key. For example, 16.sdpRotate(ctx, 24)
    // scales 24 when the code is 2 and 16 when it is 1.
    return if (isTargetOrientation) {
        rotationValue.toDynamicScaledPx(
            context, finalQualifierResolver, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    } else {
        this.toDynamicScaledPx(
            context, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }
}

/**
 * Same selection as sdpRotate, but the default resolver and the fallback qualifier are both
 * HEIGHT. A call with defaults therefore scales by screen height in either orientation and only
 * swaps which base value is used.
 */
fun Number.hdpRotate(
    context: BraraRixContext,
    rotationValue: Number,
    finalQualifierResolver: DpQualifier = DpQualifier.HEIGHT,
    orientation: Orientation = Orientation.LANDSCAPE,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val configuration = context.configuration
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == 2
        Orientation.PORTRAIT -> configuration.orientation == 1
        else -> false
    }

    return if (isTargetOrientation) {
        rotationValue.toDynamicScaledPx(
            context, finalQualifierResolver, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    } else {
        this.toDynamicScaledPx(
            context, DpQualifier.HEIGHT, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }
}

/**
 * WIDTH counterpart of sdpRotate and hdpRotate. Passing orientation = PORTRAIT makes rotationValue
 * apply when the code is 1 instead of 2, and the receiver otherwise.
 */
fun Number.wdpRotate(
    context: BraraRixContext,
    rotationValue: Number,
    finalQualifierResolver: DpQualifier = DpQualifier.WIDTH,
    orientation: Orientation = Orientation.LANDSCAPE,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val configuration = context.configuration
    val isTargetOrientation = when (orientation) {
        Orientation.LANDSCAPE -> configuration.orientation == 2
        Orientation.PORTRAIT -> configuration.orientation == 1
        else -> false
    }

    return if (isTargetOrientation) {
        rotationValue.toDynamicScaledPx(
            context, finalQualifierResolver, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    } else {
        this.toDynamicScaledPx(
            context, DpQualifier.WIDTH, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }
}

/**
 * Reads the UI mode type through DimenCache.getCachedUiModeType and compares it with uiModeType by
 * equality. In the matching branch a null finalQualifierResolver falls back to SMALL_WIDTH. The
 * other branch always uses SMALL_WIDTH. Like the rotate helpers, both branches reach the Number
 * overload of toDynamicScaledPx.
 */
fun Number.sdpMode(
    context: BraraRixContext,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    return if (DimenCache.getCachedUiModeType(context) == uiModeType) {
        val qualifier = finalQualifierResolver ?: DpQualifier.SMALL_WIDTH
        modeValue.toDynamicScaledPx(
            context, qualifier, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    } else {
        this.toDynamicScaledPx(
            context, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }
}

/**
 * HEIGHT counterpart of sdpMode. When the cached mode equals uiModeType, modeValue is scaled by
 * finalQualifierResolver, or by HEIGHT when that is null; otherwise the receiver is scaled by
 * HEIGHT. Passing WIDTH as the resolver therefore scales the mode value by width but the default
 * value by height.
 */
fun Number.hdpMode(
    context: BraraRixContext,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    return if (DimenCache.getCachedUiModeType(context) == uiModeType) {
        val qualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
        modeValue.toDynamicScaledPx(
            context, qualifier, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    } else {
        this.toDynamicScaledPx(
            context, DpQualifier.HEIGHT, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }
}

/**
 * WIDTH counterpart of sdpMode. The resolver affects only the mode branch, and a mismatch or a
 * differing mode always scales the receiver by WIDTH.
 */
fun Number.wdpMode(
    context: BraraRixContext,
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    return if (DimenCache.getCachedUiModeType(context) == uiModeType) {
        val qualifier = finalQualifierResolver ?: DpQualifier.WIDTH
        modeValue.toDynamicScaledPx(
            context, qualifier, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    } else {
        this.toDynamicScaledPx(
            context, DpQualifier.WIDTH, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }
}

// Helper function to extract the qualifier value
fun getQualifierValue(qualifier: DpQualifier, configuration: ScreenConfiguration): Float {
    // The when has no else branch, so it must name every DpQualifier value and compiles only while
    // the enum has exactly these three. The result is an unscaled dp reading of the configuration,
    // which the Qualifier and Screen helpers compare against their thresholds.
    return when (qualifier) {
        DpQualifier.SMALL_WIDTH -> configuration.smallestScreenWidthDp
        DpQualifier.HEIGHT -> configuration.screenHeightDp
        DpQualifier.WIDTH -> configuration.screenWidthDp
    }
}

/**
 * Pixel value for sdp and its Int and Float overloads. With the cache on, it multiplies base by
 * metrics.scale and metrics.density. The metrics come from the fast window slot when that slot is
 * filled and holds this very context object, and from DimenCache.metricsFor otherwise. No key is
 * built and no partition is touched. Unlike the Float shortcut in toDynamicScaledPx, it checks
 * neither multi-window mode nor DimenCache.metricsScope. Example: base 16, scale 1.25 and density
 * 2 give 40 px.
 */
private fun sdpPx(
    context: BraraRixContext,
    base: Float,
): Float {
    return if (DimenCache.isEnabled.get()) {
        (DimenCache.fastWindowSlot.get().takeIf { it !== DimenCache.EMPTY_FAST_WINDOW_SLOT && it.context === context }?.metrics
            ?: DimenCache.metricsFor(context)).let { it.scale * base * it.density }
    } else {
        // With the cache off, the Float overload of toDynamicScaledPx is called. Both its shortcut
        // and its keyed cache require isEnabled, so every call recomputes through
        // calculateScaledDp.
        base.toDynamicScaledPx(
            context, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT,
            ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null,
        )
    }
}

/**
 * Aspect-ratio variant of sdpPx. The factor is defaultScaledAspectRatioMultiplier in place of
 * scale, and the disabled path passes applyAspectRatio = true. No custom K can be passed through
 * this helper.
 */
private fun sdpaPx(
    context: BraraRixContext,
    base: Float,
): Float {
    return if (DimenCache.isEnabled.get()) {
        (DimenCache.fastWindowSlot.get().takeIf { it !== DimenCache.EMPTY_FAST_WINDOW_SLOT && it.context === context }?.metrics
            ?: DimenCache.metricsFor(context)).let { it.defaultScaledAspectRatioMultiplier * base * it.density }
    } else {
        base.toDynamicScaledPx(
            context, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT,
            ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null,
        )
    }
}

/**
 * Height variant of sdpPx: multiplies by screenHeightFactor and density, and scales by HEIGHT when
 * the cache is off. It serves hdp only; hdpa and the i variants go straight to toDynamicScaledPx.
 */
private fun hdpPx(
    context: BraraRixContext,
    base: Float,
): Float {
    return if (DimenCache.isEnabled.get()) {
        (DimenCache.fastWindowSlot.get().takeIf { it !== DimenCache.EMPTY_FAST_WINDOW_SLOT && it.context === context }?.metrics
            ?: DimenCache.metricsFor(context)).let { it.screenHeightFactor * base * it.density }
    } else {
        base.toDynamicScaledPx(
            context, DpQualifier.HEIGHT, Inverter.DEFAULT,
            ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null,
        )
    }
}

/**
 * Width variant of sdpPx: multiplies by screenWidthFactor and density, and scales by WIDTH when
 * the cache is off. Only wdp uses it.
 */
private fun wdpPx(
    context: BraraRixContext,
    base: Float,
): Float {
    return if (DimenCache.isEnabled.get()) {
        (DimenCache.fastWindowSlot.get().takeIf { it !== DimenCache.EMPTY_FAST_WINDOW_SLOT && it.context === context }?.metrics
            ?: DimenCache.metricsFor(context)).let { it.screenWidthFactor * base * it.density }
    } else {
        base.toDynamicScaledPx(
            context, DpQualifier.WIDTH, Inverter.DEFAULT,
            ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null,
        )
    }
}

/**
 * Int and Float receivers resolve to the more specific overloads below. This one serves other
 * Number types such as Double, converted with toFloat before sdpPx sees them.
 */
fun Number.sdp(context: BraraRixContext) = sdpPx(context, this.toFloat())
/**
 * Same routing as sdp, through sdpaPx. A Double such as 16.0 reaches it as 16f, the same input
 * Int.sdpa and Float.sdpa pass for 16.
 */
fun Number.sdpa(context: BraraRixContext) = sdpaPx(context, this.toFloat())

/**
 * A Number receiver calls the Number overload of toDynamicScaledPx directly. ignoreMultiWindows =
 * true is recorded in the cache key and handed to
 * DimenCalculationPlumbing.isMultiWindowConstrained inside calculateScaledDp.
 */
fun Number.sdpi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * Both flags set. The key records ignoreMultiWindows and applyAspectRatio, so for the same base
 * these results never match sdpi's entries.
 */
fun Number.sdpia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

// Overloads for Int
fun Int.sdp(context: BraraRixContext) = sdpPx(context, this.toFloat())
/**
 * Goes to sdpaPx like the Number and Float versions, so equal numbers give the same value whatever
 * the receiver type.
 */
fun Int.sdpa(context: BraraRixContext) = sdpaPx(context, this.toFloat())

/**
 * Here this is an Int, so the Int overload of toDynamicScaledPx runs and forwards to the Float
 * overload. ignoreMultiWindows = true fails that overload's shortcut test, so the keyed path runs.
 */
fun Int.sdpi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * Same route as Int.sdpi with applyAspectRatio also set; the key differs only in that flag.
 */
fun Int.sdpia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

// Overloads for Float
fun Float.sdp(context: BraraRixContext) = sdpPx(context, this)
/**
 * Passes the Float on as is, with no conversion step.
 */
fun Float.sdpa(context: BraraRixContext) = sdpaPx(context, this)

/**
 * Calls the Float overload of toDynamicScaledPx directly. ignoreMultiWindows = true keeps it off
 * the factor shortcut.
 */
fun Float.sdpi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * Float version of sdpia; like Float.sdpi it skips the shortcut and caches under a key with both
 * flags set.
 */
fun Float.sdpia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

// Inverter sdpPh - Generic Number
fun Number.sdpPh(context: BraraRixContext): Float {
    // Inverter.SW_TO_PH goes with the orientation into
    // DimenCalculationPlumbing.effectiveQualifier, and the dimension calculateScaledDp reads comes
    // from the qualifier that call returns. Because the inverter is not DEFAULT, calculateScaledDp
    // never takes its raw-scaling shortcut for these calls. The inverter is also part of the key.
    // No Int or Float overloads exist for the inverter variants, so 16.sdpPh(ctx) binds to this
    // Number version.
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PH,
        ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * Adds aspect ratio. calculateScaledDp then applies its delta formula to the dimension the
 * inverter selects rather than the plain ratio.
 */
fun Number.sdpPha(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PH,
        ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * ignoreMultiWindows = true with SW_TO_PH; only that flag separates its key from sdpPh's.
 */
fun Number.sdpPhi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PH,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * Both flags with SW_TO_PH, cached under a key distinct from the three variants above.
 */
fun Number.sdpPhia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PH,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

// Inverter sdpLh - Generic Number
fun Number.sdpLh(context: BraraRixContext): Float {
    // Same shape as the sdpPh group, with Inverter.SW_TO_LH. Only the inverter handed to
    // effectiveQualifier and stored in the key differs.
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LH,
        ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * SW_TO_LH with aspect ratio: the delta formula runs on whichever dimension effectiveQualifier
 * picks for this inverter and orientation.
 */
fun Number.sdpLha(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LH,
        ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * SW_TO_LH with ignoreMultiWindows = true, passed on to the multi-window check in
 * calculateScaledDp.
 */
fun Number.sdpLhi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LH,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * SW_TO_LH with both flags set.
 */
fun Number.sdpLhia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LH,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

// Inverter sdpPw - Generic Number
fun Number.sdpPw(context: BraraRixContext): Float {
    // Inverter.SW_TO_PW group; it follows the same rules as the SW_TO_PH and SW_TO_LH groups, with
    // the smallest-width raw-scaling shortcut always skipped.
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PW,
        ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * SW_TO_PW with aspect ratio.
 */
fun Number.sdpPwa(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PW,
        ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * SW_TO_PW with ignoreMultiWindows = true.
 */
fun Number.sdpPwi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PW,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * SW_TO_PW with both flags set.
 */
fun Number.sdpPwia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_PW,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

// Inverter sdpLw - Generic Number
fun Number.sdpLw(context: BraraRixContext): Float {
    // Inverter.SW_TO_LW group, the last of the four smallest-width inverter groups; each member
    // varies only the two boolean flags.
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LW,
        ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * SW_TO_LW with aspect ratio.
 */
fun Number.sdpLwa(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LW,
        ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * SW_TO_LW with ignoreMultiWindows = true.
 */
fun Number.sdpLwi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LW,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * SW_TO_LW with both flags set.
 */
fun Number.sdpLwia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.SMALL_WIDTH, Inverter.SW_TO_LW,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * Only hdp goes through hdpPx's precomputed height factor; hdpa, hdpi and hdpia build a key.
 */
fun Number.hdp(context: BraraRixContext) = hdpPx(context, this.toFloat())

/**
 * HEIGHT with applyAspectRatio = true. Even through the Float overload this pair fails the
 * shortcut's "SMALL_WIDTH or no aspect ratio" test, so it always takes the keyed path and
 * calculateScaledDp's delta formula on the height reading.
 */
fun Number.hdpa(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.DEFAULT,
        ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * HEIGHT with ignoreMultiWindows = true; the Number receiver means no shortcut, and the flag goes
 * into the key.
 */
fun Number.hdpi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * HEIGHT with both flags set, keyed apart from hdpa and hdpi.
 */
fun Number.hdpia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

// Overloads for Int
fun Int.hdp(context: BraraRixContext) = hdpPx(context, this.toFloat())

/**
 * Reaches the Float overload through the Int one, where the shortcut rejects HEIGHT with aspect
 * ratio. It builds the same key as Number.hdpa for the same base and so shares its cached entry.
 */
fun Int.hdpa(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.DEFAULT,
        ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * Int to Float overload; ignoreMultiWindows = true rules out the shortcut.
 */
fun Int.hdpi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * Int version with both flags set, keyed path only.
 */
fun Int.hdpia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

// Overloads for Float
fun Float.hdp(context: BraraRixContext) = hdpPx(context, this)

/**
 * Float receiver; HEIGHT with aspect ratio fails the shortcut test, so this goes straight to the
 * keyed path.
 */
fun Float.hdpa(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.DEFAULT,
        ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * Float receiver with ignoreMultiWindows = true, keyed path.
 */
fun Float.hdpi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * Float receiver with both flags set, keyed path.
 */
fun Float.hdpia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

// Inverter hdpLw - Generic Number
fun Number.hdpLw(context: BraraRixContext): Float {
    // Height group with Inverter.PH_TO_LW. As with the smallest-width groups, the inverter and the
    // orientation go to effectiveQualifier together with HEIGHT, and the returned qualifier
    // decides the dimension read.
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.PH_TO_LW,
        ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * PH_TO_LW with aspect ratio.
 */
fun Number.hdpLwa(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.PH_TO_LW,
        ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * PH_TO_LW with ignoreMultiWindows = true.
 */
fun Number.hdpLwi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.PH_TO_LW,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * PH_TO_LW with both flags set.
 */
fun Number.hdpLwia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.PH_TO_LW,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

// Inverter hdpPw - Generic Number
fun Number.hdpPw(context: BraraRixContext): Float {
    // Height group with Inverter.LH_TO_PW, handled the same way as the PH_TO_LW group above.
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.LH_TO_PW,
        ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * LH_TO_PW with aspect ratio.
 */
fun Number.hdpPwa(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.LH_TO_PW,
        ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * LH_TO_PW with ignoreMultiWindows = true.
 */
fun Number.hdpPwi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.LH_TO_PW,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * LH_TO_PW with both flags set.
 */
fun Number.hdpPwia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.HEIGHT, Inverter.LH_TO_PW,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * Only wdp uses wdpPx's precomputed width factor; the other width helpers build a key.
 */
fun Number.wdp(context: BraraRixContext) = wdpPx(context, this.toFloat())

/**
 * WIDTH with aspect ratio fails the shortcut test for every receiver type, so it is always
 * computed through the key and calculateScaledDp.
 */
fun Number.wdpa(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.DEFAULT,
        ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * WIDTH with ignoreMultiWindows = true.
 */
fun Number.wdpi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * WIDTH with both flags set.
 */
fun Number.wdpia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

// Overloads for Int
fun Int.wdp(context: BraraRixContext) = wdpPx(context, this.toFloat())

/**
 * Int to Float overload; WIDTH with aspect ratio leaves the shortcut, so the result shares
 * Number.wdpa's key for the same base.
 */
fun Int.wdpa(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.DEFAULT,
        ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * Int version with ignoreMultiWindows = true, keyed path.
 */
fun Int.wdpi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * Int version with both flags set.
 */
fun Int.wdpia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

// Overloads for Float
fun Float.wdp(context: BraraRixContext) = wdpPx(context, this)

/**
 * Float receiver with aspect ratio, keyed path.
 */
fun Float.wdpa(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.DEFAULT,
        ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * Float receiver with ignoreMultiWindows = true.
 */
fun Float.wdpi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * Float receiver with both flags set.
 */
fun Float.wdpia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.DEFAULT,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

// Inverter wdpLh - Generic Number
fun Number.wdpLh(context: BraraRixContext): Float {
    // Width group with Inverter.PW_TO_LH, passed with WIDTH and the orientation to
    // effectiveQualifier.
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.PW_TO_LH,
        ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * PW_TO_LH with aspect ratio.
 */
fun Number.wdpLha(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.PW_TO_LH,
        ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * PW_TO_LH with ignoreMultiWindows = true.
 */
fun Number.wdpLhi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.PW_TO_LH,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * PW_TO_LH with both flags set.
 */
fun Number.wdpLhia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.PW_TO_LH,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

// Inverter wdpPh - Generic Number
fun Number.wdpPh(context: BraraRixContext): Float {
    // Width group with Inverter.LW_TO_PH, handled like the PW_TO_LH group.
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.LW_TO_PH,
        ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * LW_TO_PH with aspect ratio.
 */
fun Number.wdpPha(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.LW_TO_PH,
        ignoreMultiWindows = false, applyAspectRatio = true, customSensitivityK = null,
    )
}

/**
 * LW_TO_PH with ignoreMultiWindows = true.
 */
fun Number.wdpPhi(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.LW_TO_PH,
        ignoreMultiWindows = true, applyAspectRatio = false, customSensitivityK = null,
    )
}

/**
 * LW_TO_PH with both flags set.
 */
fun Number.wdpPhia(context: BraraRixContext): Float {
    return this.toDynamicScaledPx(
        context, DpQualifier.WIDTH, Inverter.LW_TO_PH,
        ignoreMultiWindows = true, applyAspectRatio = true, customSensitivityK = null,
    )
}

/** Conditional based on the original qualifier. */
fun Number.sdpQualifier(
    context: BraraRixContext,
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    // Reads the chosen raw dimension through getQualifierValue and compares it with qualifierValue
    // as a Float using >=, so reaching the threshold exactly counts. With qualifierType
    // SMALL_WIDTH and qualifierValue 600, a smallest width of 600 scales qualifiedValue, while
    // 599.5 scales the receiver.
    val configuration = context.configuration
    val qualifier = getQualifierValue(qualifierType, configuration)
    val thresholdValue = qualifierValue.toFloat()

    return if (qualifier >= thresholdValue) {
        // This local shadows the Float named qualifier above. From here on, qualifier is the
        // DpQualifier used for scaling: finalQualifierResolver, or SMALL_WIDTH when that is null.
        val qualifier = finalQualifierResolver ?: DpQualifier.SMALL_WIDTH
        qualifiedValue.toDynamicScaledPx(
            context, qualifier, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    } else {
        // Below the threshold the receiver is always scaled by SMALL_WIDTH, whatever
        // finalQualifierResolver holds.
        this.toDynamicScaledPx(
            context, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }
}

/**
 * Same threshold test as sdpQualifier. qualifierType picks the dimension compared, independently
 * of the HEIGHT used for scaling. With qualifierType WIDTH and qualifierValue 840, qualifiedValue
 * applies once screenWidthDp is 840 or more, yet both values are still scaled by height unless a
 * resolver is given.
 */
fun Number.hdpQualifier(
    context: BraraRixContext,
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val configuration = context.configuration
    val qualifier = getQualifierValue(qualifierType, configuration)
    val thresholdValue = qualifierValue.toFloat()

    return if (qualifier >= thresholdValue) {
        val qualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
        qualifiedValue.toDynamicScaledPx(
            context, qualifier, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    } else {
        this.toDynamicScaledPx(
            context, DpQualifier.HEIGHT, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }
}

/**
 * WIDTH counterpart of sdpQualifier. The resolver applies only once the threshold is met; below it
 * the receiver is scaled by WIDTH.
 */
fun Number.wdpQualifier(
    context: BraraRixContext,
    qualifiedValue: Number,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val configuration = context.configuration
    val qualifier = getQualifierValue(qualifierType, configuration)
    val thresholdValue = qualifierValue.toFloat()

    return if (qualifier >= thresholdValue) {
        val qualifier = finalQualifierResolver ?: DpQualifier.WIDTH
        qualifiedValue.toDynamicScaledPx(
            context, qualifier, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    } else {
        this.toDynamicScaledPx(
            context, DpQualifier.WIDTH, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }
}

/** Conditional based on UI mode and qualifier. */
fun Number.sdpScreen(
    context: BraraRixContext,
    screenValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    // Both tests must pass: the cached UI mode type must equal uiModeType, and the chosen
    // dimension must be at least qualifierValue. If either fails, the receiver is scaled by
    // SMALL_WIDTH. Both inputs are read before the test, so getCachedUiModeType runs even when the
    // threshold alone would fail.
    val configuration = context.configuration
    val currentUiMode = DimenCache.getCachedUiModeType(context)
    val qualifier = getQualifierValue(qualifierType, configuration)
    val thresholdValue = qualifierValue.toFloat()

    // Example: a matching mode with a width reading of 599 against a qualifierValue of 600 still
    // returns the receiver's scaling.
    return if (currentUiMode == uiModeType && qualifier >= thresholdValue) {
        val qualifier = finalQualifierResolver ?: DpQualifier.SMALL_WIDTH
        screenValue.toDynamicScaledPx(
            context, qualifier, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    } else {
        this.toDynamicScaledPx(
            context, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }
}

/**
 * HEIGHT counterpart of sdpScreen, with the same two tests. Only a passing pair uses screenValue
 * and the resolver, which defaults to HEIGHT.
 */
fun Number.hdpScreen(
    context: BraraRixContext,
    screenValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val configuration = context.configuration
    val currentUiMode = DimenCache.getCachedUiModeType(context)
    val qualifier = getQualifierValue(qualifierType, configuration)
    val thresholdValue = qualifierValue.toFloat()

    return if (currentUiMode == uiModeType && qualifier >= thresholdValue) {
        val qualifier = finalQualifierResolver ?: DpQualifier.HEIGHT
        screenValue.toDynamicScaledPx(
            context, qualifier, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    } else {
        this.toDynamicScaledPx(
            context, DpQualifier.HEIGHT, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }
}

/**
 * WIDTH counterpart of sdpScreen; a failing test in either part scales the receiver by WIDTH.
 */
fun Number.wdpScreen(
    context: BraraRixContext,
    screenValue: Number,
    uiModeType: UiModeType,
    qualifierType: DpQualifier,
    qualifierValue: Number,
    finalQualifierResolver: DpQualifier? = null,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val configuration = context.configuration
    val currentUiMode = DimenCache.getCachedUiModeType(context)
    val qualifier = getQualifierValue(qualifierType, configuration)
    val thresholdValue = qualifierValue.toFloat()

    return if (currentUiMode == uiModeType && qualifier >= thresholdValue) {
        val qualifier = finalQualifierResolver ?: DpQualifier.WIDTH
        screenValue.toDynamicScaledPx(
            context, qualifier, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    } else {
        this.toDynamicScaledPx(
            context, DpQualifier.WIDTH, Inverter.DEFAULT,
            ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }
}

/**
 * Converts a [Number] to a scaled physical pixel value (Float) based on the active screen qualifier.
 *
 * This function performs a 3-way scaling calculation:
 * 1. **Screen Dimension:** Fetches the current `sw`, `w`, or `h` value.
 * 2. **DP Conversion:** Scales based on the screen dimension or the logarithmic aspect ratio formula.
 * 3. **Physical Pixel Conversion:** Multiplies the result by the density scale to return the final `px` value.
 *
 * Results are cached per metrics partition.
 *
 * @receiver [Number] the base dimension value in device-independent pixels (dp).
 *
 * @param context `BraraRixContext` providing access to the current screen configuration and density.
 * @param qualifier `DpQualifier` specifying the screen size category (e.g., `DpQualifier.SMALL_WIDTH`).
 * @param inverter `Inverter` allowing runtime swapping of the qualifier dimension used for scaling (e.g., scale by height instead of width). Defaults to `Inverter.DEFAULT`.
 * @param ignoreMultiWindows **If `true`**, scaling calculation will proceed using the full device dimensions, even when the app is in a multi-window mode. **If `false`** (default), the scaling is bypassed in multi-window mode, and the raw dp value is returned.
 * @param applyAspectRatio **If `true`**, the scaling multiplier is adjusted based on the screen's aspect ratio.
 * @param customSensitivityK An optional custom tuning constant (sensitivity factor `K`). If provided, it overrides the default K for calculation.
 *
 * @return The final scaled value in physical pixels (`Float`).
 */
fun Number.toDynamicScaledPx(
    context: BraraRixContext,
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    // Density comes from context.density here, not from the metrics object the Float shortcut
    // uses. It is applied after calculateScaledDp returns dp.
    val baseValue = this.toFloat()
    val configuration = context.configuration
    val scaleFactor = context.density

    // The key covers every input that changes the result except the metrics themselves, which
    // select the partition instead. ValueType.PX keeps these entries from matching
    // toDynamicScaledDp's DP entries for the same base and flags. Orientation enters as
    // isLandscape, code 2.
    val cacheKey = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = configuration.orientation == 2,
        ignoreMultiWindows = ignoreMultiWindows,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = inverter,
        applyAspectRatio = applyAspectRatio,
        valueType = DimenCache.ValueType.PX,
        customSensitivityK = customSensitivityK,
    )

    // metricsFor is called even when the cache is off, because the uncached branch at the end also
    // pins MetricsScopeHolder.current to this object.
    val metrics = DimenCache.metricsFor(context)
    // The cache is used only when it is enabled and DimenCache reports neither a
    // custom-sensitivity key nor a bypass for this key. Otherwise control drops to the uncached
    // calculation at the end, with no lookup, store or counter update.
    if (DimenCache.isEnabled.get() && !DimenCache.hasCustomSensitivityKey(cacheKey) && !DimenCache.shouldBypassCache(
                cacheKey
            )
    ) {
        // Reuse the fast partition only while it still belongs to the current metrics.
        val fast = DimenCache.fastPartitionSlot.get()
        var cache = fast.partition
        // The fast partition is a one-entry memo tied to a metrics object by identity. When a
        // different metrics object is current, such as another context or a new configuration, its
        // partition is looked up and the pair is repointed in one write. A lookup here therefore
        // reads only the partition paired with the current metrics.
        if (cache === DimenCache.EMPTY_PARTITION || fast.metrics !== metrics) {
            cache = DimenCache.cacheFor(metrics)
            DimenCache.fastPartitionSlot.set(DimenCache.FastPartitionSlot(metrics, cache))
        }
        // slotFor maps the key to one index, so each partition is direct-mapped: one entry per
        // index, and two keys sharing an index replace each other.
        val index = DimenCache.slotFor(cacheKey)
        val entry = cache.entries[index]
        // An entry counts as filled only when its value bits differ from EMPTY_ENTRY's, and as a
        // hit only when its whole key equals this one. A different key at the same index is a
        // miss. The stored bits are turned back into the same Float.
        if (entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits && entry.key == cacheKey) {
            // Counters move only while diagnostics are on; with the flag off, hits, misses and
            // evictions are not counted.
            if (DimenCache.diagnosticsEnabled.get()) DimenCache.hitCount.fetchAndIncrement()
            return Float.fromBits(entry.valueBits)
        }

        if (DimenCache.diagnosticsEnabled.get()) DimenCache.missCount.fetchAndIncrement()
        // If the current scope already is this metrics object, the calculation runs directly.
        // Otherwise the scope is set for the call and restored in finally, so an exception from
        // calculateScaledDp cannot leave this context's metrics installed for later callers.
        val previous = MetricsScopeHolder.current
        val result =
                if (previous === metrics) calculateScaledDp(
                    baseValue,
                    configuration,
                    qualifier,
                    inverter,
                    ignoreMultiWindows,
                    applyAspectRatio,
                    customSensitivityK,
                    context,
                ) * scaleFactor else {
                    MetricsScopeHolder.current = metrics
                    try {
                        calculateScaledDp(
                            baseValue,
                            configuration,
                            qualifier,
                            inverter,
                            ignoreMultiWindows,
                            applyAspectRatio,
                            customSensitivityK,
                            context,
                        ) * scaleFactor
                    } finally {
                        MetricsScopeHolder.current = previous
                    }
                }
        // Non-finite results (NaN or infinity) are returned but never stored, so the next call
        // with the same key recalculates.
        if (!result.isFinite()) return result

        // Storing over a filled entry counts as an eviction. The entry read before the calculation
        // is the one replaced, whatever key it held.
        if (DimenCache.diagnosticsEnabled.get() && entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits) {
            DimenCache.evictionCount.fetchAndIncrement()
        }
        // Writes a new entry with the key and the result's raw bits. For example, a miss that
        // yields 38.4 puts 38.4's bit pattern at the key's index, and the next equal key returns
        // it unchanged.
        cache.entries[index] = DimenCache.CacheEntry(cacheKey, result.toRawBits())
        return result
    }

    // Uncached route: the same scope handling around calculateScaledDp and the same density
    // multiplication, with no lookup or store.
    val previous = MetricsScopeHolder.current
    return if (previous === metrics) calculateScaledDp(
        baseValue,
        configuration,
        qualifier,
        inverter,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        context,
    ) * scaleFactor else {
        MetricsScopeHolder.current = metrics
        try {
            calculateScaledDp(
                baseValue,
                configuration,
                qualifier,
                inverter,
                ignoreMultiWindows,
                applyAspectRatio,
                customSensitivityK,
                context,
            ) * scaleFactor
        } finally {
            MetricsScopeHolder.current = previous
        }
    }
}

/**
 * Converts an [Int] to a scaled physical pixel value (Float).
 * Delegates to the primary dynamic scaling function after converting to Float.
 */
fun Int.toDynamicScaledPx(
    context: BraraRixContext,
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float = this.toFloat().toDynamicScaledPx(
    context, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
)

/**
 * Float overload reached by Int and Float callers. Before the same keyed cache and calculation as
 * the Number overload, it tries the factor shortcut below. Kotlin binds each call to the most
 * specific receiver type, so values typed as Number never come here and never take the shortcut.
 */
fun Float.toDynamicScaledPx(
    context: BraraRixContext,
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    // This shortcut goes straight to precomputed metrics factors, with no key and no partition. It
    // applies only with the cache on, the default inverter, neither multi-window mode nor its
    // override, and no custom K. Aspect ratio is accepted only for SMALL_WIDTH, because
    // defaultScaledAspectRatioMultiplier is the only aspect-ratio factor read here. Every other
    // combination falls through to the keyed path.
    if (
        DimenCache.isEnabled.get() &&
        inverter == Inverter.DEFAULT &&
        !ignoreMultiWindows &&
        !context.isInMultiWindowMode &&
        customSensitivityK == null &&
        (qualifier == DpQualifier.SMALL_WIDTH || !applyAspectRatio)
    ) {
        // Metrics come from DimenCache.metricsScope when that is set, then from the fast window
        // slot when it holds this context object, then from metricsFor. A scope set by an
        // enclosing caller therefore wins over the context passed in.
        val metrics = DimenCache.metricsScope ?: DimenCache.fastWindowSlot.get()
            .takeIf { it !== DimenCache.EMPTY_FAST_WINDOW_SLOT && it.context === context }
            ?.metrics
            ?: DimenCache.metricsFor(context)
        // The when names all three qualifiers, so factor is always set. Example: base 16 with
        // WIDTH, screenWidthFactor 1.5 and density 3 returns 72 px.
        val factor = when (qualifier) {
            DpQualifier.SMALL_WIDTH ->
                if (applyAspectRatio) metrics.defaultScaledAspectRatioMultiplier else metrics.scale
            DpQualifier.WIDTH -> metrics.screenWidthFactor
            DpQualifier.HEIGHT -> metrics.screenHeightFactor
        }
        return this * factor * metrics.density
    }

    // From here the code repeats the Number overload's keyed path with the receiver as baseValue.
    // Both must build the same key for the same inputs, or a value cached by one would not be
    // found by the other.
    val baseValue = this
    val configuration = context.configuration
    val scaleFactor = context.density

    val cacheKey = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = configuration.orientation == 2,
        ignoreMultiWindows = ignoreMultiWindows,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = inverter,
        applyAspectRatio = applyAspectRatio,
        valueType = DimenCache.ValueType.PX,
        customSensitivityK = customSensitivityK,
    )

    // Looked up once and used both for the partition check and for the scope pinned during
    // calculation.
    val metrics = DimenCache.metricsFor(context)
    if (DimenCache.isEnabled.get() && !DimenCache.hasCustomSensitivityKey(cacheKey) && !DimenCache.shouldBypassCache(
                cacheKey
            )
    ) {
        // Reuse the fast partition only while it still belongs to the current metrics.
        val fast = DimenCache.fastPartitionSlot.get()
        var cache = fast.partition
        // Same identity test as the Number overload: a partition paired with another metrics
        // object is never read for this call.
        if (cache === DimenCache.EMPTY_PARTITION || fast.metrics !== metrics) {
            cache = DimenCache.cacheFor(metrics)
            DimenCache.fastPartitionSlot.set(DimenCache.FastPartitionSlot(metrics, cache))
        }
        val index = DimenCache.slotFor(cacheKey)
        val entry = cache.entries[index]
        // Hit only when the slot is filled and its key equals this one in full; otherwise the
        // slot's current entry is kept for the eviction count below.
        if (entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits && entry.key == cacheKey) {
            if (DimenCache.diagnosticsEnabled.get()) DimenCache.hitCount.fetchAndIncrement()
            return Float.fromBits(entry.valueBits)
        }

        if (DimenCache.diagnosticsEnabled.get()) DimenCache.missCount.fetchAndIncrement()
        // Sets MetricsScopeHolder.current to this metrics object only when it differs, and
        // restores the previous value in finally.
        val previous = MetricsScopeHolder.current
        val result =
                if (previous === metrics) calculateScaledDp(
                    baseValue,
                    configuration,
                    qualifier,
                    inverter,
                    ignoreMultiWindows,
                    applyAspectRatio,
                    customSensitivityK,
                    context,
                ) * scaleFactor else {
                    MetricsScopeHolder.current = metrics
                    try {
                        calculateScaledDp(
                            baseValue,
                            configuration,
                            qualifier,
                            inverter,
                            ignoreMultiWindows,
                            applyAspectRatio,
                            customSensitivityK,
                            context,
                        ) * scaleFactor
                    } finally {
                        MetricsScopeHolder.current = previous
                    }
                }
        // NaN or infinite results are handed back without being cached.
        if (!result.isFinite()) return result

        if (DimenCache.diagnosticsEnabled.get() && entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits) {
            DimenCache.evictionCount.fetchAndIncrement()
        }
        // Replaces whatever entry occupied this index, filled or not.
        cache.entries[index] = DimenCache.CacheEntry(cacheKey, result.toRawBits())
        return result
    }

    // Cache off, custom K or bypass: compute in px under the pinned scope with nothing stored.
    val previous = MetricsScopeHolder.current
    return if (previous === metrics) calculateScaledDp(
        baseValue,
        configuration,
        qualifier,
        inverter,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        context,
    ) * scaleFactor else {
        MetricsScopeHolder.current = metrics
        try {
            calculateScaledDp(
                baseValue,
                configuration,
                qualifier,
                inverter,
                ignoreMultiWindows,
                applyAspectRatio,
                customSensitivityK,
                context,
            ) * scaleFactor
        } finally {
            MetricsScopeHolder.current = previous
        }
    }
}

/**
 * Helper function that calculates the dimension value in device-independent pixels (dp)
 * based on the given qualifier and inverter.
 *
 * This function handles the core scaling logic, including the AR scaling formula.
 *
 * @param baseValue This of type [Float], the base dimension (e.g., 16 for `16.sdp`) in dp.
 * @param configuration This of type [ScreenConfiguration], giving access to
 * the current screen dimensions (`sw`, `w`, `h`).
 * @param qualifier The `DpQualifier` (e.g., `DpQualifier.SMALL_WIDTH`) defining the base screen
 * metric to use for scaling.
 * @param inverter The `Inverter` specifying if the qualifier should be inverted (e.g., use `h`
 * when scaling for `sw`).
 * @param ignoreMultiWindows Whether to bypass scaling in multi-window mode.
 * @param applyAspectRatio This of type [Boolean], **`true`** if AR-scaling should be applied;
 * **`false`** otherwise.
 * @param customSensitivityK This optional [Float] allows overriding the default sensitivity factor `K`.
 * @return [Float] The calculated value in device-independent pixels (dp) *before* density scaling.
 *
 */
private fun calculateScaledDp(
    baseValue: Float,
    configuration: ScreenConfiguration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    context: BraraRixContext? = null
): Float {
    // Orientation codes 2 and 1 become two separate flags, so a code that is neither leaves both
    // false for effectiveQualifier.
    val isLandscape: Boolean = configuration.orientation == 2
    val isPortrait = configuration.orientation == 1

    // effectiveQualifier combines the requested qualifier, the inverter and the orientation into
    // the qualifier actually read. It is computed first but used only by readScreenDp further
    // down.
    val actualQualifier: DpQualifier = DimenCalculationPlumbing.effectiveQualifier(
        qualifier = qualifier,
        inverter = inverter,
        isLandscape = isLandscape,
        isPortrait = isPortrait,
    )

    // When isMultiWindowConstrained holds, baseValue is returned unscaled in dp, and the px
    // callers only multiply it by density, so 16 at density 2 becomes 32 px. The check comes
    // before the raw-scaling shortcut, so it applies to every qualifier. context defaults to null,
    // and each caller above passes its own.
    if (DimenCalculationPlumbing.isMultiWindowConstrained(configuration, ignoreMultiWindows, context)) {
        return baseValue
    }

    // Fast path: default SW-based scaling without a sensitivity override
    // is delegated to the cache's raw scaling.
    val isDefaultSw =
        qualifier == DpQualifier.SMALL_WIDTH && inverter == Inverter.DEFAULT
    // The test reads the requested qualifier and inverter, not actualQualifier. Only SMALL_WIDTH
    // with Inverter.DEFAULT and no custom K goes to DimenCache.calculateRawScaling, which takes no
    // configuration or metrics argument. A smallest-width call with a custom K, and every inverter
    // call, uses the formula below.
    if (isDefaultSw && customSensitivityK == null) {
        return DimenCache.calculateRawScaling(
            baseValue = baseValue,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = null,
        )
    }

    // readScreenDp reads the dimension named by actualQualifier, so an inverter changes which
    // screen side feeds both branches below.
    val screenDimension: Float = DimenCalculationPlumbing.readScreenDp(configuration, actualQualifier)

    // Core scaling calculation: (screenDimension / 300)
    val baseScaleFactor: Float = screenDimension * DimenCache.INV_BASE_RATIO

    return if (applyAspectRatio) {
        // Worked example with customSensitivityK = null and a log factor of 0: effectiveK is 0,
        // and a 360 dp screen gives deltaSw = 60. A base of 16 becomes 16 × (1 + 60 ×
        // 0.0033333334) ≈ 19.2, the same as the plain path. Below 300 dp deltaSw is negative, so a
        // positive combined slope yields less than baseValue there.
        // At exactly the 300 dp reference width deltaSw is zero and the value comes back unscaled.
        val deltaSw = screenDimension - DesignScaleConstants.BASE_WIDTH_DP
        // The log factor comes from DimenCache.currentLogNormalizedAr, not from the configuration
        // argument. customSensitivityK replaces only the default k; the log factor still
        // multiplies it.
        val effectiveK: Float = (customSensitivityK ?: DimenCache.SENSITIVITY_DEFAULT) *
            DimenCache.currentLogNormalizedAr
        // scaled = base × (1 + Δw × (1/300 + k × logNormalizedAr))
        baseValue * (1.0f + (deltaSw * (DimenCache.ADJUSTMENT_SCALE + effectiveK)))
    } else {
        // Plain path: the result is linear in the chosen dimension with no offset, so a 720 dp
        // reading gives exactly twice the value of a 360 dp reading for the same base.
        baseValue * baseScaleFactor
    }
}

/**
 * Converts a [Number] to a scaled density-independent pixel value (Dp) based on the active screen qualifier.
 *
 * This function performs the **Dp-to-Dp scaling calculation** *without* the conversion to physical pixels.
 *
 * @receiver [Number] the base dimension value in device-independent pixels (dp).
 * @param context `BraraRixContext` providing access to the current screen configuration.
 * @param qualifier `DpQualifier` specifying the screen size category for scaling (e.g., `DpQualifier.SMALL_WIDTH`).
 * @param inverter `Inverter` allowing runtime swapping of the qualifier dimension used for scaling. Defaults to `Inverter.DEFAULT`.
 * @param ignoreMultiWindows **If `true`**, scaling calculation will proceed using the full device dimensions, even when the app is in a multi-window mode. **If `false`** (default), the scaling is bypassed in multi-window mode, and the raw dp value is returned.
 * @param applyAspectRatio **If `true`**, the scaling multiplier is adjusted based on the screen's aspect ratio.
 * @param customSensitivityK An optional custom tuning constant (sensitivity factor `K`). If provided, it overrides the default K for calculation.
 *
 * @return The scaled value in device-independent pixels (`Float`), **excluding** density multiplication.
 */
fun Number.toDynamicScaledDp(
    context: BraraRixContext,
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    // Same keyed path as the Number overload of toDynamicScaledPx, but no density is read or
    // applied. Keys carry ValueType.DP, so a base cached here never matches the same base cached
    // as pixels, though the two may still share an index and replace each other.
    val baseValue = this.toFloat()
    val configuration = context.configuration

    val cacheKey = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = configuration.orientation == 2,
        ignoreMultiWindows = ignoreMultiWindows,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = inverter,
        applyAspectRatio = applyAspectRatio,
        valueType = DimenCache.ValueType.DP,
        customSensitivityK = customSensitivityK,
    )

    // metricsFor still selects the partition and the scope even though the result stays in dp, so
    // a change of metrics sends lookups to a different partition here too.
    val metrics = DimenCache.metricsFor(context)
    if (DimenCache.isEnabled.get() && !DimenCache.hasCustomSensitivityKey(cacheKey) && !DimenCache.shouldBypassCache(
                cacheKey
            )
    ) {
        // Reuse the fast partition only while it still belongs to the current metrics.
        val fast = DimenCache.fastPartitionSlot.get()
        var cache = fast.partition
        // A partition is read only while it is paired by identity with the current metrics;
        // otherwise the pair in the fast slot is replaced.
        if (cache === DimenCache.EMPTY_PARTITION || fast.metrics !== metrics) {
            cache = DimenCache.cacheFor(metrics)
            DimenCache.fastPartitionSlot.set(DimenCache.FastPartitionSlot(metrics, cache))
        }
        val index = DimenCache.slotFor(cacheKey)
        val entry = cache.entries[index]
        // A filled slot with an equal key returns the cached dp value bit for bit.
        if (entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits && entry.key == cacheKey) {
            if (DimenCache.diagnosticsEnabled.get()) DimenCache.hitCount.fetchAndIncrement()
            return Float.fromBits(entry.valueBits)
        }

        if (DimenCache.diagnosticsEnabled.get()) DimenCache.missCount.fetchAndIncrement()
        // The scope is swapped only when another metrics object is current, and finally puts the
        // previous one back.
        val previous = MetricsScopeHolder.current
        val result =
                if (previous === metrics) calculateScaledDp(
                    baseValue,
                    configuration,
                    qualifier,
                    inverter,
                    ignoreMultiWindows,
                    applyAspectRatio,
                    customSensitivityK,
                    context,
                ) else {
                    MetricsScopeHolder.current = metrics
                    try {
                        calculateScaledDp(
                            baseValue,
                            configuration,
                            qualifier,
                            inverter,
                            ignoreMultiWindows,
                            applyAspectRatio,
                            customSensitivityK,
                            context,
                        )
                    } finally {
                        MetricsScopeHolder.current = previous
                    }
                }
        // Non-finite dp results are returned uncached.
        if (!result.isFinite()) return result

        if (DimenCache.diagnosticsEnabled.get() && entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits) {
            DimenCache.evictionCount.fetchAndIncrement()
        }
        // The stored value is the dp result with no density factor, matching the DP key.
        cache.entries[index] = DimenCache.CacheEntry(cacheKey, result.toRawBits())
        return result
    }

    // Uncached route in dp: the same scope handling, with no density and no store.
    val previous = MetricsScopeHolder.current
    return if (previous === metrics) calculateScaledDp(
        baseValue,
        configuration,
        qualifier,
        inverter,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        context,
    ) else {
        MetricsScopeHolder.current = metrics
        try {
            calculateScaledDp(
                baseValue,
                configuration,
                qualifier,
                inverter,
                ignoreMultiWindows,
                applyAspectRatio,
                customSensitivityK,
                context,
            )
        } finally {
            MetricsScopeHolder.current = previous
        }
    }
}

/**
 * Converts an [Int] to a scaled density-independent pixel value (Dp).
 * Delegates to the primary dynamic scaling function after converting to Float.
 */
fun Int.toDynamicScaledDp(
    context: BraraRixContext,
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float = this.toFloat().toDynamicScaledDp(
    context, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
)

/**
 * Float overload with the same shortcut conditions as the Float overload of toDynamicScaledPx. Its
 * shortcut returns this times the factor without density: 16 with metrics.scale 1.25 gives 20 dp.
 */
fun Float.toDynamicScaledDp(
    context: BraraRixContext,
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    if (
        DimenCache.isEnabled.get() &&
        inverter == Inverter.DEFAULT &&
        !ignoreMultiWindows &&
        !context.isInMultiWindowMode &&
        customSensitivityK == null &&
        (qualifier == DpQualifier.SMALL_WIDTH || !applyAspectRatio)
    ) {
        // Same metrics order as the px shortcut: an enclosing metricsScope first, then the fast
        // window slot for this exact context, then metricsFor.
        val metrics = DimenCache.metricsScope ?: DimenCache.fastWindowSlot.get()
            .takeIf { it !== DimenCache.EMPTY_FAST_WINDOW_SLOT && it.context === context }
            ?.metrics
            ?: DimenCache.metricsFor(context)
        // The when covers all three qualifiers; aspect ratio reaches here only for SMALL_WIDTH,
        // where it selects defaultScaledAspectRatioMultiplier.
        return this * when (qualifier) {
            DpQualifier.SMALL_WIDTH ->
                if (applyAspectRatio) metrics.defaultScaledAspectRatioMultiplier else metrics.scale
            DpQualifier.WIDTH -> metrics.screenWidthFactor
            DpQualifier.HEIGHT -> metrics.screenHeightFactor
        }
    }

    // Keyed path for Int and Float callers that fail the shortcut; it must build the same DP key
    // as the Number overload for the same inputs.
    val baseValue = this
    val configuration = context.configuration

    val cacheKey = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = configuration.orientation == 2,
        ignoreMultiWindows = ignoreMultiWindows,
        calcType = DimenCache.CalcType.SCALED,
        qualifier = qualifier,
        inverter = inverter,
        applyAspectRatio = applyAspectRatio,
        valueType = DimenCache.ValueType.DP,
        customSensitivityK = customSensitivityK,
    )

    // The partition for this metrics object is used only when the cache is enabled and the key is
    // neither custom-K nor bypassed.
    val metrics = DimenCache.metricsFor(context)
    if (DimenCache.isEnabled.get() && !DimenCache.hasCustomSensitivityKey(cacheKey) && !DimenCache.shouldBypassCache(
                cacheKey
            )
    ) {
        // Reuse the fast partition only while it still belongs to the current metrics.
        val fast = DimenCache.fastPartitionSlot.get()
        var cache = fast.partition
        // A partition left from another metrics object is replaced in the fast slot before any
        // read.
        if (cache === DimenCache.EMPTY_PARTITION || fast.metrics !== metrics) {
            cache = DimenCache.cacheFor(metrics)
            DimenCache.fastPartitionSlot.set(DimenCache.FastPartitionSlot(metrics, cache))
        }
        val index = DimenCache.slotFor(cacheKey)
        val entry = cache.entries[index]
        // Hit requires a filled slot and a fully equal key.
        if (entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits && entry.key == cacheKey) {
            if (DimenCache.diagnosticsEnabled.get()) DimenCache.hitCount.fetchAndIncrement()
            return Float.fromBits(entry.valueBits)
        }

        if (DimenCache.diagnosticsEnabled.get()) DimenCache.missCount.fetchAndIncrement()
        // Scope pinned to this metrics object for the calculation only when it is not already
        // current.
        val previous = MetricsScopeHolder.current
        val result =
                if (previous === metrics) calculateScaledDp(
                    baseValue,
                    configuration,
                    qualifier,
                    inverter,
                    ignoreMultiWindows,
                    applyAspectRatio,
                    customSensitivityK,
                    context,
                ) else {
                    MetricsScopeHolder.current = metrics
                    try {
                        calculateScaledDp(
                            baseValue,
                            configuration,
                            qualifier,
                            inverter,
                            ignoreMultiWindows,
                            applyAspectRatio,
                            customSensitivityK,
                            context,
                        )
                    } finally {
                        MetricsScopeHolder.current = previous
                    }
                }
        // NaN or infinite dp results are not stored.
        if (!result.isFinite()) return result

        if (DimenCache.diagnosticsEnabled.get() && entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits) {
            DimenCache.evictionCount.fetchAndIncrement()
        }
        // Overwrites the slot; an occupied slot was counted as an eviction just above when
        // diagnostics are on.
        cache.entries[index] = DimenCache.CacheEntry(cacheKey, result.toRawBits())
        return result
    }

    // Cache not used: dp computed under the pinned scope and returned without storing.
    val previous = MetricsScopeHolder.current
    return if (previous === metrics) calculateScaledDp(
        baseValue,
        configuration,
        qualifier,
        inverter,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        context,
    ) else {
        MetricsScopeHolder.current = metrics
        try {
            calculateScaledDp(
                baseValue,
                configuration,
                qualifier,
                inverter,
                ignoreMultiWindows,
                applyAspectRatio,
                customSensitivityK,
                context,
            )
        } finally {
            MetricsScopeHolder.current = previous
        }
    }
}
