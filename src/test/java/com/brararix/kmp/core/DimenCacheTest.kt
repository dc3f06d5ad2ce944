/*
 * Checks DimenCache, a process-wide store of computed values. Its keys are packed Longs from
 * buildKey, and its entries are partitioned by the metrics of the context passed in. Tests cover
 * hits and misses with stats, key shapes that bypass storage, slot collisions, batch lookup,
 * clears with reset listeners, thread isolation, metrics set by init and config changes, and
 * UI-mode memoization.
 */
package com.brararix.kmp.core

import com.brararix.kmp.code.hdpa
import com.brararix.kmp.code.toDynamicScaledDp
import com.brararix.kmp.code.toDynamicScaledPx
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.core.DimenCache.CalcType
import com.brararix.kmp.core.DimenCache.ValueType
import com.brararix.kmp.testing.TestContext
import com.brararix.kmp.testing.resetCache
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DimenCacheTest {
    private val phone = TestContext(360f, 640f, densityDpi = 440)

    /**
     * Builds a DP key with defaults on the smallest-width axis, so each test changes only the
     * field it checks.
     */
    private fun key(
        base: Float = 16f,
        calcType: CalcType = CalcType.AUTO,
        qualifier: DpQualifier = DpQualifier.SMALL_WIDTH,
        inverter: Inverter = Inverter.DEFAULT,
        aspectRatio: Boolean = false,
        ignoreMultiWindows: Boolean = false,
        k: Float? = null,
    ) = DimenCache.buildKey(base, false, ignoreMultiWindows, calcType, qualifier, inverter, aspectRatio, ValueType.DP, k)

    @BeforeEach
    fun setUp() = resetCache()

    @Test
    fun `getOrPut computes on a miss, serves the hit and counts both in stats`() {
        DimenCache.diagnosticsEnabled.set(true)
        var computed = 0
        val k = key()
        assertEquals(7f, DimenCache.getOrPut(k, phone) { computed++; 7f })
        // The hit returns the stored 7 without running the block that yields 9, so computed stays
        // 1.
        assertEquals(7f, DimenCache.getOrPut(k, phone) { computed++; 9f })
        assertEquals(1, computed)
        assertEquals(7f, DimenCache.peek(k, phone))
        assertNull(DimenCache.peek(key(base = 17f), phone))
        val stats = DimenCache.stats()
        assertEquals(1, stats.populated)
        assertEquals(1L, stats.hits)
        // The two peek calls add to neither counter, leaving one miss and one hit.
        assertEquals(1L, stats.misses)
    }

    @Test
    fun `bypassed keys are computed on every call and never stored`() {
        // SCALED and LOGARITHMIC keys on the default axis and inverter are recomputed on every
        // call and never stored. So is any key with a custom k.
        val bypassed = listOf(
            key(calcType = CalcType.SCALED),
            key(calcType = CalcType.SCALED, aspectRatio = true),
            key(calcType = CalcType.LOGARITHMIC),
            key(k = 0.01f),
        )
        for (k in bypassed) {
            var computed = 0
            DimenCache.getOrPut(k, phone) { computed++; 1f }
            DimenCache.getOrPut(k, phone) { computed++; 1f }
            assertEquals(2, computed, "key ${k.toString(16)}")
            assertNull(DimenCache.peek(k, phone))
        }
        // A HEIGHT or WIDTH axis, or the SW_TO_PH inverter, makes SCALED and LOGARITHMIC keys
        // storable. FILL is stored even on the default axis.
        val cached = listOf(
            key(calcType = CalcType.SCALED, qualifier = DpQualifier.HEIGHT, aspectRatio = true),
            key(calcType = CalcType.SCALED, inverter = Inverter.SW_TO_PH, aspectRatio = true),
            key(calcType = CalcType.LOGARITHMIC, qualifier = DpQualifier.WIDTH),
            key(calcType = CalcType.FILL),
        )
        for (k in cached) {
            DimenCache.getOrPut(k, phone) { 2f }
            assertEquals(2f, DimenCache.peek(k, phone), "key ${k.toString(16)}")
        }
    }

    @Test
    fun `keys sharing a slot evict each other without serving the other's value`() {
        val first = key()
        // Flipping one bit of the base's raw float bits and setting ignoreMultiWindows gives a
        // different key that maps to the same slot.
        val second = key(base = Float.fromBits(16f.toRawBits() xor 2), ignoreMultiWindows = true)
        assertEquals(DimenCache.slotFor(first), DimenCache.slotFor(second))
        DimenCache.getOrPut(first, phone) { 1f }
        DimenCache.getOrPut(second, phone) { 2f }
        assertNull(DimenCache.peek(first, phone))
        // The slot now holds the second key, so the first key recomputes 3 instead of being served
        // 2.
        assertEquals(3f, DimenCache.getOrPut(first, phone) { 3f })
        assertNull(DimenCache.peek(second, phone))
    }

    @Test
    fun `getBatch resolves every key against one snapshot and rejects a short destination`() {
        val keys = longArrayOf(key(base = 1f), key(base = 2f))
        // The compute block receives each key's index, so keys 0 and 1 produce 10 and 20, and both
        // results are stored.
        val values = DimenCache.getBatch(keys, phone) { (it + 1) * 10f }
        assertEquals(listOf(10f, 20f), values.toList())
        assertEquals(20f, DimenCache.peek(keys[1], phone))
        assertThrows<IllegalArgumentException> { DimenCache.getBatch(keys, FloatArray(1), phone) { 0f } }
    }

    @Test
    fun `clearAll and the font-scale clear empty the partitions and call the reset listeners`() {
        var resets = 0
        val listener = { resets++; Unit }
        DimenCache.addResetListener(listener)
        try {
            DimenCache.getOrPut(key(), phone) { 5f }
            DimenCache.clearAll()
            assertEquals(1, resets)
            assertNull(DimenCache.peek(key(), phone))
            assertEquals(0, DimenCache.stats().capacity)
            DimenCache.getOrPut(key(), phone) { 6f }
            assertEquals(6f, DimenCache.peek(key(), phone))
            DimenCache.clearFontScaleDependentEntries()
            assertEquals(2, resets)
            // The font-scale clear drops this DP entry too, so 7 is computed instead of 6 being
            // served.
            assertEquals(7f, DimenCache.getOrPut(key(), phone) { 7f })
        } finally {
            // The cache is global, so the listener is removed even when an assertion fails.
            DimenCache.removeResetListener(listener)
        }
    }

    @Test
    fun `threads under different metrics never read each other's partition`() {
        val tablet = TestContext(800f, 1280f, densityDpi = 240)
        // The first read uses the same key on both screens but returns the screen width, so any
        // sharing between partitions shows up as a wrong value.
        fun reads(ctx: TestContext) = listOf(
            DimenCache.getOrPut(key(), ctx) { ctx.configuration.screenWidthDp },
            (16 as Number).hdpa(ctx),
            16f.hdpa(ctx),
            (16 as Number).toDynamicScaledDp(ctx, DpQualifier.HEIGHT, applyAspectRatio = true),
            16f.toDynamicScaledDp(ctx, DpQualifier.HEIGHT, applyAspectRatio = true),
        )
        val expected = listOf(phone, tablet).associateWith { reads(it) }
        // Expected values are computed on one thread first. The cache is then emptied so both
        // threads fill it concurrently.
        DimenCache.clearAll()
        val wrong = java.util.concurrent.atomic.AtomicInteger()
        val threads = expected.map { (ctx, values) ->
            Thread { repeat(100_000) { if (reads(ctx) != values) wrong.incrementAndGet() } }
        }
        threads.forEach { it.start() }
        threads.forEach { it.join() }
        assertEquals(0, wrong.get())
    }

    @Test
    fun `init and invalidateOnConfigChange set the context-free metrics`() {
        DimenCache.init(phone)
        assertTrue(DimenCache.isInitialized.get())
        assertEquals(1.2f, DimenCache.currentScale, 1e-5f)
        assertEquals(2.75f, DimenCache.currentDensity, 1e-5f)
        val tablet = TestContext(800f, 1280f, densityDpi = 240)
        DimenCache.invalidateOnConfigChange(tablet.configuration)
        assertEquals(800f / 300f, DimenCache.currentScale, 1e-5f)
        assertEquals(800, DimenCache.currentSmallestWidthDp)
        // With sw 800 and ratio 1.6 this gives 1 + 500 × (1/300 + 0.0026666666 × ln(0.899)) ≈
        // 2.52.
        assertEquals(1f + 500f * (1f / 300f + 0.0026666666f * kotlin.math.ln(1.6f / 1.78f)),
            DimenCache.currentArMultiplier, 1e-4f)
        assertEquals(DimenCache.currentScale, DimenCache.factors.scale)
    }

    @Test
    fun `getCachedUiModeType classifies a context once per configuration`() {
        var classified = 0
        // Delegates to phone but counts each read of uiModeType, which shows the second lookup is
        // served from the cache.
        val context = object : BraraRixContext by phone {
            override val uiModeType: UiModeType get() = UiModeType.UNDEFINED.also { classified++ }
        }
        assertEquals(UiModeType.UNDEFINED, DimenCache.getCachedUiModeType(context))
        assertEquals(UiModeType.UNDEFINED, DimenCache.getCachedUiModeType(context))
        assertEquals(1, classified)
        assertEquals(UiModeType.UNDEFINED, DimenCache.getCachedUiModeType(null))
        assertEquals(UiModeType.NORMAL, DimenCache.getCachedUiModeType(phone))
    }

    @Test
    fun `getOrPutAspectRatio takes the log of a positive ratio only`() {
        // ln 1 = 0 and ln e = 1, while zero and NaN are rejected.
        assertEquals(0f, DimenCache.getOrPutAspectRatio(1f))
        assertEquals(1f, DimenCache.getOrPutAspectRatio(kotlin.math.E.toFloat()), 1e-6f)
        assertThrows<IllegalArgumentException> { DimenCache.getOrPutAspectRatio(0f) }
        assertThrows<IllegalArgumentException> { DimenCache.getOrPutAspectRatio(Float.NaN) }
    }
}
