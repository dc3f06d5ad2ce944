/*
 * Prints a sample of the library's dimensions for one screen. The context comes from the
 * command-line width, height and dpi, or from the platform display, or falls back to a 360 × 640
 * dp screen at 320 dpi when neither exists. DimenCache.init receives that context before any value
 * is computed. The plain functions then run with the context passed in. The composable ones run
 * inside a tiny offscreen scene that provides the same context, collect their text while it
 * renders, and print after the scene is closed.
 */
package com.brararix.example

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.brararix.kmp.code.density.densityScaledDp
import com.brararix.kmp.code.hdp
import com.brararix.kmp.code.scaled.sdpQualifierPlainPx
import com.brararix.kmp.code.sdp
import com.brararix.kmp.code.wdp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.compose.auto.AutoSp
import com.brararix.kmp.compose.density.DimenDensity
import com.brararix.kmp.compose.fill.DimenFill
import com.brararix.kmp.compose.fill.flssp
import com.brararix.kmp.compose.fit.DimenFit
import com.brararix.kmp.compose.logarithmic.LogarithmicSp
import com.brararix.kmp.compose.scaledSp
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DesktopBraraRixContext
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.LocalBraraRixContext
import com.brararix.kmp.core.ScreenConfiguration
import com.brararix.kmp.core.defaultPlatformContext

/** An app's part: a screen from the arguments (width dp, height dp, dpi), else the display's. */
fun main(args: Array<String>) {
    val context = if (args.size >= 3) {
        // A non-numeric argument makes toFloat or toInt throw, and arguments past the third are
        // ignored.
        screen(args[0].toFloat(), args[1].toFloat(), args[2].toInt())
    } else {
        defaultPlatformContext() ?: screen(360f, 640f, 320)
    }
    DimenCache.init(context)
    val config = context.configuration
    println("Screen ${config.screenWidthDp} x ${config.screenHeightDp} dp at ${config.densityDpi} dpi")
    println("16.sdp = ${16.sdp(context)} px, 16.hdp = ${16.hdp(context)} px, 16.wdp = ${16.wdp(context)} px")
    println("10 px, or 20 px from sw 600: ${10f.sdpQualifierPlainPx(context, 20f, DpQualifier.SMALL_WIDTH, 600)} px")
    println("DimenDensity(16), 24 from sw 600: dsdp = ${16.densityScaledDp().screen(DpQualifier.SMALL_WIDTH, 600, 24).dsdp(context)} px")

    val lines = mutableListOf<String>()
    // The scene's Density takes the context's density and font scale, so px and sp converted in
    // composition agree with the plain values printed above.
    val scene = ImageComposeScene(8, 8, Density(context.density, config.fontScale)) {
        CompositionLocalProvider(LocalBraraRixContext provides context) {
            // Cleared first so that a second composition pass does not repeat the lines.
            lines.clear()
            lines += "16.flssp = ${16.flssp}"
            lines += "AutoSp(16), 18 from sw 800: assp = ${AutoSp(16).screen(DpQualifier.SMALL_WIDTH, 800, 18).assp}"
            lines += "LogarithmicSp(16), 20 from sw 600: logssp = ${LogarithmicSp(16).screen(DpQualifier.SMALL_WIDTH, 600, 20).logssp}"
            lines += "DimenFill(16.dp): flsdp = ${DimenFill(16.dp).flsdp}"
            lines += "DimenFit(24.dp), 32 from sw 600: ftsdp = ${DimenFit(24.dp).screen(DpQualifier.SMALL_WIDTH, 600, 32.dp).ftsdp}"
            lines += "DimenDensity(16.dp): dsdp = ${DimenDensity(16.dp).dsdp}"
            lines += "16.scaledSp(): ssp = ${16.scaledSp().ssp}"
        }
    }
    scene.render()
    scene.close()
    lines.forEach(::println)
}

/**
 * Square sizes count as landscape, and 320 dpi gives density 2. xdpi equals the dpi, so
 * toDynamicDensityDp sees no physical correction.
 */
private fun screen(widthDp: Float, heightDp: Float, dpi: Int): BraraRixContext = DesktopBraraRixContext(
    configuration = ScreenConfiguration(
        screenWidthDp = widthDp,
        screenHeightDp = heightDp,
        smallestScreenWidthDp = minOf(widthDp, heightDp),
        densityDpi = dpi,
        fontScale = 1f,
        orientation = if (widthDp >= heightDp) 2 else 1,
        colorMode = 1,
    ),
    density = dpi / 160f,
    xdpi = dpi.toFloat(),
)
