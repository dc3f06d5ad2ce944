/*
 * Turns a base Dp into screen-scaled Dp and pixel values, and lets callers override the base
 * value, qualifier and inverter for particular UI modes, size thresholds and orientations.
 * DimenDensity is immutable: each builder call returns a new instance, and every screen overload
 * adds one CustomDpEntry to a list kept sorted by priority and then by descending qualifier value.
 * At composition time the dsdp, dhdp and dwdp getters and their Px forms call resolve or
 * resolvePx. Those pick the first entry that matches the current configuration and pass the chosen
 * values to Float.toDynamicDensityDp. That extension remembers its result per configuration stamp
 * and hands the scaling math to the imported toDynamicDensityDpFor.
 */
package com.brararix.kmp.compose.density

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.DpQualifierEntry
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.code.getQualifierValue
import com.brararix.kmp.compose.CustomDpEntry
import com.brararix.kmp.core.scaledEntryRememberStamp
import com.brararix.kmp.core.getCurrentUiModeType
import com.brararix.kmp.core.localBraraRixContext
import com.brararix.kmp.core.currentScreenConfiguration
import kotlin.jvm.JvmName
import androidx.compose.ui.platform.LocalDensity
import com.brararix.kmp.core.layoutRememberStamp
import com.brararix.kmp.code.density.toDynamicDensityDp as toDynamicDensityDpFor

/**
 * Holds a base Dp and the override entries; sortedCustomEntries must stay in sorted order because
 * resolve takes the first match, while ignoreMultiWindows, applyAspectRatio and customSensitivityK
 * are passed unchanged into the scaling call.
 */
