/*
 * Caches scaled dimension values per screen-metrics snapshot and decides which DimenMetrics each
 * read should use. A caller packs a request into a 64-bit key with buildKey. It picks metrics
 * through metricsFor, a render scope pinned by withMetrics, or the fallback metrics, and hands
 * both to resolve. resolve either computes the value directly or looks the key up in that
 * snapshot's direct-mapped slot table, storing finite results. Atomic single-entry slots
 * (fastWindowSlot, fastMwSlot, fastPartitionSlot) let repeated reads of the same window or
 * snapshot skip the locked maps. Configuration listeners, invalidateOnConfigChange, clearAll and
 * clearFontScaleDependentEntries reset those slots so the next read rebuilds from the live
 * configuration.
 */
package com.brararix.kmp.core

import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.UiModeType
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.math.ln

/**
 * Resolve cache backing `BraraRix`.
 *
 * ## Storage model
 *
 * Values are cached per [DimenMetrics] snapshot in fixed-size slot tables ([SnapshotCache]),
 * addressed by a packed 64-bit key (see [buildKey]). [snapshotCaches] is a small map behind a
 * lock; inside a snapshot every slot is read and written through an [AtomicReferenceArray], and
 * key and value are stored together in one [CacheEntry], so a reader never sees a key paired
 * with another key's value. Values are stored as raw float bits.
 *
 * ## Diagnostics
 *
 * [stats], [resetDiagnostics] and the hit/miss/eviction counters are **off by default**
 * ([diagnosticsEnabled] `= false`): the counters are written only when explicitly enabled.
 */
    object DimenCache {
        /**
         * Callbacks run after every clearAll and clearFontScaleDependentEntries; the list is only
         * touched under resetListenersLock.
         */
        private val resetListeners = mutableListOf<() -> Unit>()
        private val resetListenersLock = Any()

        /**
         * At most this many snapshot tables are kept; adding one more drops the oldest-inserted
         * other table.
         */
        private const val MAX_SNAPSHOT_CACHES = 4
        /**
         * Slots per snapshot table; must stay a power of two so SNAPSHOT_CACHE_MASK (511 here)
         * turns any hash into an index 0–511.
         */
        private const val SNAPSHOT_CACHE_SIZE = 512
        private const val SNAPSHOT_CACHE_MASK = SNAPSHOT_CACHE_SIZE - 1
        /**
         * Shared sentinel for unused slots. Lookups treat any entry whose valueBits equal
         * Int.MIN_VALUE as empty regardless of its key, so a hit needs both different bits and a
         * matching key.
         */
        @PublishedApi internal val EMPTY_ENTRY = CacheEntry(0L, Int.MIN_VALUE)
        /**
         * Insertion-ordered map (mutableMapOf) from metrics to their slot table; read and written
         * only under snapshotCacheLock.
         */
        private val snapshotCaches = mutableMapOf<DimenMetrics, SnapshotCache>()
        private val snapshotCacheLock = Any()

        /**
         * Identity sentinel meaning no window is cached; readers compare against it with !==
         * rather than inspecting its null context.
         */
        @PublishedApi internal val EMPTY_FAST_WINDOW_SLOT = FastWindowSlot(null, DimenMetrics.DEFAULT)
        /**
         * Holds the last window context and its metrics as one immutable pair, so a reader never
         * sees one context paired with another's metrics.
         */
        @PublishedApi internal val fastWindowSlot = AtomicReference(EMPTY_FAST_WINDOW_SLOT)

        /**
         * Identity-keyed registries backing [metricsFor]: a hosting context → its metrics
         * ([metricsByWindowContext]) and all watched live contexts ([watchedContexts]).
         * Both are **lock-guarded**; the hot path skips them while [fastWindowSlot] matches.
         */
        private val metricsByWindowContextLock = Any()
        /**
         * Weak identity keys let an entry disappear with its context; equal but distinct contexts
         * get separate entries.
         */
        private val metricsByWindowContext = weakIdentityMap<BraraRixContext, DimenMetrics>()

        /**
         * Memoized multi-window flag for one context, always replaced as a whole object.
         */
        private class MwSlot(val context: BraraRixContext?, val mode: Boolean)

        private val EMPTY_MW_SLOT = MwSlot(null, false)
        /**
         * Keyed only by context identity: the stored mode is reused until a configuration change,
         * invalidateOnConfigChange or clearAll resets the slot.
         */
        private val fastMwSlot = AtomicReference(EMPTY_MW_SLOT)

        /**
         * Contexts that already have a configuration listener; once a context is present its value
         * is always true.
         */
        private val watchedContexts = weakIdentityMap<BraraRixContext, Boolean>()
        private val watchedContextsLock = Any()

        /**
         * Listeners are kept in a list, so adding the same lambda twice makes it run twice per
         * reset.
         */
        fun addResetListener(listener: () -> Unit) {
            synchronized(resetListenersLock) {
                resetListeners.add(listener)
            }
        }

        /**
         * Removes one occurrence matched by equals; a listener that was never added is ignored.
         */
        fun removeResetListener(listener: () -> Unit) {
            synchronized(resetListenersLock) {
                resetListeners.remove(listener)
            }
        }

        private fun notifyResetListeners() {
            // Copies under the lock and invokes outside it, so a listener can add or remove
            // listeners, or trigger another reset, without a ConcurrentModificationException.
            val snapshot = synchronized(resetListenersLock) { resetListeners.toList() }
            snapshot.forEach { it() }
        }

        /**
         * Registers at most one configuration listener per live context. It runs on every
         * metricsFor call, so the check and the insert share one lock to stop two threads both
         * registering.
         */
        private fun ensureConfigWatcher(context: BraraRixContext) {
            synchronized(watchedContextsLock) {
                if (watchedContexts[context] != true) {
                    watchedContexts[context] = true
                    context.registerConfigurationListener { onContextConfigChanged(context) }
                }
            }
        }

        /**
         * Clears both fast slots so the next metricsFor misses its fast path and compares against
         * the new configuration. Snapshot tables are kept, since new metrics map to a different
         * partition.
         */
        private fun onContextConfigChanged(context: BraraRixContext) {
            fastWindowSlot.set(EMPTY_FAST_WINDOW_SLOT)
            fastMwSlot.set(EMPTY_MW_SLOT)
            invalidateOnConfigChange(context.configuration)
        }

        /**
         * Returns the cached flag when the slot holds this exact context; otherwise it queries the
         * context once and replaces the slot. A null context yields false and is memoized like any
         * other.
         */
        private fun mwModeFor(context: BraraRixContext?): Boolean {
            val slot = fastMwSlot.get()
            if (slot.context === context) return slot.mode
            val rebuilt = context?.isInMultiWindowMode ?: false
            fastMwSlot.set(MwSlot(context, rebuilt))
            return rebuilt
        }

        /**
         * True when every field the metrics were built from still equals the live configuration;
         * fontScale is compared by raw bits, so the test is exact.
         */
        private fun fastMatch(
            m: DimenMetrics,
            cfg: ScreenConfiguration,
            mw: Boolean,
        ): Boolean =
            m.screenWidthDp == cfg.screenWidthDp &&
                m.screenHeightDp == cfg.screenHeightDp &&
                m.smallestScreenWidthDp == cfg.smallestScreenWidthDp &&
                m.densityDpi == cfg.densityDpi &&
                m.fontScaleBits == cfg.fontScale.toRawBits() &&
                m.orientation == cfg.orientation &&
                m.uiMode == cfg.uiMode &&
                m.isInMultiWindowMode == mw

        /** The [DimenMetrics] of [context]'s window — shared by every read of that window. */
        @PublishedApi
        internal fun metricsFor(context: BraraRixContext?): DimenMetrics {
            // A null context reads the fallback metrics, which init and invalidateOnConfigChange
            // keep updated.
            if (context == null) return fallbackMetrics.get()
            // Runs even on fast hits so every context read here has a listener that will clear the
            // slots on a later change.
            ensureConfigWatcher(context)
            val fast = fastWindowSlot.get()
            // Fast path: same context identity and metrics still matching the live configuration,
            // so a stale slot is caught even if no listener fired.
            if (fast !== EMPTY_FAST_WINDOW_SLOT && fast.context === context &&
                fastMatch(fast.metrics, context.configuration, mwModeFor(context))
            ) {
                return fast.metrics
            }
            // Second tier is the per-context map, read under its lock; a matching entry is
            // promoted into the fast slot.
            val cached = synchronized(metricsByWindowContextLock) {
                metricsByWindowContext[context]
            }
            if (cached != null && fastMatch(cached, context.configuration, mwModeFor(context))) {
                fastWindowSlot.set(FastWindowSlot(context, cached))
                return cached
            }
            // Both tiers missed or were stale, so fresh metrics are built, stored for the context,
            // then published to the fast slot. The multi-window flag is read from the context
            // here, not through mwModeFor.
            val rebuilt = DimenMetrics.from(context.configuration, context.isInMultiWindowMode)
            synchronized(metricsByWindowContextLock) {
                metricsByWindowContext[context] = rebuilt
            }
            fastWindowSlot.set(FastWindowSlot(context, rebuilt))
            return rebuilt
        }

        @PublishedApi
        internal fun cacheFor(metrics: DimenMetrics): SnapshotCache {
            // Lookup and creation share one lock, so two threads asking for the same new metrics
            // get one table.
            synchronized(snapshotCacheLock) {
                snapshotCaches[metrics]?.let { return it }
                if (snapshotCaches.size >= MAX_SNAPSHOT_CACHES) {
                    // With four tables present, this removes the first key in insertion order
                    // other than the one being added, that is the oldest table, and all its
                    // entries are lost.
                    snapshotCaches.keys.firstOrNull { it !== metrics }?.let { snapshotCaches.remove(it) }
                }
                val cache = SnapshotCache(SNAPSHOT_CACHE_SIZE)
                snapshotCaches[metrics] = cache
                return cache
            }
        }

        @PublishedApi
        internal fun slotFor(key: Long): Int {
            // Folds the high 32 bits into the low ones, then the high 16 of that into the low 16,
            // and masks to 0–511. Example: key 1 shl 32 gives h = 1 and slot 1; key 65536 gives
            // 65536 xor 1 = 65537, also slot 1, so the two keys compete for one slot.
            val h = (key xor (key ushr 32)).toInt()
            return (h xor (h ushr 16)) and SNAPSHOT_CACHE_MASK
        }

        /**
         * Plain copy of five configuration fields with value equality; init and
         * invalidateOnConfigChange write it to lastConfiguration.
         */
        data class ConfigSnapshot(
            val screenWidthDp: Float,
            val screenHeightDp: Float,
            val smallestScreenWidthDp: Float,
            val densityDpi: Int,
            val fontScale: Float,
        ) {
            companion object {
                fun from(c: ScreenConfiguration) = ConfigSnapshot(
                    c.screenWidthDp,
                    c.screenHeightDp,
                    c.smallestScreenWidthDp,
                    c.densityDpi,
                    c.fontScale,
                )
            }
        }

        /**
         * Set while init runs so a concurrent call returns at once instead of initializing twice.
         */
        internal val isInitializing = AtomicBoolean(false)
        /**
         * Set together with isInitialized at the end of a successful init and never cleared here.
         */
        @PublishedApi internal val isInitializedFast = AtomicBoolean(false)
        val isInitialized = AtomicBoolean(false)

        // -----------------------------------------------------------------------
        // Calc type constants — mirror CalcType ordinals.
        // -----------------------------------------------------------------------
        val CT_PERCENT = CalcType.PERCENT.ordinal
        /**
         * shouldBypassCache compares the ordinal decoded from key bits 30–27 against these. They
         * follow CalcType's declaration order, so reordering the enum changes every key.
         */
        val CT_SCALED = CalcType.SCALED.ordinal
        val CT_DENSITY = CalcType.DENSITY.ordinal
        val CT_ASPECT_RATIO = CalcType.ASPECT_RATIO.ordinal
        val CT_DIAGONAL = CalcType.DIAGONAL.ordinal
        val CT_INTERPOLATED = CalcType.INTERPOLATED.ordinal
        val CT_PERIMETER = CalcType.PERIMETER.ordinal
        val CT_POWER = CalcType.POWER.ordinal
        val CT_LOGARITHMIC = CalcType.LOGARITHMIC.ordinal

        // -----------------------------------------------------------------------
        // Diagnostic counters
        // -----------------------------------------------------------------------
        /** Opt-in diagnostics. Off by default so [resolve] writes no shared counter unless enabled. */
        @PublishedApi internal val diagnosticsEnabled = AtomicBoolean(false)
        /**
         * Hit, miss and eviction totals. resolve increments them only while diagnosticsEnabled is
         * true; resetDiagnostics zeroes them, but clearAll does not.
         */
        val hitCount = AtomicLong(0L)
        val missCount = AtomicLong(0L)
        val evictionCount = AtomicLong(0L)

        /** Whether dimension scaling is currently active at cache read time. */
        @PublishedApi internal val isEnabled = AtomicBoolean(true)
        /**
         * Snapshot of the configuration last given to init or invalidateOnConfigChange.
         */
        private var lastConfiguration: ConfigSnapshot? = null

        /**
         * Pairs a fingerprint with the classification computed for it, so a changed fingerprint
         * forces a new classification.
         */
        private data class UiModeCacheEntry(
            val fingerprint: Int,
            val value: UiModeType,
        )

        /**
         * Per-context memoized UI-mode classification: a fingerprint mixes [ScreenConfiguration.uiMode],
         * the smallest screen width and the width and height extremes.
         */
        private val uiModeByContext = weakIdentityMap<BraraRixContext, UiModeCacheEntry>()
        private val uiModeByContextLock = Any()
        /**
         * Last classification produced by getCachedUiModeType for any context; it is returned for
         * null contexts and stays UNDEFINED until the first classification.
         */
        internal val cachedUiMode = AtomicReference(UiModeType.UNDEFINED)

        // -----------------------------------------------------------------------
        // Precomputed screen factors, refreshed by init and invalidateOnConfigChange.
        // -----------------------------------------------------------------------
        /** Precomputed screen factors for the hot path. */
        class ScreenFactors {
            /**
             * Defaults stay consistent with each other until updateFactors overwrites them:
             * logNormalizedAr 0 is ln of normalizedAr 1.
             */
            var normalizedAr: Float = 1f
            var logNormalizedAr: Float = 0f
            var smallestWidthDp: Int = 0
            var density: Float = 1f
            var scale: Float = 1f
            var arMultiplier: Float = 1f
            var aspectRatioMul: Float = 1f

            // Padding to keep the factors apart from neighbouring data.
            @Suppress("unused") val _p0 = 0L; @Suppress("unused") val _p1 = 0L; @Suppress("unused") val _p2 = 0L; @Suppress("unused") val _p3 = 0L
            @Suppress("unused") val _p4 = 0L; @Suppress("unused") val _p5 = 0L; @Suppress("unused") val _p6 = 0L; @Suppress("unused") val _p7 = 0L
        }

        /**
         * Single shared instance whose fields updateFactors overwrites in place.
         */
        @PublishedApi internal val factors = ScreenFactors()

        /** Ambient render metrics pinned by [withMetrics], or null outside a render scope. */
        @PublishedApi
        internal val metricsScope: DimenMetrics?
            get() = MetricsScopeHolder.current

        /** Metrics for reads outside any window context. */
        @PublishedApi internal val fallbackMetrics = AtomicReference(DimenMetrics.DEFAULT)

        /**
         * Scope metrics win over the fallback. Every current* accessor below reads through this,
         * so inside withMetrics they reflect the pinned snapshot.
         */
        val currentMetrics: DimenMetrics
            get() = metricsScope ?: fallbackMetrics.get()

        val currentNormalizedAr: Float
            get() = currentMetrics.normalizedAspectRatio

        val currentLogNormalizedAr: Float
            get() = currentMetrics.logNormalizedAspectRatio

        val currentSmallestWidthDp: Int
            get() = currentMetrics.smallestWidthDp.toInt()

        val currentDensity: Float
            get() = currentMetrics.density

        val currentScale: Float
            get() = currentMetrics.scale

        val currentArMultiplier: Float
            get() = currentMetrics.defaultScaledAspectRatioMultiplier

        val currentAspectRatioMul: Float
            get() = currentMetrics.defaultAspectRatioMultiplier

        /**
         * Immutable, so context and metrics are published together through one atomic set.
         */
        @PublishedApi internal class FastWindowSlot(val context: BraraRixContext?, val metrics: DimenMetrics)

        /**
         * Direct-mapped table: each slot holds one CacheEntry at a time, and every slot starts at
         * the shared EMPTY_ENTRY.
         */
        @PublishedApi internal class SnapshotCache(size: Int) {
            val entries = AtomicReferenceArray(Array(size) { EMPTY_ENTRY })
        }

        /**
         * Key and value bits live in one immutable object, so replacing a slot swaps both
         * together.
         */
        @PublishedApi
        internal data class CacheEntry(val key: Long, val valueBits: Int)

        /**
         * Zero-length table used only as an identity marker; resolve swaps it for a real table
         * before indexing.
         */
        @PublishedApi internal val EMPTY_PARTITION = SnapshotCache(0)

        /**
         * Last partition used by [resolve] and the keyed paths, and the metrics it belongs to,
         * read and written as one pair.
         */
        @PublishedApi internal class FastPartitionSlot(val metrics: DimenMetrics, val partition: SnapshotCache)
        /**
         * Starts on EMPTY_PARTITION so the first resolve always goes through cacheFor.
         */
        @PublishedApi internal val fastPartitionSlot = AtomicReference(FastPartitionSlot(DimenMetrics.DEFAULT, EMPTY_PARTITION))

        const val INV_BASE_RATIO = 0.0033333334f
        const val ADJUSTMENT_SCALE = 0.0033333334f
        const val SENSITIVITY_DEFAULT = 0.0026666666f

        fun shutdown() {
        }

        /**
         * Uncached: multiplies by the current scope-or-fallback metrics' scaledMultiplier; NaN and
         * infinite base values throw IllegalArgumentException.
         */
        fun calculateRawScaling(baseValue: Float, applyAspectRatio: Boolean, customSensitivityK: Float?): Float {
            require(baseValue.isFinite()) { "baseValue must be finite" }
            return baseValue * currentMetrics.scaledMultiplier(applyAspectRatio, customSensitivityK)
        }

        /**
         * Builds a 64-bit packed cache key.
         *
         * Bit layout:
         * ```
         *   bit  63        = applyAspectRatio  (1 bit)
         *   bits 62–31     = baseValue IEEE 754 bits (32 bits)
         *   bits 30–27     = CalcType ordinal (4 bits)
         *   bits 26–24     = ValueType ordinal (3 bits)
         *   bits 23–8      = high 16 bits of customSensitivityK, 65535 when absent (16 bits)
         *   bits 7–6       = DpQualifier ordinal (2 bits)
         *   bits 5–2       = Inverter ordinal (4 bits)
         *   bit  1         = isLandscape (1 bit)
         *   bit  0         = ignoreMultiWindows (1 bit)
         * ```
         */
        fun buildKey(
            baseValue: Float,
            isLandscape: Boolean,
            ignoreMultiWindows: Boolean,
            calcType: CalcType,
            qualifier: DpQualifier,
            inverter: Inverter,
            applyAspectRatio: Boolean,
            valueType: ValueType,
            customSensitivityK: Float? = null,
        ): Long {
            require(baseValue.isFinite()) { "baseValue must be finite" }
            // Rejecting non-finite k keeps the 65535 marker unique: a float whose top 16 bits are
            // all ones has every exponent bit set, so it is not finite and never reaches packing.
            if (customSensitivityK != null) require(customSensitivityK.isFinite()) { "customSensitivityK must be finite" }
            val ar = if (applyAspectRatio) 1L else 0L
            // Masking the sign-extended Int to 32 bits stops negative base values from filling the
            // higher fields with ones. Example: 16f has raw bits 0x41800000, which land in bits
            // 62–31.
            val bv = baseValue.toRawBits().toLong() and 0xFFFFFFFFL
            // CalcType has fifteen entries (ordinals 0–14), so four bits hold it without loss;
            // ValueType's six entries fit in three.
            val ct = calcType.ordinal.toLong() and 0xFL // 4 bits Mask (0-15)
            val vt = valueType.ordinal.toLong() and 0x7L // 3 bits Mask (0-7)

            // High 16 bits of k; 65535 marks "no custom k".
            val sk = if (customSensitivityK != null) {
                ((customSensitivityK.toRawBits() ushr 16) and 0xFFFF).toLong()
            } else {
                // Example for the present branch: k = 1f has raw bits 0x3F800000, so the field
                // holds 0x3F80 (16256). Values of k that differ only in their low 16 bits produce
                // the same field.
                65535L
            }

            val q = qualifier.ordinal.toLong() and 0x3L // 2 bits (bits 7–6)
            // Both masks truncate, so an ordinal wider than its field would share key bits with a
            // smaller one.
            val inv = inverter.ordinal.toLong() and 0xFL // 4 bits (bits 5–2)

            // Orientation is not part of the key for DIAGONAL, PERIMETER and DENSITY.
            val land = when (calcType) {
                // These types drop isLandscape, so portrait and landscape requests for them give
                // one key and share a cached value.
                CalcType.DIAGONAL, CalcType.PERIMETER, CalcType.DENSITY -> 0L
                else -> if (isLandscape) 1L else 0L
            }

            val imw = if (ignoreMultiWindows) 1L else 0L

            // Fields never overlap: 1+32+4+3+16+2+4+1+1 = 64 bits, from bit 63 down to bit 0.
            return (ar shl 63) or
                (bv shl 31) or
                (ct shl 27) or
                (vt shl 24) or
                (sk shl 8) or
                (q shl 6) or
                (inv shl 2) or
                (land shl 1) or
                imw
        }

        /**
         * Int convenience overload. The value goes through toFloat, so ints above 2^24 round
         * (16777217 becomes 16777216f) and share a key with the rounded value.
         */
        fun buildKey(
            baseValue: Int,
            isLandscape: Boolean,
            ignoreMultiWindows: Boolean,
            calcType: CalcType,
            qualifier: DpQualifier,
            inverter: Inverter,
            applyAspectRatio: Boolean,
            valueType: ValueType,
            customSensitivityK: Float? = null,
        ): Long = buildKey(
            baseValue.toFloat(),
            isLandscape,
            ignoreMultiWindows,
            calcType,
            qualifier,
            inverter,
            applyAspectRatio,
            valueType,
            customSensitivityK,
        )

        fun init(context: BraraRixContext) {
            // getAndSet makes the check and the claim one atomic step. A call made while another
            // is running returns without waiting, while a call made afterwards runs again.
            if (isInitializing.getAndSet(true)) return
            try {
                ensureConfigWatcher(context)
                val config = context.configuration
                updateFactors(config)
                lastConfiguration = ConfigSnapshot.from(config)
                // The flags are set only after the factors, fallback metrics and lastConfiguration
                // are written. An exception from any of those leaves them false, while finally
                // still releases the guard.
                isInitializedFast.set(true)
                isInitialized.set(true)
            } finally {
                isInitializing.set(false)
            }
        }

        internal fun loadFromByteArray(data: ByteArray) {
        }

        fun saveToPersistence(context: BraraRixContext) {
        }

        internal fun serializeToByteArray(): ByteArray = ByteArray(4) { 0 }

        /**
         * Prefers the pinned render scope over the context's own metrics, unlike the inline
         * getOrPut with a context, which prefers the context.
         */
        fun getOrPutInternal(
            key: Long,
            context: BraraRixContext?,
            compute: () -> Float,
        ): Float {
            val metrics = metricsScope ?: metricsFor(context)
            return resolve(key, metrics, compute)
        }

        /**
         * True when the key's 16-bit sensitivity field (bits 23–8) holds a custom `k`;
         * 65535 marks its absence (see [buildKey]).
         */
        @PublishedApi
        internal fun hasCustomSensitivityKey(key: Long): Boolean = ((key ushr 8) and 0xFFFFL) != 65535L

        /**
         * Whether [key] is computed directly by [resolve] instead of being cached.
         */
        @PublishedApi
        internal fun shouldBypassCache(key: Long): Boolean {
            // Decodes the same fields buildKey packed: calc type from bits 30–27 and the
            // aspect-ratio flag from bit 63.
            val ct = ((key ushr 27) and 0xFL).toInt()
            val hasAr = (key ushr 63) != 0L
            val hasCustomK = hasCustomSensitivityKey(key)

            // A custom k never bypasses here; resolve itself already sends such keys straight to
            // compute before asking this.
            if (hasCustomK) return false

            val isAlwaysBypassType = ct == CT_PERCENT || ct == CT_SCALED ||
                ct == CT_DENSITY || ct == CT_DIAGONAL || ct == CT_INTERPOLATED ||
                ct == CT_PERIMETER
            val isConditionalBypassType = ct == CT_POWER || ct == CT_LOGARITHMIC

            // Types outside both groups (AUTO, FILL, FIT, FLUID, RESIZE, UNITIES, ASPECT_RATIO)
            // always return false here and stay cached.
            if (!isAlwaysBypassType && !isConditionalBypassType) return false

            val q = ((key ushr 6) and 0x3L).toInt()
            val inv = ((key ushr 2) and 0xFL).toInt()
            val isDefaultSwPath = q == DpQualifier.SMALL_WIDTH.ordinal &&
                inv == Inverter.DEFAULT.ordinal

            // Always-bypass types are computed directly unless they carry the aspect-ratio flag on
            // a non-default path; POWER and LOGARITHMIC bypass only on the default smallest-width
            // path. Example: PERCENT without aspect ratio bypasses, while SCALED with aspect ratio
            // and the WIDTH qualifier is cached.
            return if (isAlwaysBypassType) {
                !hasAr || isDefaultSwPath
            } else {
                isDefaultSwPath
            }
        }

        /**
         * Gets or computes a value. The metrics are captured before [compute] runs, so the
         * whole computation sees one metrics snapshot.
         */
        inline fun getOrPut(
            key: Long,
            context: BraraRixContext? = null,
            compute: () -> Float,
        ): Float {
            // An explicit context takes precedence over the render scope; with no context, the
            // scope and then the fallback are used.
            val metrics = if (context != null) metricsFor(context) else (metricsScope ?: fallbackMetrics.get())
            return resolve(key, metrics, compute)
        }

        /**
         * The caller supplies the snapshot, for example one already captured for a batch.
         */
        inline fun getOrPut(
            key: Long,
            metrics: DimenMetrics,
            compute: () -> Float,
        ): Float = resolve(key, metrics, compute)

        /**
         * UI mode type of [context], memoized per context: the [BraraRixContext.uiModeType]
         * classification runs once per distinct configuration fingerprint, not once per read.
         * The fingerprint includes the width/height extremes so configurations that share
         * `uiMode` and `smallestScreenWidthDp` but differ in size are told apart.
         */
        fun getCachedUiModeType(context: BraraRixContext?): UiModeType {
            // Without a context, returns the last classification made for any context.
            if (context == null) return cachedUiMode.get()
            val cfg = context.configuration
            // Example: uiMode 17, smallest width 411, width 411 and height 891 give 17*31+411 =
            // 938, then 938*31 + 411*31 = 41819, then +891 = 42710. Swapping width and height
            // keeps min and max, so rotation alone keeps the fingerprint.
            val fingerprint = cfg.uiMode * 31 + cfg.smallestScreenWidthDp.toInt()
            val combined = fingerprint * 31 + minOf(cfg.screenWidthDp, cfg.screenHeightDp).toInt() * 31
            val finalFingerprint = combined + maxOf(cfg.screenWidthDp, cfg.screenHeightDp).toInt()
            // Check, classification and store all run under one lock, so concurrent callers for
            // the same context wait instead of classifying twice.
            synchronized(uiModeByContextLock) {
                uiModeByContext[context]?.let { entry ->
                    if (entry.fingerprint == finalFingerprint) return entry.value
                }
                val value = context.uiModeType
                uiModeByContext[context] = UiModeCacheEntry(finalFingerprint, value)
                // The shared last value changes only when a classification is computed, not on a
                // fingerprint hit.
                cachedUiMode.set(value)
                return value
            }
        }

        // =====================================================================
        // RENDER CONTEXT
        // =====================================================================
        /**
         * Pins [metrics] as the ambient render context for the duration of [block],
         * restoring the previous one afterwards.
         */
        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi
        internal inline fun <T> withMetrics(
            metrics: DimenMetrics,
            block: () -> T,
        ): T {
            // A nested call with the same metrics object skips the save and restore.
            val previous = MetricsScopeHolder.current
            if (previous === metrics) return block()
            MetricsScopeHolder.current = metrics
            // The finally block restores the previous scope, including null, even when block
            // throws.
            try {
                return block()
            } finally {
                MetricsScopeHolder.current = previous
            }
        }

        /**
         * Runs [block] with [metrics] as the ambient render context when present,
         * otherwise runs it as-is.
         */
        internal fun <T> withCompositionMetrics(
            metrics: DimenMetrics?,
            block: () -> T,
        ): T =
            if (metrics == null) block() else withMetrics(metrics, block)

        fun getOrPutAspectRatio(
            normalizedAr: Float,
            context: BraraRixContext? = null,
        ): Float {
            // Uncached: returns the natural log, so 2f gives about 0.693; zero, negatives, NaN and
            // infinities are rejected.
            require(normalizedAr.isFinite() && normalizedAr > 0f) { "normalizedAr must be a positive, finite value" }
            return ln(normalizedAr)
        }

        /**
         * Uses the scope metrics when pinned, otherwise the fallback; no window context is
         * consulted.
         */
        fun getOrPut(
            key: Long,
            compute: () -> Float,
        ): Float = resolve(key, metricsScope ?: fallbackMetrics.get(), compute)

        /** Reads a cached value for [key] under the fallback metrics, or null. */
        fun peek(key: Long): Float? = peek(key, fallbackMetrics.get())

        /** Reads a cached value for [key] under [context]'s metrics, or null. */
        fun peek(key: Long, context: BraraRixContext?): Float? = peek(key, metricsFor(context))

        /**
         * Reads a value from the per-metrics cache if present.
         */
        fun peek(key: Long, metrics: DimenMetrics): Float? {
            // Read-only probe: never creates a table, never computes and never touches the
            // counters. Returns null when scaling is off, no table exists for these metrics, the
            // slot is empty, or another key occupies it.
            if (!isEnabled.get()) return null
            // Only the map lookup is locked; the slot is read through the atomic array afterwards.
            val cache = synchronized(snapshotCacheLock) { snapshotCaches[metrics] } ?: return null
            val entry = cache.entries[slotFor(key)]
            return if (entry.valueBits != EMPTY_ENTRY.valueBits && entry.key == key) {
                Float.fromBits(entry.valueBits)
            } else {
                null
            }
        }

        fun getBatch(
            keys: LongArray,
            context: BraraRixContext? = null,
            compute: (Int) -> Float,
        ): FloatArray = getBatch(keys, FloatArray(keys.size), context, compute)

        /** Resolves every key of [keys] into [destination] under one metrics snapshot. */
        fun getBatch(
            keys: LongArray,
            destination: FloatArray,
            context: BraraRixContext? = null,
            compute: (Int) -> Float,
        ): FloatArray {
            val size = keys.size
            // The destination may be longer than keys; elements past keys.size stay unchanged, and
            // an empty keys array returns the destination untouched.
            require(destination.size >= size) {
                "destination must hold at least ${keys.size} values (got ${destination.size})"
            }
            // Metrics are captured once, so every element sees the same snapshot even if the
            // configuration changes mid-loop.
            val metrics = metricsScope ?: metricsFor(context)
            for (i in 0 until size) {
                // compute receives the element index, not the key.
                destination[i] = resolve(keys[i], metrics) { compute(i) }
            }
            return destination
        }

        /**
         * Overload resolving metrics from an explicit [ScreenConfiguration].
         */
        fun getOrPut(
            key: Long,
            screen: ScreenConfiguration,
            context: BraraRixContext? = null,
            compute: () -> Float,
        ): Float {
            // Builds a new DimenMetrics on every call; the multi-window flag comes from the
            // context, or is false without one.
            val metrics = DimenMetrics.from(screen, context?.isInMultiWindowMode ?: false)
            return resolve(key, metrics, compute)
        }

        /**
         * Resets the fast slots and the screen factors for a new configuration.
         */
        fun invalidateOnConfigChange(new: ScreenConfiguration) {
            // Snapshot tables are not cleared here; they stay keyed by their old metrics until
            // evicted or cleared.
            fastWindowSlot.set(EMPTY_FAST_WINDOW_SLOT)
            fastMwSlot.set(EMPTY_MW_SLOT)
            lastConfiguration = ConfigSnapshot.from(new)
            updateFactors(new)
        }

        /**
         * The fallback metrics come from DimenMetrics.from, while the factors come from
         * sharedMetricsFrom, and both read the same configuration.
         */
        private fun updateFactors(screen: ScreenConfiguration) {
            fallbackMetrics.set(DimenMetrics.from(screen))
            val metrics = sharedMetricsFrom(screen)
            factors.scale = metrics.scale
            factors.normalizedAr = metrics.normalizedAspectRatio
            factors.logNormalizedAr = metrics.logNormalizedAspectRatio
            factors.arMultiplier = metrics.defaultScaledAspectRatioMultiplier
            factors.density = metrics.density
            factors.aspectRatioMul = metrics.defaultAspectRatioMultiplier
            factors.smallestWidthDp = metrics.smallestWidthDp.toInt()
        }

        fun clear(context: BraraRixContext? = null) {
            clearAll(context)
        }

        /**
         * Drops every table and resets all three fast slots, so later reads rebuild metrics and
         * tables. Diagnostic counters and the per-context metrics and UI-mode maps are kept.
         */
        fun clearAll(context: BraraRixContext? = null) {
            synchronized(snapshotCacheLock) {
                snapshotCaches.clear()
            }
            // Without this reset, resolve could keep reaching a dropped table through the fast
            // partition slot.
            fastPartitionSlot.set(FastPartitionSlot(DimenMetrics.DEFAULT, EMPTY_PARTITION))
            fastWindowSlot.set(EMPTY_FAST_WINDOW_SLOT)
            fastMwSlot.set(EMPTY_MW_SLOT)
            notifyResetListeners()
        }

        /**
         * Same table and partition reset as clearAll, but the window and multi-window slots stay
         * in place.
         */
        internal fun clearFontScaleDependentEntries() {
            synchronized(snapshotCacheLock) {
                snapshotCaches.clear()
            }
            fastPartitionSlot.set(FastPartitionSlot(DimenMetrics.DEFAULT, EMPTY_PARTITION))
            notifyResetListeners()
        }

        fun stats(): CacheStats {
            var populated = 0
            // Copies the table list under the lock and scans slots without it, so counts taken
            // during concurrent writes are approximate.
            val caches = synchronized(snapshotCacheLock) { snapshotCaches.values.toList() }
            for (cache in caches) {
                for (i in 0 until SNAPSHOT_CACHE_SIZE) {
                    if (cache.entries[i].valueBits != EMPTY_ENTRY.valueBits) populated++
                }
            }
            val hits = hitCount.get()
            val misses = missCount.get()
            val total = hits + misses
            // Example: two tables with 256 populated slots give capacity 1024 and fillRatio 0.25.
            // hitRate is hits over hits plus misses, and 0 when neither was counted.
            val capacity = caches.size * SNAPSHOT_CACHE_SIZE
            return CacheStats(
                capacity,
                populated,
                if (capacity > 0) populated.toFloat() / capacity else 0f,
                hits,
                misses,
                evictionCount.get(),
                if (total > 0L) hits.toFloat() / total else 0f,
            )
        }

        fun resetDiagnostics() {
            hitCount.set(0L)
            missCount.set(0L)
            evictionCount.set(0L)
        }

        /**
         * Cached resolve: returns the stored value for [key] in [metrics]' partition, otherwise
         * computes it with [metrics] as the ambient render context and stores it when finite.
         * Keys that bypass the cache are computed directly.
         */
        @PublishedApi
        internal inline fun resolve(
            key: Long,
            metrics: DimenMetrics,
            compute: () -> Float,
        ): Float {
            // Caching applies only with scaling enabled, no custom k, and a key type that
            // shouldBypassCache keeps; every other case falls to the direct compute at the end.
            if (isEnabled.get() && !hasCustomSensitivityKey(key) && !shouldBypassCache(key)) {
                val fast = fastPartitionSlot.get()
                var partition = fast.partition
                // The fast slot matches on metrics identity; any other metrics object goes through
                // the locked cacheFor, which may create a table or evict one.
                if (partition === EMPTY_PARTITION || fast.metrics !== metrics) {
                    partition = cacheFor(metrics)
                    fastPartitionSlot.set(FastPartitionSlot(metrics, partition))
                }
                // Direct-mapped: each key has exactly one candidate slot, with no probing.
                val slot = slotFor(key)
                val existing = partition.entries[slot]

                // A hit needs a non-empty slot and an exact key match; a different key in the slot
                // counts as a miss.
                if (existing.valueBits != EMPTY_ENTRY.valueBits && existing.key == key) {
                    if (diagnosticsEnabled.get()) hitCount.getAndIncrement()
                    return Float.fromBits(existing.valueBits)
                }

                if (diagnosticsEnabled.get()) missCount.getAndIncrement()
                // compute runs with the metrics pinned, so nested reads use the same snapshot. Two
                // threads missing on one key may both compute it, and the last store wins.
                val computed = withMetrics(metrics, compute)
                // Non-finite results are returned but never stored.
                if (!computed.isFinite()) return computed
                // An eviction is counted when the slot held a different key that the new entry now
                // replaces. Example: key A landing in slot 5, which holds key B, counts one miss
                // and one eviction.
                if (diagnosticsEnabled.get() && existing.valueBits != EMPTY_ENTRY.valueBits) {
                    evictionCount.getAndIncrement()
                }
                // A single atomic store of a new entry, so readers see either the old pair or the
                // new one.
                partition.entries[slot] = CacheEntry(key, computed.toRawBits())
                return computed
            }
            return withMetrics(metrics, compute)
        }

        /**
         * Uncached resolve of a scaled value in px for [context]'s metrics.
         */
        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi
        internal inline fun resolveScaledFastPx(
            baseValue: Float,
            context: BraraRixContext?,
            qualifier: DpQualifier,
            applyAspectRatio: Boolean,
        ): Float {
            // Uncached; the px result is the dp result times density. Example: base 10, multiplier
            // 1.2 and density 2.625 give 12 dp and 31.5 px.
            val m = metricsCoherentFor(context)
            return baseValue * fastScaledMultiplier(m, qualifier, applyAspectRatio) * m.density
        }

        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi
        internal inline fun resolveScaledFastDp(
            baseValue: Float,
            context: BraraRixContext?,
            qualifier: DpQualifier,
            applyAspectRatio: Boolean,
        ): Float {
            val m = metricsCoherentFor(context)
            return baseValue * fastScaledMultiplier(m, qualifier, applyAspectRatio)
        }

        /**
         * The metrics scope when present, otherwise [context]'s metrics through the
         * fast-window slot.
         */
        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi
        internal inline fun metricsCoherentFor(context: BraraRixContext?): DimenMetrics =
            metricsScope ?: fastMetricsForCode(context)

        /**
         * [metricsFor] without its config-watcher registration when the fast-window slot
         * already holds [context].
         */
        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi
        internal inline fun fastMetricsForCode(context: BraraRixContext?): DimenMetrics {
            val slot = fastWindowSlot.get()
            // Trusts the slot on identity alone, with no configuration comparison and no listener
            // registration. Slot metrics are reused until a listener, invalidateOnConfigChange or
            // clearAll empties the slot. A null context never matches, since only the empty slot
            // holds null, so it falls through to metricsFor's fallback.
            return if (slot !== EMPTY_FAST_WINDOW_SLOT && slot.context === context) slot.metrics else metricsFor(context)
        }

        /** [resolveScaledFastDp] with the metrics already resolved. */
        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi
        internal inline fun resolveScaledFastDpFromMetrics(
            baseValue: Float,
            m: DimenMetrics,
            qualifier: DpQualifier,
            applyAspectRatio: Boolean,
        ): Float = baseValue * fastScaledMultiplier(m, qualifier, applyAspectRatio)

        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi
        internal inline fun resolveScaledFastPxFromMetrics(
            baseValue: Float,
            m: DimenMetrics,
            qualifier: DpQualifier,
            applyAspectRatio: Boolean,
        ): Float = baseValue * fastScaledMultiplier(m, qualifier, applyAspectRatio) * m.density

        /** `sdp` in px. */
        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi
        internal inline fun resolveSdpPx(
            baseValue: Float,
            context: BraraRixContext?,
        ): Float {
            // Unlike the qualifier-based helpers, ignores the render scope and uses the window or
            // fallback metrics directly.
            val m = fastMetricsForCode(context)
            return baseValue * m.scale * m.density
        }

        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi
        internal inline fun resolveSdpDp(
            baseValue: Float,
            context: BraraRixContext?,
        ): Float =
            baseValue * fastMetricsForCode(context).scale

        /** `sdpa` in px, using [DimenMetrics.defaultScaledAspectRatioMultiplier]. */
        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi
        internal inline fun resolveSdpaPx(
            baseValue: Float,
            context: BraraRixContext?,
        ): Float {
            // Aspect-ratio variant of resolveSdpPx, with the same scope-free metrics lookup.
            val m = fastMetricsForCode(context)
            return baseValue * m.defaultScaledAspectRatioMultiplier * m.density
        }

        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi
        internal inline fun resolveSdpaDp(
            baseValue: Float,
            context: BraraRixContext?,
        ): Float =
            baseValue * fastMetricsForCode(context).defaultScaledAspectRatioMultiplier

        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi
        internal inline fun resolveHdpPx(
            baseValue: Float,
            context: BraraRixContext?,
        ): Float {
            // Height factor times density, using the same scope-free lookup as resolveSdpPx.
            val m = fastMetricsForCode(context)
            return baseValue * m.screenHeightFactor * m.density
        }

        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi
        internal inline fun resolveHdpDp(
            baseValue: Float,
            context: BraraRixContext?,
        ): Float =
            baseValue * fastMetricsForCode(context).screenHeightFactor

        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi
        internal inline fun resolveWdpPx(
            baseValue: Float,
            context: BraraRixContext?,
        ): Float {
            // Width counterpart of resolveHdpPx.
            val m = fastMetricsForCode(context)
            return baseValue * m.screenWidthFactor * m.density
        }

        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi
        internal inline fun resolveWdpDp(
            baseValue: Float,
            context: BraraRixContext?,
        ): Float =
            baseValue * fastMetricsForCode(context).screenWidthFactor

        /**
         * The metrics scope when present, otherwise the window's metrics for [context].
         */
        fun coherentMetrics(context: BraraRixContext?): DimenMetrics = metricsCoherentFor(context)

        /**
         * Reflects isEnabled; when false, resolve computes every value and peek returns null.
         */
        val isScalingEnabled: Boolean get() = isEnabled.get()

        /**
         * Multiplier for [qualifier]: the smallest-width scale (or its aspect-ratio variant),
         * otherwise the width or height factor.
         */
        @Suppress("NOTHING_TO_INLINE")
        @PublishedApi internal inline fun fastScaledMultiplier(
            m: DimenMetrics,
            qualifier: DpQualifier,
            applyAspectRatio: Boolean,
        ): Float =
            when (qualifier) {
                // applyAspectRatio matters only for SMALL_WIDTH. WIDTH uses the width factor, and
                // every other qualifier gets the height factor.
                DpQualifier.SMALL_WIDTH -> if (applyAspectRatio) m.defaultScaledAspectRatioMultiplier else m.scale
                DpQualifier.WIDTH -> m.screenWidthFactor
                else -> m.screenHeightFactor
            }

        data class CacheStats(
            val capacity: Int,
            val populated: Int,
            val fillRatio: Float,
            val hits: Long = 0L,
            val misses: Long = 0L,
            val evictions: Long = 0L,
            val hitRate: Float = 0f,
        ) {
            /**
             * Percentages are truncated by toInt, and the counter section appears only when at
             * least one hit or miss was recorded. Example: 256 of 1024 slots prints "256/1024
             * slots used (25% fill)".
             */
            override fun toString(): String =
                "DimenCache: $populated/$capacity slots used (${(fillRatio * 100).toInt()}% fill)" +
                    if (hits + misses > 0L) {
                        ", hits=$hits misses=$misses evictions=$evictions hitRate=${(hitRate * 100).toInt()}%"
                    } else {
                        ""
                    }
        }

        /**
         * Ordinals are packed into keys and mirrored by the CT_ constants; more than sixteen
         * entries would overflow the four-bit field.
         */
        enum class CalcType {
            AUTO,
            DIAGONAL,
            FILL,
            FIT,
            FLUID,
            INTERPOLATED,
            LOGARITHMIC,
            PERCENT,
            PERIMETER,
            POWER,
            RESIZE,
            SCALED,
            UNITIES,
            ASPECT_RATIO,
            DENSITY,
        }

        /**
         * Ordinals occupy three key bits, which leaves room for eight values.
         */
        enum class ValueType {
            DP,
            PX,
            SP_WITH_SCALE,
            SP_NO_SCALE,
            SP_PX_WITH_SCALE,
            SP_PX_NO_SCALE,
        }
    }
