/*
 * Exposes the rounded PiP shader as a Media3 GlEffect, clamping radius and border to [0, 0.5]
 * before each shader program is built.
 */
package expo.modules.telepromptervideocomposer

import android.content.Context
import androidx.media3.effect.GlEffect
import androidx.media3.effect.GlShaderProgram

class RoundedPipEffect(
  private val cornerRadius: Float,
  private val borderWidth: Float,
) : GlEffect {
  override fun toGlShaderProgram(
    context: Context,
    useHdr: Boolean,
  ): GlShaderProgram =
    RoundedPipShaderProgram(
      useHdr = useHdr,
      cornerRadius = cornerRadius.coerceIn(0f, 0.5f),
      borderWidth = borderWidth.coerceIn(0f, 0.5f),
    )
}