@Stable
class DimenDensity private constructor(
    private val initialBaseDp: Dp,
    private val sortedCustomEntries: List<CustomDpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null
) {
    /**
     * The only public way in, which starts with no entries, so entries can only be added through
     * screen and the list never leaves sorted order.
     */
    constructor(initialBaseDp: Dp) : this(initialBaseDp, emptyList(), false, false, null)

    /**
     * Returns a copy with the multi-window adjustment flag set to [ignore].
     */
    fun ignoreMultiWindows(ignore: Boolean = true): DimenDensity {
        // Keeps the entries and aspect-ratio settings; the flag is also part of the remember key
        // in resolve, so changing it forces a new entry search.
        return DimenDensity(initialBaseDp, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)
    }

    /**
     * Returns a copy with aspect-ratio scaling set to [enable] and an optional custom sensitivity.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): DimenDensity {
        // sensitivityK always replaces the stored value, so calling aspectRatio(false) or
        // aspectRatio(true) without a K clears any earlier custom sensitivity back to null.
        return DimenDensity(initialBaseDp, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)
    }

    // Internal builder: Automatically categorizes priority visually by size and type
    private fun reorderEntries(newEntry: CustomDpEntry): List<CustomDpEntry> {
        // sortedWith is stable, so equal keys keep insertion order and the earlier of two
        // identical entries wins; entries without a qualifier sort as 0. Example: adding sw600 and
        // then sw840, both priority 1, gives sw840 first, so a device with sw 700 fails sw840 and
        // falls through to sw600.
        return (sortedCustomEntries + newEntry).sortedWith(
            compareBy<CustomDpEntry> { it.priority } // 1. Wait in line by Priority 1->4
                .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f } // 2. Wait by Milestone Size (sw800 -> sw400)
        )
    }

    /**
     * Priority 1 entry that needs both the UI mode and the size threshold to match; customValue is
     * named, because this overload puts orientation before it while the Number overload puts it
     * after.
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        orientation: Orientation? = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        val newEntry = CustomDpEntry(
            uiModeType = uiModeType,
            dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 1,
            inverter = inverter
        )
        // Every screen overload rebuilds the instance with the new sorted list and carries the
        // other three settings over unchanged.
        return DimenDensity(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        val newEntry = CustomDpEntry(
            uiModeType = uiModeType,
            dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            priority = 1,
            inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Priority 2 entry that matches on UI mode (and orientation) with no size threshold, so it is
     * only tried after all priority 1 entries fail.
     */
    fun screen(
        type: UiModeType,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        val newEntry = CustomDpEntry(
            uiModeType = type,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Same as the Dp priority 2 overload, with customValue converted through Float.
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        val newEntry = CustomDpEntry(
            uiModeType = type,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Priority 3 entry that matches on the size threshold alone; uiModeType is left null, so any
     * theme mode passes.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        val newEntry = CustomDpEntry(
            uiModeType = null,
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Number form of the priority 3 overload.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        val newEntry = CustomDpEntry(
            uiModeType = null,
            dpQualifierEntry = DpQualifierEntry(type, value),
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Priority 4 entry that checks orientation only; with Orientation.DEFAULT it matches every
     * configuration and acts as a catch-all after all other entries.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        val newEntry = CustomDpEntry(
            uiModeType = null,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Number form of the priority 4 overload.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenDensity {
        val newEntry = CustomDpEntry(
            uiModeType = null,
            dpQualifierEntry = null,
            orientation = orientation,
            customValue = customValue.toFloat().dp,
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter
        )
        return DimenDensity(initialBaseDp, reorderEntries(newEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Picks the override for the current configuration and returns the scaled Dp; with no entries
     * or no match it scales initialBaseDp along the caller's qualifier with the default inverter.
     */
    @Composable
    private fun resolve(qualifier: DpQualifier): Dp {
        localBraraRixContext()
        val config = currentScreenConfiguration()
        val themeMode = getCurrentUiModeType()

        // Orientation codes: 2 = landscape, 1 = portrait
        val isLandscape = config.orientation == 2
        val isPortrait = config.orientation == 1

        // 计算设备当前比例
        // Calculate current device aspect ratio
        val widthDp = config.screenWidthDp
        val heightDp = config.screenHeightDp
        // Larger side over smaller side, so the ratio is at least 1: 400 by 800 gives 2.0, and a
        // zero or negative dimension falls back to 1f.
        val currentRatio = if (widthDp > 0f && heightDp > 0f) {
            maxOf(widthDp, heightDp) / minOf(widthDp, heightDp)
        } else 1f

        // The search result is remembered, keyed on a stamp built from the theme mode ordinal,
        // configuration, ratio and multi-window flag, plus the entry list, so it reruns only when
        // one of those keys compares unequal.
        val matchedEntry = remember(
            scaledEntryRememberStamp(
                themeMode.ordinal,
                config,
                currentRatio,
                ignoreMultiWindows,
            ),
            sortedCustomEntries,
        ) {
            // Because the list is sorted by priority, the first hit is the most specific rule; no
            // hit gives null, which selects the base values below.
            sortedCustomEntries.firstOrNull { entry ->
                val dpQ = entry.dpQualifierEntry
                // An entry without a UI mode accepts any current theme mode.
                val isModeMatch = entry.uiModeType == null || entry.uiModeType == themeMode 
                
                // Strict Orientation Filtering per UI Blueprint Mapping!
                val isOrientMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true // Orientation.DEFAULT / null handles both
                }

                if (dpQ != null) {
                    val currentQualifierVal = getQualifierValue(dpQ.type, config)
                    // The threshold is a minimum: an sw600 entry on a device whose qualifier value
                    // is 720 matches, because 720 >= 600, but on 599 it does not.
                    val isSizeMatch = currentQualifierVal >= dpQ.value.toFloat()

                    // 评判优先级 1 (ModeType + Size) OR 优先级 3 (Only Size) 且满足尺寸并满足横向区间拦截
                    val satisfiesP1 = entry.priority == 1 && isModeMatch && isSizeMatch && isOrientMatch
                    // Priority 3 skips the mode check; these entries are built with a null mode
                    // anyway.
                    val satisfiesP3 = entry.priority == 3 && isSizeMatch && isOrientMatch
                    satisfiesP1 || satisfiesP3
                } else {
                    // 无 DpQuaifier Size，优先级必须是 2 或 4
                    
                    // 评判优先级 2 (Only ModeType) 或 4 (Only Orientation/Default)
                    val satisfiesP2 = entry.priority == 2 && isModeMatch && isOrientMatch
                    // Priority 4 ignores the mode and depends only on orientation.
                    val satisfiesP4 = entry.priority == 4 && isOrientMatch
                    satisfiesP2 || satisfiesP4
                }
            }
        }

        // 若有匹配则取覆盖值，否则退回传入的 base
        val actualBaseDp = matchedEntry?.customValue ?: initialBaseDp
        // 被拦截匹配后的最终表现属性
        val actualQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        // A matched entry whose finalQualifierResolver or inverter is null still falls back to the
        // caller's qualifier and to Inverter.DEFAULT.
        val actualInverter = matchedEntry?.inverter ?: Inverter.DEFAULT

        // Only the Float value goes on, and the extension keeps its own remembered cache of the
        // scaled result.
        return actualBaseDp.value.toDynamicDensityDp(
            actualQualifier,
            actualInverter,
            ignoreMultiWindows,
            applyAspectRatio,
            customSensitivityK
        )
    }

    /** Pixel equivalent of [resolve] — same qualifier/inverter chain, px instead of dp. */
    @Composable
    private fun resolvePx(qualifier: DpQualifier): Float {
        localBraraRixContext()
        val config = currentScreenConfiguration()
        val themeMode = getCurrentUiModeType()

        val isLandscape = config.orientation == 2
        val isPortrait = config.orientation == 1

        val widthDp = config.screenWidthDp
        val heightDp = config.screenHeightDp
        val currentRatio = if (widthDp > 0f && heightDp > 0f) {
            maxOf(widthDp, heightDp) / minOf(widthDp, heightDp)
        } else 1f

        // Same keys and predicate as in resolve, so both return the same entry for a given
        // configuration.
        val matchedEntry = remember(
            scaledEntryRememberStamp(
                themeMode.ordinal,
                config,
                currentRatio,
                ignoreMultiWindows,
            ),
            sortedCustomEntries,
        ) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpQ = entry.dpQualifierEntry
                val isModeMatch = entry.uiModeType == null || entry.uiModeType == themeMode
                val isOrientMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (dpQ != null) {
                    val currentQualifierVal = getQualifierValue(dpQ.type, config)
                    val isSizeMatch = currentQualifierVal >= dpQ.value.toFloat()
                    val satisfiesP1 = entry.priority == 1 && isModeMatch && isSizeMatch && isOrientMatch
                    val satisfiesP3 = entry.priority == 3 && isSizeMatch && isOrientMatch
                    satisfiesP1 || satisfiesP3
                } else {
                    val satisfiesP2 = entry.priority == 2 && isModeMatch && isOrientMatch
                    val satisfiesP4 = entry.priority == 4 && isOrientMatch
                    satisfiesP2 || satisfiesP4
                }
            }
        }

        val actualBaseDp = matchedEntry?.customValue ?: initialBaseDp
        val actualQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        val actualInverter = matchedEntry?.inverter ?: Inverter.DEFAULT

        // The px extension works out the Dp first and then converts it with the current
        // LocalDensity.
        return actualBaseDp.value.toDynamicDensityPx(
            actualQualifier,
            actualInverter,
            ignoreMultiWindows,
            applyAspectRatio,
            customSensitivityK
        )
    }

    /**
     * Returns the *dsdp* (*small Dp*) **for the min-width** (`sw`).
     */
    val dsdp: Dp
        /**
         * Composable getter; JvmName fixes the JVM method name. It scales along the smallest width
         * unless the matched entry names another qualifier.
         */
        @Composable
        @JvmName("getDsdp")
        get() = resolve(DpQualifier.SMALL_WIDTH)

    /**
     * Returns the *dhdp* (*height Dp*) **for the height** (`h`).
     */
    val dhdp: Dp
        /**
         * Scales along the screen height unless a matched entry redirects the qualifier.
         */
        @Composable
        @JvmName("getDhdp")
        get() = resolve(DpQualifier.HEIGHT)

    /**
     * Returns the *dwdp* (*width Dp*) **for the available width** (`w`).
     */
    val dwdp: Dp
        /**
         * Scales along the screen width unless a matched entry redirects the qualifier.
         */
        @Composable
        @JvmName("getDwdp")
        get() = resolve(DpQualifier.WIDTH)

    /**
     * Returns the pixel value of [dsdp] **for the min-width** (`sw`).
     */
    val dsdpPx: Float
        /**
         * Pixel form of dsdp, built with the same entry selection.
         */
        @Composable
        @JvmName("getDsdpPx")
        get() = resolvePx(DpQualifier.SMALL_WIDTH)

    /**
     * Returns the pixel value of [dhdp] **for the height** (`h`).
     */
    val dhdpPx: Float
        /**
         * Pixel form of dhdp.
         */
        @Composable
        @JvmName("getDhdpPx")
        get() = resolvePx(DpQualifier.HEIGHT)

    /**
     * Returns the pixel value of [dwdp] **for the available width** (`w`).
     */
    val dwdpPx: Float
        /**
         * Pixel form of dwdp.
         */
        @Composable
        @JvmName("getDwdpPx")
        get() = resolvePx(DpQualifier.WIDTH)
}

/** The plain-code DENSITY rule for the composition's context, remembered per screen. */
@Composable
fun Float.toDynamicDensityDp(
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Dp {
    val context = localBraraRixContext()
    // The stamp comes from the context's configuration, so the cached value is recomputed when
    // that stamp changes.
    val stamp = layoutRememberStamp(context.configuration)
    // Keyed on the receiver value, every scaling option, the stamp and the context; a change in
    // any of them recomputes the result.
    return remember(this, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, stamp, context) {
        // The aliased import makes this call reach the library function rather than this
        // composable of the same name; the Float it returns is then wrapped as Dp.
        toDynamicDensityDpFor(context, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }.dp
}

/** [toDynamicDensityDp] in px (dp × density). */
@Composable
fun Float.toDynamicDensityPx(
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val dp = toDynamicDensityDp(qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    // Pixels are dp times the current density: 16dp at density 2.75 gives 44px.
    return with(LocalDensity.current) { dp.toPx() }
}
