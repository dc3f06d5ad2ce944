/*
 * Builds an immutable chain of size overrides and turns it, during composition, into a
 * screen-fitted Dp or pixel value. Each builder call returns a new DimenFit that carries the same
 * settings plus one more CustomDpEntry, and the entry list is re-sorted by priority and then by
 * descending qualifier value. When a getter is read, resolve or resolvePx reads the current screen
 * configuration and UI mode and remembers the first matching entry. That entry's value, or the
 * base value if nothing matches, goes to the FIT conversion. The conversion delegates to
 * rememberDynamicDimen with fitFactor, which scales by the chosen screen dimension and by
 * DimenCache's current normalized aspect ratio.
 */
package com.brararix.kmp.compose.fit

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
import com.brararix.kmp.core.currentScreenConfiguration
import com.brararix.kmp.core.currentUiModeType
import com.brararix.kmp.core.localBraraRixContext
import com.brararix.kmp.core.scaledEntryRememberStamp
import kotlin.jvm.JvmName
import kotlin.math.max
import kotlin.math.min
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.rememberDynamicDimen

/**
 * Construtor fluente e imutável de dimensões ajustadas à tela, com valores
 * customizados por modo de UI, qualificador e orientação.
 */
@Stable
class DimenFit private constructor(
    private val initialBaseDp: Dp,
    private val sortedCustomEntries: List<CustomDpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null
) {

    /**
     * Public entry point: it starts with no custom entries, the multi-window flag off, aspect
     * ratio off and no custom sensitivity. The full constructor is private, so entries can only be
     * added through screen, which keeps the list sorted.
     */
    constructor(initialBaseDp: Dp) : this(initialBaseDp, emptyList(), false, false, null)

    /**
     * Returns a new instance with only this flag changed and all entries kept. The flag feeds both
     * the remember stamp in resolve and the final FIT conversion.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): DimenFit =
        DimenFit(initialBaseDp, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)

    /**
     * Both values are replaced together, so a later call without sensitivityK resets any earlier
     * custom sensitivity to null. The K value is forwarded to the conversion whatever enable is.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): DimenFit =
        DimenFit(initialBaseDp, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)

    // Ordena por prioridade e, na mesma prioridade, pelo maior valor de qualificador primeiro.
    private fun reorderEntries(newEntry: CustomDpEntry): List<CustomDpEntry> {
        // Example: a priority 3 entry at 600, a priority 3 entry at 720 and a priority 2 entry
        // sort as 2, 3/720, 3/600. Because matching uses >=, the larger threshold is tried first,
        // so an 800 dp screen gets the 720 entry. A missing qualifier sorts as 0 within its
        // priority. sortedWith is stable, so entries that tie keep their insertion order and the
        // earlier one wins.
        return (sortedCustomEntries + newEntry).sortedWith(
            compareBy<CustomDpEntry> { it.priority }
                .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
        )
    }

    // --- Overloads: Dp ---

    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        orientation: Orientation? = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFit = DimenFit(
        initialBaseDp = initialBaseDp,
        sortedCustomEntries = reorderEntries(
            CustomDpEntry(
                uiModeType = uiModeType,
                dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
                orientation = orientation,
                customValue = customValue,
                finalQualifierResolver = finalQualifierResolver,
                priority = 1,
                inverter = inverter
            )
        ),
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )

    /**
     * Priority 2 entry with no qualifier: resolve matches it on UI mode and orientation only.
     * Because the list is sorted, it is always tried after every priority 1 entry, whatever order
     * the calls were made in.
     */
    fun screen(
        type: UiModeType,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFit = DimenFit(
        initialBaseDp = initialBaseDp,
        sortedCustomEntries = reorderEntries(
            CustomDpEntry(
                uiModeType = type,
                dpQualifierEntry = null,
                orientation = orientation,
                customValue = customValue,
                finalQualifierResolver = finalQualifierResolver,
                priority = 2,
                inverter = inverter
            )
        ),
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )

    /**
     * Priority 3 entry: it matches any UI mode once the qualifier threshold and orientation hold.
     * The threshold is an Int here, while the mode-plus-qualifier overloads accept any Number.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFit = DimenFit(
        initialBaseDp = initialBaseDp,
        sortedCustomEntries = reorderEntries(
            CustomDpEntry(
                uiModeType = null,
                dpQualifierEntry = DpQualifierEntry(type, value),
                orientation = orientation,
                customValue = customValue,
                finalQualifierResolver = finalQualifierResolver,
                priority = 3,
                inverter = inverter
            )
        ),
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )

    /**
     * Priority 4 catch-all: only orientation is checked. With Orientation.DEFAULT it matches every
     * configuration, so it applies whenever no higher-priority entry matched.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFit = DimenFit(
        initialBaseDp = initialBaseDp,
        sortedCustomEntries = reorderEntries(
            CustomDpEntry(
                uiModeType = null,
                dpQualifierEntry = null,
                orientation = orientation,
                customValue = customValue,
                finalQualifierResolver = finalQualifierResolver,
                priority = 4,
                inverter = inverter
            )
        ),
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )

    // --- Overloads: Number ---

    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFit = DimenFit(
        initialBaseDp = initialBaseDp,
        sortedCustomEntries = reorderEntries(
            CustomDpEntry(
                uiModeType = uiModeType,
                dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
                orientation = orientation,
                customValue = customValue.toFloat().dp,
                finalQualifierResolver = finalQualifierResolver,
                priority = 1,
                inverter = inverter
            )
        ),
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )

    /**
     * Number variant of the priority 2 overload. customValue goes through toFloat().dp, so 16 and
     * 16.0 both become 16.dp.
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFit = DimenFit(
        initialBaseDp = initialBaseDp,
        sortedCustomEntries = reorderEntries(
            CustomDpEntry(
                uiModeType = type,
                dpQualifierEntry = null,
                orientation = orientation,
                customValue = customValue.toFloat().dp,
                finalQualifierResolver = finalQualifierResolver,
                priority = 2,
                inverter = inverter
            )
        ),
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )

    /**
     * Number variant of the priority 3 overload, with the same priority and matching rules as the
     * Dp version.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFit = DimenFit(
        initialBaseDp = initialBaseDp,
        sortedCustomEntries = reorderEntries(
            CustomDpEntry(
                uiModeType = null,
                dpQualifierEntry = DpQualifierEntry(type, value),
                orientation = orientation,
                customValue = customValue.toFloat().dp,
                finalQualifierResolver = finalQualifierResolver,
                priority = 3,
                inverter = inverter
            )
        ),
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )

    /**
     * Number variant of the priority 4 catch-all. Only the conversion of customValue to Dp differs
     * from the Dp version.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFit = DimenFit(
        initialBaseDp = initialBaseDp,
        sortedCustomEntries = reorderEntries(
            CustomDpEntry(
                uiModeType = null,
                dpQualifierEntry = null,
                orientation = orientation,
                customValue = customValue.toFloat().dp,
                finalQualifierResolver = finalQualifierResolver,
                priority = 4,
                inverter = inverter
            )
        ),
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )

    // --- Resolução em Tempo de Composição ---

    @Composable
    private fun resolve(qualifier: DpQualifier): Dp {
        // Called for its effect before the reads below. Its result is not used.
        localBraraRixContext()
        val config = currentScreenConfiguration()
        val uiMode = currentUiModeType
        // Orientation value 2 is read as landscape and 1 as portrait. Any other value makes both
        // false, so LANDSCAPE and PORTRAIT entries never match then, while DEFAULT entries still
        // do.
        val isLand = config.orientation == 2
        val isPort = config.orientation == 1
        val w = config.screenWidthDp
        val h = config.screenHeightDp
        // Ratio of the long side to the short side, so it is always at least 1. For example, 400 ×
        // 800 gives 2.0. If either side is 0 or less, the ratio falls back to 1 to avoid dividing
        // by zero.
        val ratio = if (w > 0f && h > 0f) max(w, h) / min(w, h) else 1f

        // Folds the mode, the configuration, the ratio and the multi-window flag into one key, so
        // the entry lookup below reruns only when one of them changes.
        val configStamp = scaledEntryRememberStamp(uiMode.ordinal, config, ratio, ignoreMultiWindows)

        // Also keyed on the entry list, so a different builder chain at the same call site is
        // never served a match that was remembered for another list.
        val entry = remember(configStamp, sortedCustomEntries) {
            // The first match in sorted order wins, and the priority decides which fields must
            // match. Priority 1 needs mode, qualifier and orientation. Priority 3 needs qualifier
            // and orientation. Priority 2 needs mode and orientation. Priority 4 needs only
            // orientation. No match gives null.
            sortedCustomEntries.firstOrNull { ent ->
                val q = ent.dpQualifierEntry
                // An entry without a UI mode accepts any mode. This only matters for priorities 1
                // and 2, because 3 and 4 ignore modeMatch.
                val modeMatch = ent.uiModeType == null || ent.uiModeType == uiMode
                val orientMatch = when (ent.orientation) {
                    Orientation. LANDSCAPE -> isLand; Orientation. PORTRAIT -> isPort; else -> true
                }
                if (q != null) {
                    // The threshold is inclusive. A SMALL_WIDTH 600 entry fails when the qualifier
                    // reads 411 and matches when it reads exactly 600.
                    val qMatch = getQualifierValue(q.type, config) >= q.value.toFloat()
                    (ent.priority == 1 && modeMatch && qMatch && orientMatch) || (ent.priority == 3 && qMatch && orientMatch)
                } else (ent.priority == 2 && modeMatch && orientMatch) || (ent.priority == 4 && orientMatch)
            }
        }

        // The custom value replaces the base before scaling, so it is itself fitted to the screen
        // rather than used as a final size.
        val baseDp = entry?.customValue ?: initialBaseDp

        // A matched entry can swap the qualifier used for scaling and supply its own inverter.
        // With no match, or a null inverter, the getter's qualifier and Inverter.DEFAULT apply.
        return baseDp.value.toDynamicFitDp(
            qualifier = entry?.finalQualifierResolver ?: qualifier,
            inverter = entry?.inverter ?: Inverter.DEFAULT,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Repeats resolve's lookup step for step, and only the final conversion differs. A change to
     * the matching rules must be made in both, or the Dp and px getters will disagree.
     */
    @Composable
    private fun resolvePx(qualifier: DpQualifier): Float {
        localBraraRixContext()
        val config = currentScreenConfiguration()
        val uiMode = currentUiModeType
        val isLand = config.orientation == 2
        val isPort = config.orientation == 1
        val w = config.screenWidthDp
        val h = config.screenHeightDp
        val ratio = if (w > 0f && h > 0f) max(w, h) / min(w, h) else 1f
        val configStamp = scaledEntryRememberStamp(uiMode.ordinal, config, ratio, ignoreMultiWindows)

        val entry = remember(configStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { ent ->
                val q = ent.dpQualifierEntry
                val modeMatch = ent.uiModeType == null || ent.uiModeType == uiMode
                val orientMatch = when (ent.orientation) {
                    Orientation. LANDSCAPE -> isLand; Orientation. PORTRAIT -> isPort; else -> true
                }
                if (q != null) {
                    val qMatch = getQualifierValue(q.type, config) >= q.value.toFloat()
                    (ent.priority == 1 && modeMatch && qMatch && orientMatch) || (ent.priority == 3 && qMatch && orientMatch)
                } else (ent.priority == 2 && modeMatch && orientMatch) || (ent.priority == 4 && orientMatch)
            }
        }

        val baseDp = entry?.customValue ?: initialBaseDp

        // Same inputs as resolve, but the FIT value comes back in pixels instead of Dp.
        return baseDp.value.toDynamicFitPx(
            qualifier = entry?.finalQualifierResolver ?: qualifier,
            inverter = entry?.inverter ?: Inverter.DEFAULT,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Scales by the smallest-width qualifier. Like every getter here it is composable, so it can
     * only be read during composition, and JvmName pins its JVM getter name.
     */
    val ftsdp: Dp
        @Composable
        @JvmName("getFtsdp")
        get() = resolve(DpQualifier.SMALL_WIDTH)

    /**
     * Scales by the screen-height qualifier unless a matched entry names another qualifier.
     */
    val fthdp: Dp
        @Composable
        @JvmName("getFthdp")
        get() = resolve(DpQualifier.HEIGHT)

    /**
     * Scales by the screen-width qualifier unless a matched entry names another qualifier.
     */
    val ftwdp: Dp
        @Composable
        @JvmName("getFtwdp")
        get() = resolve(DpQualifier.WIDTH)

    /**
     * Pixel counterpart of ftsdp, using the same entry matching.
     */
    val ftsdpPx: Float
        @Composable
        @JvmName("getFtsdpPx")
        get() = resolvePx(DpQualifier.SMALL_WIDTH)

    /**
     * Pixel counterpart of fthdp.
     */
    val fthdpPx: Float
        @Composable
        @JvmName("getFthdpPx")
        get() = resolvePx(DpQualifier.HEIGHT)

    /**
     * Pixel counterpart of ftwdp.
     */
    val ftwdpPx: Float
        @Composable
        @JvmName("getFtwdpPx")
        get() = resolvePx(DpQualifier.WIDTH)
}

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
