// Stand-in for Media3 effect, a GPU renderer not rebuilt: the types the module builds on.
package androidx.media3.effect

import android.content.Context
import android.util.Pair
import androidx.media3.common.Effect
import androidx.media3.common.OverlaySettings
import androidx.media3.common.util.Size

interface GlShaderProgram

interface GlEffect : Effect {
  fun toGlShaderProgram(context: Context, useHdr: Boolean): GlShaderProgram
}

abstract class BaseGlShaderProgram(useHighPrecisionColorComponents: Boolean, texturePoolCapacity: Int) : GlShaderProgram {
  abstract fun configure(inputWidth: Int, inputHeight: Int): Size

  abstract fun drawFrame(inputTexId: Int, presentationTimeUs: Long)

  open fun release() {}
}

class StaticOverlaySettings(private val backgroundFrameAnchor: Pair<Float, Float>) : OverlaySettings {
  override fun getBackgroundFrameAnchor() = backgroundFrameAnchor

  class Builder {
    private var anchor = OverlaySettings.DEFAULT_BACKGROUND_FRAME_ANCHOR

    fun setBackgroundFrameAnchor(x: Float, y: Float) = apply { anchor = Pair.create(x, y) }

    fun build() = StaticOverlaySettings(anchor)
  }
}

data class Presentation(val width: Int, val height: Int) : Effect {
  companion object {
    const val LAYOUT_SCALE_TO_FIT_WITH_CROP = 1

    /**
     * The layout argument is ignored here, unlike Media3, whose Presentation applies the given
     * layout when scaling.
     */
    fun createForWidthAndHeight(width: Int, height: Int, layout: Int) = Presentation(width, height)
  }
}
