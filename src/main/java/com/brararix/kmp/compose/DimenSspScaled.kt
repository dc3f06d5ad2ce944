/*
 * Composable extensions that wrap a TextUnit's numeric value or any Number in ScaledSp.
 */
package com.brararix.kmp.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit

@Composable
fun TextUnit.scaledSp(): ScaledSp = ScaledSp(value)

@Composable
fun Number.scaledSp(): ScaledSp = ScaledSp(this)
