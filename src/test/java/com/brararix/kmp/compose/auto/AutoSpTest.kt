/*
 * Checks AutoSp, whose getters scale a base sp by √(D / 300) instead of D / 300, read inside a
 * composition through composeRead. Screen entries replace the base under conditions, and the tests
 * trace which entry wins, how entry options override the getter, the em and px conversions against
 * font scale and Density, the multi-window fallback and the aspect-ratio term.
 */
package com.brararix.kmp.compose.auto

import androidx.compose.ui.unit.Density
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.testing.TestContext
import com.brararix.kmp.testing.assertFloats
import com.brararix.kmp.testing.composeRead
import com.brararix.kmp.testing.resetCache
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import kotlin.math.ln
import kotlin.math.sqrt

class AutoSpTest {
    @BeforeEach
    fun setUp() = resetCache()

    /** The AUTO rule by hand: base × √(D / 300). */
    private fun auto(base: Float, d: Float) = base * sqrt(d / 300f)

    /** The KDoc example. */
    private val sp = AutoSp(16).screen(DpQualifier.SMALL_WIDTH, 800, 18).screen(DpQualifier.HEIGHT, 1920, 20)

    private fun assp(a: AutoSp, ctx: TestContext) = composeRead(ctx) { a.assp.value }

    @Test
    fun `assp uses 16 below sw 800, 18 from sw 800 and 20 from height 1920, growing slower than D over 300`() {
        assertEquals(auto(16f, 799f), assp(sp, TestContext(799f, 1000f)), 1e-3f)
        // The threshold is inclusive: exactly 800 switches the base to 18.
        assertEquals(18f * sqrt(800f / 300f), assp(sp, TestContext(800f, 1000f)), 1e-3f)
        // 1200 × 1920 meets both entries and the 1920 height entry wins, yet assp still scales by
        // the 1200 smallest width.
        val large = assp(sp, TestContext(1200f, 1920f))
        assertEquals(auto(20f, 1200f), large, 1e-3f)
        // √(1200 / 300) = 2, so 40 sp rather than the linear 80.
        assertTrue(large < 20f * 1200f / 300f)
    }

    @Test
    fun `ahsp and awsp scale by the height and the width`() {
        // 900 × 1200 meets only the width entry, so both use base 18.
        val (h, w) = composeRead(TestContext(900f, 1200f)) { sp.ahsp.value to sp.awsp.value }
        assertEquals(auto(18f, 1200f), h, 1e-3f)
        assertEquals(auto(18f, 900f), w, 1e-3f)
    }

    @Test
    fun `em getters divide the font scale out so they render the same px at any fontScale`() {
        for (fontScale in listOf(1f, 2f)) {
            val ctx = TestContext(900f, 1200f, densityDpi = 320, fontScale = fontScale)
            val expected = listOf(auto(18f, 900f), auto(18f, 1200f), auto(18f, 900f))
            val em = composeRead(ctx) { listOf(sp.asem.value, sp.ahem.value, sp.awem.value) }
            assertFloats(expected.map { it / fontScale }, em, 1e-3f)
            val px = composeRead(ctx) { listOf(sp.asemPx, sp.ahemPx, sp.awemPx) }
            // em px come out at 2× the sp for 320 dpi at either font scale, because dividing by
            // fontScale cancels the Density's font scale.
            assertFloats(expected.map { it * 2f }, px, 1e-2f)
        }
    }

    @Test
    fun `px getters are the sp converted with the composition Density`() {
        val ctx = TestContext(900f, 1200f, densityDpi = 320, fontScale = 1.5f)
        val px = composeRead(ctx) { listOf(sp.asspPx, sp.ahspPx, sp.awspPx) }
        // sp px = sp × density 2 × fontScale 1.5.
        val expected = listOf(auto(18f, 900f), auto(18f, 1200f), auto(18f, 900f)).map { it * 2f * 1.5f }
        assertFloats(expected, px, 1e-2f)
        // The cached value follows another composition Density on the same context.
        assertEquals(auto(18f, 1200f), composeRead(ctx, Density(1f)) { sp.ahspPx }, 1e-2f)
    }

