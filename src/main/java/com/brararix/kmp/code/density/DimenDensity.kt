package com.brararix.kmp.code.density

import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.DpQualifierEntry
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.ScreenConfiguration

/**
 * Builder for computing screen-adapted dimensions using custom density scaling rules.
 *
 * Supports matching by layout qualifiers, orientation, and UI mode.
 *
 * **Thread safety:** All mutating methods return new instances; the base value is immutable.
 */
public class DimenDensity private constructor(
    private val initialBaseDp: Float,
    private val sortedCustomEntries: List<CustomDpEntry>,
    private val ignoreMultiWindows: Boolean,
    private val applyAspectRatio: Boolean,
    private val customSensitivityK: Float?,
) {
    /**
     * Creates a [DimenDensity] with the given base dp and default adaptation flags
     * (both disabled).
     */
    public constructor(initialBaseDp: Float) : this(initialBaseDp, emptyList(), false, false, null)

    // ── Modifier chain ──

    /**
     * Returns a copy with **aspect-ratio** adjustment enabled or disabled.
     */
    public fun applyAspectRatio(apply: Boolean = true): DimenDensity =
        DimenDensity(initialBaseDp, sortedCustomEntries, ignoreMultiWindows, apply, customSensitivityK)

    /**
     * Returns a copy with **multi-window** handling enabled or disabled.
     */
    public fun ignoreMultiWindows(ignore: Boolean = true): DimenDensity =
        DimenDensity(initialBaseDp, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)

    // ── Internal helpers ──

    /** Adds [newEntry] and sorts by ascending priority, then by descending qualifier value. */
    private fun reorderEntries(newEntry: CustomDpEntry): List<CustomDpEntry> =
        (sortedCustomEntries + newEntry).sortedWith(
            compareBy<CustomDpEntry> { it.priority }
                .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
        )

    // ── screen() overloads ──

    /**
     * Applies custom density when a [DpQualifier] threshold is met, combined with orientation and UI mode.
     */
    public fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        orientation: Orientation? = Orientation.DEFAULT,
        customValue: Float,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenDensity {
        // Priority 1 requires the UI mode, the qualifier threshold and the orientation to all
        // match.
        val newEntry = CustomDpEntry(
            uiModeType, DpQualifierEntry(qualifierType, qualifierValue),
            orientation, customValue, finalQualifierResolver, priority = 1, inverter = inverter
        )
        // This returns a new instance and leaves the receiver's entries unchanged. Adding the same
        // rule twice keeps both copies, and the earlier one matches first.
        return DimenDensity(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /** Number overload, delegates to the [Float] version after internal conversion. */
    public fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenDensity = screen(uiModeType, qualifierType, qualifierValue, orientation, customValue.toFloat(), finalQualifierResolver, inverter)

    /** Applies custom density when UI mode and orientation match. Inverter-aware. */
    public fun screen(
        type: UiModeType,
        customValue: Float,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenDensity {
        // Priority 2 has no qualifier threshold, so it matches on UI mode and orientation alone.
        val newEntry = CustomDpEntry(
            uiModeType = type, orientation = orientation, customValue = customValue,
            finalQualifierResolver = finalQualifierResolver, priority = 2, inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /** Number overload. */
    public fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenDensity = screen(type, customValue.toFloat(), finalQualifierResolver, orientation, inverter)

    /** Applies custom density when a qualifier threshold and orientation match. Inverter-aware. */
    public fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Float,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenDensity {
        // Priority 3 ignores UI mode. It needs only the threshold and the orientation.
        val newEntry = CustomDpEntry(
            dpQualifierEntry = DpQualifierEntry(type, value), orientation = orientation, customValue = customValue,
            finalQualifierResolver = finalQualifierResolver, priority = 3, inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /** Number overload. */
    public fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenDensity = screen(type, value, customValue.toFloat(), finalQualifierResolver, orientation, inverter)

    /** Applies custom density for a specific orientation. Inverter-aware. */
    public fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Float,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenDensity {
        // Priority 4 is the broadest rule and is tried only after every other rule has failed.
        val newEntry = CustomDpEntry(
            orientation = orientation, customValue = customValue,
            finalQualifierResolver = finalQualifierResolver, priority = 4, inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /** Number overload. */
    public fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT,
    ): DimenDensity = screen(orientation, customValue.toFloat(), finalQualifierResolver, inverter)

    // ── px() calculation engine ──

    /**
     * Resolves the custom dp value for the requested qualifier without multiplying by density.
     *
     * If no custom entry matches, falls back to [initialBaseDp] at the given qualifier.
     */
    private fun resolveDp(
        context: BraraRixContext,
        qualifier: DpQualifier
    ): Float {
        val config = context.configuration
        // The UI mode comes from DimenCache, not directly from the configuration.
        val currentUiMode = DimenCache.getCachedUiModeType(context)
        return resolveDpInternal(context, qualifier, config, currentUiMode)
    }

    /**
     * Returns `(dsdp, dhdp, dwdp)` in **pixels** for the current [context].
     *
     * Inverter-aware: each value reflects any matching custom entry, its configured [Inverter],
     * and the optional final-qualifier resolver.
     */
    public fun dsdpDhdpDwdpPx(context: BraraRixContext): Triple<Float, Float, Float> {
        val config = context.configuration
        val currentUiMode = DimenCache.getCachedUiModeType(context)
        val density = context.density
        // All three values reuse one configuration and UI-mode snapshot, so they are consistent
        // with each other.
        val dsdp = resolveDpInternal(context, DpQualifier.SMALL_WIDTH, config, currentUiMode) * density
        val dhdp = resolveDpInternal(context, DpQualifier.HEIGHT, config, currentUiMode) * density
        val dwdp = resolveDpInternal(context, DpQualifier.WIDTH, config, currentUiMode) * density
        return Triple(dsdp, dhdp, dwdp)
    }

    /**
     * This is shared by all accessors so the configuration and UI mode can be read once per call.
     * The result is in dp, not pixels.
     */
    private fun resolveDpInternal(
        context: BraraRixContext,
        qualifier: DpQualifier,
        config: ScreenConfiguration,
        currentUiMode: UiModeType
    ): Float {
        // Configuration orientation codes: 2 = landscape, 1 = portrait
        val isLandscape = config.orientation == 2
        val isPortrait = config.orientation == 1

        // The first match wins, and the list is in ascending priority: UI mode plus qualifier (1),
        // UI mode only (2), qualifier only (3), then orientation only (4). With no qualifier, ties
        // keep insertion order because the sort is stable.
        val foundEntry = sortedCustomEntries.firstOrNull { entry ->
            val qualifierEntry = entry.dpQualifierEntry
            // A null UI mode matches any mode. Priorities 3 and 4 ignore this check entirely.
            val uiModeMatch = entry.uiModeType == null || entry.uiModeType == currentUiMode
            // A null or DEFAULT orientation matches both orientations. If the configuration
            // reports neither 1 nor 2, LANDSCAPE and PORTRAIT entries never match.
            val orientationMatch = when (entry.orientation) {
                Orientation.LANDSCAPE -> isLandscape
                Orientation.PORTRAIT -> isPortrait
                else -> true
            }

            if (qualifierEntry != null) {
                val configQualValue = qualifierEntry.type.getQualifierValue(config)
                // Thresholds are minimums: an entry applies once the screen value reaches it.
                // Entries of one priority are sorted by descending threshold, so the first match
                // is the largest threshold the screen meets. For example, with 600 and 360 entries
                // and a screen value of 400, 600 fails and 360 is used.
                val qualifierMatch = configQualValue >= qualifierEntry.value.toFloat()
                (entry.priority == 1 && uiModeMatch && qualifierMatch && orientationMatch) ||
                        (entry.priority == 3 && qualifierMatch && orientationMatch)
            } else {
                (entry.priority == 2 && uiModeMatch && orientationMatch) ||
                        (entry.priority == 4 && orientationMatch)
            }
        }

        // With no match, the base dp is used with the caller's qualifier and the default inverter.
        val dpToUse = foundEntry?.customValue ?: initialBaseDp
        // A resolver on the matched entry replaces the requested qualifier. This means dsdp() can
        // end up scaled along height or width.
        val finalQualifier = foundEntry?.finalQualifierResolver ?: qualifier
        val inverter = foundEntry?.inverter ?: Inverter.DEFAULT
        return dpToUse.toDynamicDensityDp(
            context = context,
            qualifier = finalQualifier,
            inverter = inverter,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    // ── Public px accessors ──

    /**
     * Resolves the custom dp for the given [qualifier], then converts to pixels via [context].density.
     */
    public fun px(context: BraraRixContext, qualifier: DpQualifier): Float {
        val config = context.configuration
        val currentUiMode = DimenCache.getCachedUiModeType(context)
        val dpValue = resolveDpInternal(context, qualifier, config, currentUiMode)
        // The resolved dp is multiplied by density. For example, 24 dp at density 2.5 gives 60 px.
        return dpValue * context.density
    }

    /** Returns the smallest-width-dp equivalent in pixels. */
    public fun dsdp(context: BraraRixContext): Float =
        px(context, DpQualifier.SMALL_WIDTH)

    /** Returns the height-dp equivalent in pixels. */
    public fun dhdp(context: BraraRixContext): Float =
        px(context, DpQualifier.HEIGHT)

    /** Returns the width-dp equivalent in pixels. */
    public fun dwdp(context: BraraRixContext): Float =
        px(context, DpQualifier.WIDTH)

    // ── Raw base dp (no density multiplication) ──

    /**
     * Returns the custom dp for [DpQualifier.SMALL_WIDTH] **without** converting to pixels.
     */
    public fun dsdpBase(context: BraraRixContext): Float =
        resolveDp(context, DpQualifier.SMALL_WIDTH)

    /** Returns the custom dp for [DpQualifier.HEIGHT] without density multiplication. */
    public fun dhdpBase(context: BraraRixContext): Float =
        resolveDp(context, DpQualifier.HEIGHT)

    /** Returns the custom dp for [DpQualifier.WIDTH] without density multiplication. */
    public fun dwdpBase(context: BraraRixContext): Float =
        resolveDp(context, DpQualifier.WIDTH)
}

/**
 * Calling .densityScaledDp() on a Float or Number returns its [DimenDensity] representation.
 * Chain [DimenDensity.screen] to apply density sets per configuration.
 *
 * @receiver The [Number] (Double, Int, etc.) value.
 * @return The [DimenDensity] representation of the receiver.
 *
 * @see DimenDensity
 */
public fun Float.densityScaledDp(): DimenDensity = DimenDensity(this)

/**
 * The value goes through toFloat(), so a Double or Long outside Float precision is rounded.
 */
public fun Number.densityScaledDp(): DimenDensity = this.toFloat().densityScaledDp()
