/*
 * Gives Media3's video compositor a fixed output size and anchors input 0 at the requested PiP
 * center, while every other input uses default overlay settings.
 */
package expo.modules.telepromptervideocomposer

import androidx.media3.common.OverlaySettings
import androidx.media3.common.VideoCompositorSettings
import androidx.media3.common.util.Size
import androidx.media3.effect.StaticOverlaySettings

internal class PipVideoCompositorSettings(
  private val outputSize: Size,
  pipCenterX: Float,
  pipCenterY: Float,
) : VideoCompositorSettings {
  // Maps the normalized [0, 1] PiP center to [-1, 1] anchor space, flipping the Y axis.
  private val pipSettings =
    StaticOverlaySettings.Builder()
      .setBackgroundFrameAnchor(
        (pipCenterX * 2f - 1f).coerceIn(-1f, 1f),
        (1f - pipCenterY * 2f).coerceIn(-1f, 1f),
      )
      .build()

  private val backgroundSettings = StaticOverlaySettings.Builder().build()

  override fun getOutputSize(inputSizes: MutableList<Size>): Size = outputSize

  override fun getOverlaySettings(
    inputId: Int,
    presentationTimeUs: Long,
  ): OverlaySettings =
    if (inputId == 0) {
      pipSettings
    } else {
      backgroundSettings
    }
}
