/*
 * Holds a base size plus an ordered list of per-screen overrides, and turns them into a text size
 * or pixel value while composing. Each builder call returns a new instance, and the new entry is
 * merged into the list and the list is re-sorted, so chained calls build up the rule set without
 * changing earlier instances. Each getter passes a default dimension to one of four resolve
 * functions. Each of those reads the current screen configuration, finds the first matching entry
 * (remembered until the screen stamp changes), and hands the chosen base, qualifier, font-scale
 * flag and inverter to toDynamicLogarithmicSp or toDynamicLogarithmicPx.
 */
package com.brararix.kmp.compose.logarithmic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.TextUnit
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.DpQualifierEntry
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.code.getQualifierValue
import com.brararix.kmp.compose.CustomSpEntry
import com.brararix.kmp.core.currentScreenConfiguration
import com.brararix.kmp.core.currentUiModeType
import com.brararix.kmp.core.scaledEntryRememberStamp
import kotlin.math.max
import kotlin.math.min

/**
 * Logarithmic Scale-independent pixels (Compose).
 *
 * Manages **logarithmic font sizes** based on **screen breakpoints**.
 */
@Stable
class LogarithmicSp private constructor(
    private val initialBaseValue: Number,
    private val defaultFontScale: Boolean = true,
    private val sortedCustomEntries: List<CustomSpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null
) {

    /**
     * Public entry point: starts with font scaling on, no overrides, multi-window handling not
     * ignored, aspect-ratio scaling off and no custom sensitivity.
     */
    constructor(initialBaseValue: Number) : this(initialBaseValue, true, emptyList(), false, false, null)

    /**
     * Returns a copy with only the multi-window flag changed; the entries and all other settings
     * carry over unchanged.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): LogarithmicSp =
        LogarithmicSp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)

    /**
     * Replaces sensitivityK as well as the flag, so calling aspectRatio() without a value resets
     * any earlier custom sensitivity to null.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): LogarithmicSp =
        LogarithmicSp(initialBaseValue, defaultFontScale, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)
    
    /**
     * Orders entries by ascending priority, so qualifier-plus-mode rules are tried before looser
     * ones. Within one priority, larger qualifier values come first and entries without a
     * qualifier count as 0. Example: priority-3 entries at 600 and 840 sort as [840, 600], so a
     * 700 screen fails 840 and takes 600. Because sortedWith is stable, exact duplicates keep
     * insertion order and the earlier one wins.
     */
    private fun reorderEntries(newEntry: CustomSpEntry): List<CustomSpEntry> {
        return (sortedCustomEntries + newEntry).sortedWith(
            compareBy<CustomSpEntry> { it.priority }
                .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
        )
    }

    /**
     * Adds a priority-1 rule: it matches only when the UI mode is equal, the current qualifier
     * value is at least qualifierValue, and the orientation fits.
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): LogarithmicSp {
        // Priority 1: UI mode and qualifier
        val entry = CustomSpEntry(uiModeType, DpQualifierEntry(qualifierType, qualifierValue), orientation, customValue, finalQualifierResolver, 1, inverter, fontScale)
        // fontScale defaults to defaultFontScale, which no builder changes, so it stays as the
        // constructor set it unless passed explicitly.
        return LogarithmicSp(initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Adds a priority-2 rule with no qualifier: it matches on UI mode and orientation at any
     * screen size.
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): LogarithmicSp {
        // Priority 2: UI mode only
        val entry = CustomSpEntry(type, null, orientation, customValue, finalQualifierResolver, 2, inverter, fontScale)
        return LogarithmicSp(initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Adds a priority-3 rule that ignores UI mode; value here is an Int, while the priority-1
     * overload takes any Number.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): LogarithmicSp {
        // Priority 3: qualifier only
        val entry = CustomSpEntry(null, DpQualifierEntry(type, value), orientation, customValue, finalQualifierResolver, 3, inverter, fontScale)
        return LogarithmicSp(initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Adds a priority-4 rule. Because orientation has a default but comes first, callers pass
     * customValue by name. With Orientation.DEFAULT this entry matches every screen, so it acts as
     * a catch-all after all other priorities.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): LogarithmicSp {
        // Priority 4: orientation only
        val entry = CustomSpEntry(null, null, orientation, customValue, finalQualifierResolver, 4, inverter, fontScale)
        return LogarithmicSp(initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    @Composable
    private fun resolve(qualifier: DpQualifier): TextUnit {
        // The configuration and UI mode are read on every call so the remembered match can be
        // keyed on them.
        val configuration = currentScreenConfiguration()
        val uiModeType = currentUiModeType

        // Orientation codes other than 2 or 1 leave both flags false, so LANDSCAPE or PORTRAIT
        // entries cannot match then.
        val isLandscape = configuration.orientation == 2
        val isPortrait = configuration.orientation == 1

        val w = configuration.screenWidthDp
        val h = configuration.screenHeightDp
        // Long side over short side, e.g. 400 by 800 gives 2.0; if either side is not positive the
        // ratio falls back to 1f instead of dividing by zero.
        val currentAspectRatio = if (w > 0f && h > 0f) max(w, h) / min(w, h) else 1f

        // The stamp is built from the UI mode ordinal, configuration, aspect ratio and
        // multi-window flag.
        val entryStamp = scaledEntryRememberStamp(uiModeType.ordinal, configuration, currentAspectRatio, ignoreMultiWindows)
        // Keyed on the stamp and the entry list, so the linear search below is redone only when
        // the stamp or the rule set changes.
        val finalEntry = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpEntry = entry.dpQualifierEntry
                // An entry with no UI mode accepts every mode.
                val matchesUi = entry.uiModeType == null || entry.uiModeType == uiModeType
                
                // Orientation.DEFAULT, or any value other than LANDSCAPE or PORTRAIT, matches both
                // orientations.
                val matchesOrientation = when(entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                // Qualifier entries match when the current value reaches the threshold: priority 1
                // also needs the UI mode, priority 3 does not. Example: a SMALL_WIDTH 600 entry on
                // a screen whose value is 720 passes 720 >= 600. Entries without a qualifier use
                // the priority-2 or priority-4 test instead.
                if (dpEntry != null) {
                    val currentVal = getQualifierValue(dpEntry.type, configuration)
                    val targetVal = dpEntry.value.toFloat()
                    (entry.priority == 1 && matchesUi && currentVal >= targetVal && matchesOrientation) ||
                            (entry.priority == 3 && currentVal >= targetVal && matchesOrientation)
                } else {
                    (entry.priority == 2 && matchesUi && matchesOrientation) ||
                            (entry.priority == 4 && matchesOrientation)
                }
            }
        }

        // If no entry matches, the getter's own settings apply: the initial base, the passed
        // qualifier, the default font-scale flag and Inverter.DEFAULT.
        val finalBase = finalEntry?.customValue ?: initialBaseValue
        // An entry's finalQualifierResolver overrides the getter's dimension, so a width getter
        // may end up scaling by another qualifier.
        val finalQualifier = finalEntry?.finalQualifierResolver ?: qualifier
        val finalFontScale = finalEntry?.fontScale ?: defaultFontScale
        val finalInverter = finalEntry?.inverter ?: Inverter.DEFAULT

        return finalBase.toDynamicLogarithmicSp(
            finalQualifier,
            finalFontScale,
            finalInverter,
            ignoreMultiWindows,
            applyAspectRatio,
            customSensitivityK
        )
    }

    /**
     * Same matching and fallbacks as resolve, but returns a Float from toDynamicLogarithmicPx. The
     * match block is repeated in all four resolvers, so a change to matching rules must be made in
     * each.
     */
    @Composable
    private fun resolvePx(qualifier: DpQualifier): Float {
        val configuration = currentScreenConfiguration()
        val uiModeType = currentUiModeType

        val isLandscape = configuration.orientation == 2
        val isPortrait = configuration.orientation == 1

        val w = configuration.screenWidthDp
        val h = configuration.screenHeightDp
        val currentAspectRatio = if (w > 0f && h > 0f) max(w, h) / min(w, h) else 1f

        val entryStampPx = scaledEntryRememberStamp(uiModeType.ordinal, configuration, currentAspectRatio, ignoreMultiWindows)
        val finalEntry = remember(entryStampPx, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpEntry = entry.dpQualifierEntry
                val matchesUi = entry.uiModeType == null || entry.uiModeType == uiModeType

                val matchesOrientation = when(entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpEntry != null) {
                    val currentVal = getQualifierValue(dpEntry.type, configuration)
                    val targetVal = dpEntry.value.toFloat()
                    (entry.priority == 1 && matchesUi && currentVal >= targetVal && matchesOrientation) ||
                            (entry.priority == 3 && currentVal >= targetVal && matchesOrientation)
                } else {
                    (entry.priority == 2 && matchesUi && matchesOrientation) ||
                            (entry.priority == 4 && matchesOrientation)
                }
            }
        }

        val finalBase = finalEntry?.customValue ?: initialBaseValue
        val finalQualifier = finalEntry?.finalQualifierResolver ?: qualifier
        val finalFontScale = finalEntry?.fontScale ?: defaultFontScale
        val finalInverter = finalEntry?.inverter ?: Inverter.DEFAULT

        return finalBase.toDynamicLogarithmicPx(
            finalQualifier,
            finalFontScale,
            finalInverter,
            ignoreMultiWindows,
            applyAspectRatio,
            customSensitivityK
        )
    }

    /**
     * Same matching as resolve, but the font-scale flag is always false, whatever the matched
     * entry or defaultFontScale say; the entry's fontScale is never read here.
     */
    @Composable
    private fun resolveNoFontScale(qualifier: DpQualifier): TextUnit {
        val configuration = currentScreenConfiguration()
        val uiModeType = currentUiModeType

        val isLandscape = configuration.orientation == 2
        val isPortrait = configuration.orientation == 1

        val w = configuration.screenWidthDp
        val h = configuration.screenHeightDp
        val currentAspectRatio = if (w > 0f && h > 0f) max(w, h) / min(w, h) else 1f

        val entryStampNfs = scaledEntryRememberStamp(uiModeType.ordinal, configuration, currentAspectRatio, ignoreMultiWindows)
        val finalEntry = remember(entryStampNfs, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpEntry = entry.dpQualifierEntry
                val matchesUi = entry.uiModeType == null || entry.uiModeType == uiModeType

                val matchesOrientation = when(entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpEntry != null) {
                    val currentVal = getQualifierValue(dpEntry.type, configuration)
                    val targetVal = dpEntry.value.toFloat()
                    (entry.priority == 1 && matchesUi && currentVal >= targetVal && matchesOrientation) ||
                            (entry.priority == 3 && currentVal >= targetVal && matchesOrientation)
                } else {
                    (entry.priority == 2 && matchesUi && matchesOrientation) ||
                            (entry.priority == 4 && matchesOrientation)
                }
            }
        }

        val finalBase = finalEntry?.customValue ?: initialBaseValue
        val finalQualifier = finalEntry?.finalQualifierResolver ?: qualifier
        val finalInverter = finalEntry?.inverter ?: Inverter.DEFAULT

        return finalBase.toDynamicLogarithmicSp(
            finalQualifier,
            false,
            finalInverter,
            ignoreMultiWindows,
            applyAspectRatio,
            customSensitivityK
        )
    }

    /**
     * Combines both variants: returns pixels and always passes false for font scaling.
     */
    @Composable
    private fun resolveNoFontScalePx(qualifier: DpQualifier): Float {
        val configuration = currentScreenConfiguration()
        val uiModeType = currentUiModeType

        val isLandscape = configuration.orientation == 2
        val isPortrait = configuration.orientation == 1

        val w = configuration.screenWidthDp
        val h = configuration.screenHeightDp
        val currentAspectRatio = if (w > 0f && h > 0f) max(w, h) / min(w, h) else 1f

        val entryStampNfsPx = scaledEntryRememberStamp(uiModeType.ordinal, configuration, currentAspectRatio, ignoreMultiWindows)
        val finalEntry = remember(entryStampNfsPx, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpEntry = entry.dpQualifierEntry
                val matchesUi = entry.uiModeType == null || entry.uiModeType == uiModeType

                val matchesOrientation = when(entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpEntry != null) {
                    val currentVal = getQualifierValue(dpEntry.type, configuration)
                    val targetVal = dpEntry.value.toFloat()
                    (entry.priority == 1 && matchesUi && currentVal >= targetVal && matchesOrientation) ||
                            (entry.priority == 3 && currentVal >= targetVal && matchesOrientation)
                } else {
                    (entry.priority == 2 && matchesUi && matchesOrientation) ||
                            (entry.priority == 4 && matchesOrientation)
                }
            }
        }

        val finalBase = finalEntry?.customValue ?: initialBaseValue
        val finalQualifier = finalEntry?.finalQualifierResolver ?: qualifier
        val finalInverter = finalEntry?.inverter ?: Inverter.DEFAULT

        return finalBase.toDynamicLogarithmicPx(
            finalQualifier,
            false,
            finalInverter,
            ignoreMultiWindows,
            applyAspectRatio,
            customSensitivityK
        )
    }

    /**
     * The sp getters pick the default dimension: smallest width, height or width, in that order
     * below.
     */
    @get:Composable
    val logssp: TextUnit
        get() = resolve(DpQualifier.SMALL_WIDTH)

    @get:Composable
    val loghsp: TextUnit
        get() = resolve(DpQualifier.HEIGHT)

    @get:Composable
    val logwsp: TextUnit
        get() = resolve(DpQualifier.WIDTH)

    /**
     * The em getters use the same dimensions but leave out system font scaling.
     */
    @get:Composable
    val logsem: TextUnit
        get() = resolveNoFontScale(DpQualifier.SMALL_WIDTH)

    @get:Composable
    val loghem: TextUnit
        get() = resolveNoFontScale(DpQualifier.HEIGHT)

    @get:Composable
    val logwem: TextUnit
        get() = resolveNoFontScale(DpQualifier.WIDTH)

    /**
     * Pixel counterparts of the sp getters; they return a raw Float rather than a TextUnit.
     */
    @get:Composable
    val logsspPx: Float
        get() = resolvePx(DpQualifier.SMALL_WIDTH)

    @get:Composable
    val loghspPx: Float
        get() = resolvePx(DpQualifier.HEIGHT)

    @get:Composable
    val logwspPx: Float
        get() = resolvePx(DpQualifier.WIDTH)

    /**
     * Pixel counterparts of the em getters, also with font scaling left out.
     */
    @get:Composable
    val logsemPx: Float
        get() = resolveNoFontScalePx(DpQualifier.SMALL_WIDTH)

    @get:Composable
    val loghemPx: Float
        get() = resolveNoFontScalePx(DpQualifier.HEIGHT)

    @get:Composable
    val logwemPx: Float
        get() = resolveNoFontScalePx(DpQualifier.WIDTH)

}
