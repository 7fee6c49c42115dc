/*
 * Carries one composition job's inputs: parsed URIs, trims, duration, audio flags, render size,
 * picture-in-picture size, centre and styling, plus the output file to write.
 */
package expo.modules.telepromptervideocomposer

import android.net.Uri

import java.io.File

internal data class TeleprompterVideoCompositionRequest(
  val primaryUri: Uri,
  val secondaryUri: Uri,
  val primaryTrimMs: Long,
  val secondaryTrimMs: Long,
  val durationMs: Long,
  val primaryHasAudio: Boolean,
  val secondaryHasAudio: Boolean,
  val renderWidth: Int,
  val renderHeight: Int,
  val pipWidth: Int,
  val pipHeight: Int,
  val pipCenterX: Float,
  val pipCenterY: Float,
  val pipCornerRadius: Float,
  val pipBorderWidth: Float,
  val outputFile: File,
)
