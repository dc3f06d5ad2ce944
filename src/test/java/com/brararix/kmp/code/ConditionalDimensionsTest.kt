/*
 * Checks the conditional forms on a 600 × 960 portrait screen and a 960 × 600 landscape screen.
 * The smallest width is 600 dp (factor 2) in both, and height or width scale by 960 / 300 or 600 /
 * 300. Scaled forms return the chosen value times that factor, while plain px forms return the
 * chosen value untouched.
 */
package com.brararix.kmp.code

import com.brararix.kmp.code.scaled.hspQualifierPlainPx
import com.brararix.kmp.code.scaled.sdpModePlainPx
import com.brararix.kmp.code.scaled.sdpRotatePlainPx
import com.brararix.kmp.code.scaled.sdpScreenPlainPx
import com.brararix.kmp.code.scaled.wdpRotatePlainPx
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.testing.TestContext
import com.brararix.kmp.testing.resetCache
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class ConditionalDimensionsTest {
    private val portrait = TestContext(600f, 960f)
    private val landscape = TestContext(960f, 600f)

    @BeforeEach
    fun setUp() = resetCache()

    @Test
    fun `rotate forms use the alternate value only in the target orientation`() {
        // Without an orientation argument, the rotate value applies in landscape only.
        assertEquals(20f * 2f, 10.sdpRotate(landscape, 20), 1e-4f)
        assertEquals(10f * 2f, 10.sdpRotate(portrait, 20), 1e-4f)
        assertEquals(20f * 2f, 10.sdpRotate(portrait, 20, orientation = Orientation.PORTRAIT), 1e-4f)
        assertEquals(10f * 2f, 10.sdpRotate(landscape, 20, orientation = Orientation.DEFAULT), 1e-4f)
        // hdpRotate in portrait keeps the base 10 and scales it by the height, 960.
        assertEquals(10f * 960f / 300f, 10.hdpRotate(portrait, 20), 1e-4f)
        assertEquals(20f * 960f / 300f, 10.wdpRotate(landscape, 20), 1e-4f)
        // The resolver scales the chosen 20 by the height, 600, instead of the width, 960.
        assertEquals(20f * 600f / 300f, 10.wdpRotate(landscape, 20, finalQualifierResolver = DpQualifier.HEIGHT), 1e-4f)
    }

    @Test
    fun `mode forms follow the context's UI mode`() {
        val undefined = TestContext(600f, 960f, uiModeType = UiModeType.UNDEFINED)
        assertEquals(20f * 2f, 10.sdpMode(undefined, 20, UiModeType.UNDEFINED), 1e-4f)
        // The portrait context reports NORMAL, so UNDEFINED keeps the base.
        assertEquals(10f * 2f, 10.sdpMode(portrait, 20, UiModeType.UNDEFINED), 1e-4f)
        assertEquals(20f * 960f / 300f, 10.hdpMode(portrait, 20, UiModeType.NORMAL), 1e-4f)
        assertEquals(20f * 960f / 300f, 10.wdpMode(portrait, 20, UiModeType.NORMAL, DpQualifier.HEIGHT), 1e-4f)
    }

    @Test
    fun `qualifier and screen forms use an inclusive threshold, the screen forms with the UI mode too`() {
        assertEquals(20f * 2f, 10.sdpQualifier(portrait, 20, DpQualifier.SMALL_WIDTH, 600), 1e-4f)
        // Thresholds are inclusive and may be fractional: sw 600 reaches 600 but not 600.5.
        assertEquals(10f * 2f, 10.sdpQualifier(portrait, 20, DpQualifier.SMALL_WIDTH, 600.5f), 1e-4f)
        assertEquals(20f * 960f / 300f, 10.hdpQualifier(portrait, 20, DpQualifier.WIDTH, 600), 1e-4f)
        // The height, 960, falls short of 961, so the base 10 is scaled by the width, 600.
        assertEquals(10f * 600f / 300f, 10.wdpQualifier(portrait, 20, DpQualifier.HEIGHT, 961), 1e-4f)
        assertEquals(20f * 2f, 10.sdpScreen(portrait, 20, UiModeType.NORMAL, DpQualifier.HEIGHT, 960), 1e-4f)
        // The threshold matches but the UI mode does not, so the base stays.
        assertEquals(10f * 2f, 10.sdpScreen(portrait, 20, UiModeType.UNDEFINED, DpQualifier.HEIGHT, 960), 1e-4f)
        assertEquals(10f * 960f / 300f, 10.hdpScreen(portrait, 20, UiModeType.NORMAL, DpQualifier.HEIGHT, 961), 1e-4f)
        assertEquals(20f * 600f / 300f, 10.wdpScreen(portrait, 20, UiModeType.NORMAL, DpQualifier.WIDTH, 600), 1e-4f)
    }

    @Test
    fun `plain px forms pick between the two px values by the same rules, unscaled`() {
        assertEquals(20f, 10f.sdpRotatePlainPx(landscape, 20f))
        assertEquals(10f, 10f.wdpRotatePlainPx(portrait, 20f))
        assertEquals(20f, 10f.sdpRotatePlainPx(portrait, 20f, Orientation.PORTRAIT))
        assertEquals(20f, 10f.sdpModePlainPx(portrait, 20f, UiModeType.NORMAL))
        assertEquals(10f, 10f.sdpModePlainPx(portrait, 20f, UiModeType.UNDEFINED))
        assertEquals(20f, 10f.hspQualifierPlainPx(portrait, 20f, DpQualifier.HEIGHT, 960))
        // A Double threshold works too; 960.5 exceeds the height, so 10 stays.
        assertEquals(10f, 10f.hspQualifierPlainPx(portrait, 20f, DpQualifier.HEIGHT, 960.5))
        assertEquals(20f, 10f.sdpScreenPlainPx(portrait, 20f, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 600))
        assertEquals(10f, 10f.sdpScreenPlainPx(portrait, 20f, UiModeType.UNDEFINED, DpQualifier.SMALL_WIDTH, 600))
        // sw 600 misses 601, so the base is returned even though the mode matches.
        assertEquals(10f, 10f.sdpScreenPlainPx(portrait, 20f, UiModeType.NORMAL, DpQualifier.SMALL_WIDTH, 601))
    }
}
