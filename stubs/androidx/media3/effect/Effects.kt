/*
 * Stand-in for Media3's effect library (no registry reached here serves it; it is a GPU renderer,
 * which is not rebuilt): the effect and shader program types the module builds on, the overlay
 * settings that anchor a frame, and Presentation, which only records the size it scales to.
 */
package androidx.media3.effect

import android.content.Context
import android.util.Pair
import androidx.media3.common.Effect
import androidx.media3.common.OverlaySettings
import androidx.media3.common.util.Size

interface GlShaderProgram {
  fun release()
}

interface GlEffect : Effect {
  fun toGlShaderProgram(context: Context, useHdr: Boolean): GlShaderProgram
}

abstract class BaseGlShaderProgram(useHighPrecisionColorComponents: Boolean, texturePoolCapacity: Int) :
  GlShaderProgram {
  abstract fun configure(inputWidth: Int, inputHeight: Int): Size

  abstract fun drawFrame(inputTexId: Int, presentationTimeUs: Long)

  override fun release() {}
}

class StaticOverlaySettings private constructor(private val backgroundFrameAnchor: Pair<Float, Float>) :
  OverlaySettings {
  override fun getBackgroundFrameAnchor() = backgroundFrameAnchor

  class Builder {
    private var backgroundFrameAnchor = OverlaySettings.DEFAULT_BACKGROUND_FRAME_ANCHOR

    fun setBackgroundFrameAnchor(x: Float, y: Float) = apply { backgroundFrameAnchor = Pair.create(x, y) }

    fun build() = StaticOverlaySettings(backgroundFrameAnchor)
  }
}

class Presentation private constructor(private val width: Int, private val height: Int) : Effect {
  override fun toString() = "Presentation(${width}x$height)"

  companion object {
    const val LAYOUT_SCALE_TO_FIT_WITH_CROP = 1

    fun createForWidthAndHeight(width: Int, height: Int, layout: Int) = Presentation(width, height)
  }
}
