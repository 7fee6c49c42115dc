/*
 * Draws each input frame through a fragment shader that cuts it into a rounded rectangle with a
 * translucent white border, using rounded-box signed distances in a space where the shorter side
 * spans 1.0. The program and its fixed uniforms are set up at construction. configure sets the
 * aspect-dependent scale and the edge feather. drawFrame then binds the input texture and draws a
 * full-frame quad. release frees the base resources and then deletes the program.
 */
package expo.modules.telepromptervideocomposer

import android.opengl.GLES20
import androidx.media3.common.VideoFrameProcessingException
import androidx.media3.common.util.GlProgram
import androidx.media3.common.util.GlUtil
import androidx.media3.common.util.Size
import androidx.media3.effect.BaseGlShaderProgram
import kotlin.math.min

internal class RoundedPipShaderProgram(
  useHdr: Boolean,
  private val cornerRadius: Float,
  private val borderWidth: Float,
) : BaseGlShaderProgram(useHdr, 1) {
  /**
   * GL errors from building the program are rethrown as VideoFrameProcessingException, the
   * exception type this program's methods declare.
   */
  private val glProgram: GlProgram =
    try {
      GlProgram(VERTEX_SHADER, FRAGMENT_SHADER).apply {
        // The four-component positions cover the whole output, and drawFrame draws them as a
        // four-vertex strip.
        setBufferAttribute("aFramePosition", GlUtil.getNormalizedCoordinateBounds(), GlUtil.HOMOGENEOUS_COORDINATE_VECTOR_SIZE)
        setBufferAttribute("aTexCoords", GlUtil.getTextureCoordinateBounds(), 2)
        setFloatUniform("uCornerRadius", cornerRadius)
        setFloatUniform("uBorderWidth", borderWidth)
      }
    } catch (exception: GlUtil.GlException) {
      throw VideoFrameProcessingException(exception)
    }

  override fun configure(
    inputWidth: Int,
    inputHeight: Int,
  ): Size {
    // Scale so the shorter side spans 1.0, keeping radius and border proportional to it.
    val minSide = min(inputWidth, inputHeight).coerceAtLeast(1).toFloat()
    glProgram.setFloatsUniform(
      "uFrameScale",
      floatArrayOf(inputWidth / minSide, inputHeight / minSide),
    )
    // Feathers the edge by 1.5 pixels in scaled space; for example, 1080x1920 input gives
    // uFrameScale (1.0, 1.78) and a feather of about 0.0014.
    glProgram.setFloatUniform("uFeather", 1.5f / minSide)
    return Size(inputWidth, inputHeight)
  }

  @Throws(VideoFrameProcessingException::class)
  override fun drawFrame(
    inputTexId: Int,
    presentationTimeUs: Long,
  ) {
    try {
      glProgram.use()
      glProgram.setSamplerTexIdUniform("uTexSampler", inputTexId, 0)
      glProgram.bindAttributesAndUniforms()
      GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    } catch (exception: GlUtil.GlException) {
      throw VideoFrameProcessingException(exception, presentationTimeUs)
    }
  }

  @Throws(VideoFrameProcessingException::class)
  override fun release() {
    try {
      super.release()
    } finally {
      // Deleting inside finally frees the program even when the base release throws; a delete
      // failure is rethrown as VideoFrameProcessingException.
      try {
        glProgram.delete()
      } catch (exception: GlUtil.GlException) {
        throw VideoFrameProcessingException(exception)
      }
    }
  }

  private companion object {
    const val VERTEX_SHADER =
      """
      attribute vec4 aFramePosition;
      attribute vec2 aTexCoords;
      varying vec2 vTexSamplingCoord;

      void main() {
        gl_Position = aFramePosition;
        vTexSamplingCoord = aTexCoords;
      }
    """

    /**
     * outerAlpha fades pixels outside the rounded box. innerAlpha blends from the border color to
     * the source color inside a box shrunk by uBorderWidth, with its radius reduced by the same
     * amount and floored at 0. When the border width is 0, the two boxes match.
     */
    const val FRAGMENT_SHADER =
      """
      precision mediump float;
      uniform sampler2D uTexSampler;
      uniform vec2 uFrameScale;
      uniform float uCornerRadius;
      uniform float uBorderWidth;
      uniform float uFeather;
      varying vec2 vTexSamplingCoord;

      float roundedBoxDistance(vec2 point, vec2 halfSize, float radius) {
        vec2 distanceToEdge = abs(point) - (halfSize - vec2(radius));
        return length(max(distanceToEdge, 0.0))
          + min(max(distanceToEdge.x, distanceToEdge.y), 0.0)
          - radius;
      }

      void main() {
        vec4 sourceColor = texture2D(uTexSampler, vTexSamplingCoord);
        vec2 point = (vTexSamplingCoord - vec2(0.5)) * uFrameScale;
        vec2 outerHalfSize = uFrameScale * 0.5;
        float outerDistance = roundedBoxDistance(
          point,
          outerHalfSize,
          uCornerRadius
        );
        float outerAlpha = 1.0 - smoothstep(-uFeather, uFeather, outerDistance);

        vec2 innerHalfSize = max(
          outerHalfSize - vec2(uBorderWidth),
          vec2(0.0)
        );
        float innerDistance = roundedBoxDistance(
          point,
          innerHalfSize,
          max(uCornerRadius - uBorderWidth, 0.0)
        );
        float innerAlpha = 1.0 - smoothstep(-uFeather, uFeather, innerDistance);
        vec4 borderColor = vec4(1.0, 1.0, 1.0, 0.82);
        vec4 outputColor = mix(borderColor, sourceColor, innerAlpha);
        outputColor.a *= outerAlpha;
        gl_FragColor = outputColor;
      }
    """
  }
}