    @Test
    fun `entries pick by priority, then largest threshold, then orientation`() {
        // Base 16; landscape 12; smallest width 600 → 20 and 700 → 22; UNDEFINED mode 30;
        // UNDEFINED with width 650 → 26.
        val a = AutoSp(16)
            .screen(Orientation.LANDSCAPE, 12)
            .screen(DpQualifier.SMALL_WIDTH, 600, 20)
            .screen(DpQualifier.SMALL_WIDTH, 700, 22)
            .screen(UiModeType.UNDEFINED, 30)
            .screen(UiModeType.UNDEFINED, DpQualifier.SMALL_WIDTH, 650, 26)
        val undefined = UiModeType.UNDEFINED
        // 720 in UNDEFINED meets the combined entry; at 620 it fails and the mode-only 30 applies.
        assertEquals(auto(26f, 720f), assp(a, TestContext(720f, 1000f, uiModeType = undefined)), 1e-3f)
        assertEquals(auto(30f, 620f), assp(a, TestContext(620f, 1000f, uiModeType = undefined)), 1e-3f)
        // Normal mode at 720 meets 600 and 700; the larger wins.
        assertEquals(auto(22f, 720f), assp(a, TestContext(720f, 1000f)), 1e-3f)
        // 800 × 500 is landscape with smallest width 500, below 600, so 12 applies; portrait 500 ×
        // 800 keeps base 16.
        assertEquals(auto(12f, 500f), assp(a, TestContext(800f, 500f)), 1e-3f)
        assertEquals(auto(16f, 500f), assp(a, TestContext(500f, 800f)), 1e-3f)
    }

    @Test
    fun `a matched entry's inverter, final qualifier and fontScale replace the getter's`() {
        val inverted = AutoSp(16).screen(DpQualifier.SMALL_WIDTH, 600, 20, inverter = Inverter.SW_TO_PH)
        // SW_TO_PH reads the 1000 height in portrait and leaves the 700 smallest width in
        // landscape.
        assertEquals(auto(20f, 1000f), assp(inverted, TestContext(700f, 1000f)), 1e-3f)
        assertEquals(auto(20f, 700f), assp(inverted, TestContext(1000f, 700f)), 1e-3f)
        // The fourth argument is the final qualifier; WIDTH reads the 1000 width.
        val resolved = AutoSp(16).screen(DpQualifier.SMALL_WIDTH, 600, 20, DpQualifier.WIDTH)
        assertEquals(auto(20f, 1000f), assp(resolved, TestContext(1000f, 700f)), 1e-3f)
        val noScale = AutoSp(16).screen(DpQualifier.SMALL_WIDTH, 600, 20, fontScale = false)
        // fontScale = false divides the entry's sp by the font scale 2; an unmet entry leaves base
        // 16 undivided.
        assertEquals(auto(20f, 700f) / 2f, assp(noScale, TestContext(700f, 1000f, fontScale = 2f)), 1e-3f)
        assertEquals(auto(16f, 500f), assp(noScale, TestContext(500f, 1000f, fontScale = 2f)), 1e-3f)
    }

    @Test
    fun `multi-window returns the matched base unscaled unless ignoreMultiWindows`() {
        val mw = TestContext(900f, 1200f, isInMultiWindowMode = true)
        // 900 meets the 800 entry, so multi-window returns its 18 unscaled.
        assertEquals(18f, assp(sp, mw), 1e-4f)
        assertEquals(auto(18f, 900f), assp(sp.ignoreMultiWindows(), mw), 1e-3f)
    }

    @Test
    fun `aspectRatio adds (D - 300) x k x ln(normalized ratio) to the factor`() {
        // 400 x 1000: ratio 2.5, normalized by the 1.78 reference.
        val ctx = TestContext(400f, 1000f)
        val lnAr = ln(2.5f / 1.78f)
        // The base times (400 − 300) × k × ln(2.5 / 1.78) is added to the √ factor; sensitivityK
        // replaces the default k.
        assertEquals(16f * (sqrt(400f / 300f) + 100f * 0.0026666666f * lnAr), assp(AutoSp(16).aspectRatio(), ctx), 1e-3f)
        assertEquals(16f * (sqrt(400f / 300f) + 100f * 0.01f * lnAr), assp(AutoSp(16).aspectRatio(sensitivityK = 0.01f), ctx), 1e-3f)
    }

}
