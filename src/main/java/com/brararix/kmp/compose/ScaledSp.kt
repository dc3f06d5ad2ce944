/*
 * Scales a stored number by one screen dimension and hands it to Compose as sp. Each getter reads
 * the provided context anew, so it must run in composition, and the scaled dp number becomes the
 * sp number unchanged.
 */
package com.brararix.kmp.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.brararix.kmp.code.toDynamicScaledDp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.core.localBraraRixContext

/** Compose sp of the scaled family: [value] scaled by smallest width, height or width. */
@Stable
class ScaledSp(private val value: Number) {
    val ssp: TextUnit
        @Composable get() = value.toDynamicScaledDp(localBraraRixContext(), DpQualifier.SMALL_WIDTH).sp

    val hsp: TextUnit
        @Composable get() = value.toDynamicScaledDp(localBraraRixContext(), DpQualifier.HEIGHT).sp

    val wsp: TextUnit
        @Composable get() = value.toDynamicScaledDp(localBraraRixContext(), DpQualifier.WIDTH).sp
}
