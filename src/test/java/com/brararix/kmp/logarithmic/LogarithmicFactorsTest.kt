/*
 * Checks that LogarithmicFactors.scale, 1 + ln(smallest width / 300), follows DimenCache's
 * context-free metrics after init and after invalidateOnConfigChange.
 */
package com.brararix.kmp.logarithmic

import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.ScreenConfiguration
import com.brararix.kmp.testing.TestContext
import com.brararix.kmp.testing.resetCache
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import kotlin.math.ln

class LogarithmicFactorsTest {
    @BeforeEach
    fun setUp() = resetCache()

    /** Puts the context-free metrics back on the 300 x 533 reference canvas for other tests. */
    @AfterEach
    fun tearDown() = DimenCache.invalidateOnConfigChange(ScreenConfiguration(300f, 533f, 300f, 160, 1f, 1, 1))

    @Test
    fun `scale follows the smallest width after init and after a config change`() {
        DimenCache.init(TestContext(600f, 1000f))
        // Smallest width 600 gives 1 + ln 2 ≈ 1.693.
        assertEquals(1f + ln(600f / 300f), LogarithmicFactors.scale, 1e-4f)
        DimenCache.invalidateOnConfigChange(TestContext(1200f, 900f).configuration)
        // A 1200 x 900 screen has smallest width 900, giving 1 + ln 3 ≈ 2.099.
        assertEquals(1f + ln(900f / 300f), LogarithmicFactors.scale, 1e-4f)
    }
}
