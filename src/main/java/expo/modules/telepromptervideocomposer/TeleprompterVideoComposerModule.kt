/*
 * The Expo module JavaScript calls: composeAsync reads both videos' metadata, builds the request and runs Media3
 * Transformer with the secondary video as a rounded PiP (input 0) over the primary; it resolves with the output URI.
 */
package expo.modules.telepromptervideocomposer

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Size
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class TeleprompterVideoComposerModule : Module() {
  override fun definition() =
    ModuleDefinition {
      Name("TeleprompterVideoComposer")

      AsyncFunction("composeAsync") { options: TeleprompterVideoComposerOptions, promise: Promise ->
        if (options.primaryUri.isEmpty() || options.secondaryUri.isEmpty()) {
          return@AsyncFunction promise.reject("ERR_MISSING_URI", "primaryUri and secondaryUri are required", null)
        }
        val context = requireNotNull(appContext.reactContext)
        val (primary, secondary) =
          try {
            listOf(options.primaryUri, options.secondaryUri).map { readVideoMetadata(context, Uri.parse(it)) }
          } catch (exception: RuntimeException) {
            return@AsyncFunction promise.reject("ERR_READ_VIDEO", exception.message, exception)
          }
        val outputFile = File.createTempFile("teleprompter-", ".mp4", context.cacheDir)
        compose(context, buildCompositionRequest(options, primary, secondary, outputFile), promise)
      }
    }

  private fun compose(
    context: Context,
    request: TeleprompterVideoCompositionRequest,
    promise: Promise,
  ) {
    val pipEffects =
      listOf(
        Presentation.createForWidthAndHeight(request.pipWidth, request.pipHeight, Presentation.LAYOUT_SCALE_TO_FIT_WITH_CROP),
        RoundedPipEffect(request.pipCornerRadius, request.pipBorderWidth),
      )
    val secondary =
      EditedMediaItem.Builder(clippedMediaItem(request.secondaryUri, request.secondaryTrimMs, request.durationMs))
        .setRemoveAudio(!request.secondaryHasAudio)
        .setEffects(Effects(listOf(), pipEffects))
        .build()
    val primary =
      EditedMediaItem.Builder(clippedMediaItem(request.primaryUri, request.primaryTrimMs, request.durationMs))
        .setRemoveAudio(!request.primaryHasAudio)
        .build()
    val outputSize = Size(request.renderWidth, request.renderHeight)
    val composition =
      Composition.Builder(EditedMediaItemSequence(secondary), EditedMediaItemSequence(primary))
        .setVideoCompositorSettings(PipVideoCompositorSettings(outputSize, request.pipCenterX, request.pipCenterY))
        .build()
    val listener =
      object : Transformer.Listener {
        override fun onCompleted(composition: Composition, exportResult: ExportResult) =
          promise.resolve(Uri.fromFile(request.outputFile).toString())

        override fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) =
          promise.reject("ERR_EXPORT", exportException.message, exportException)
      }
    Transformer.Builder(context).addListener(listener).build().start(composition, request.outputFile.absolutePath)
  }

  private fun clippedMediaItem(uri: Uri, startMs: Long, durationMs: Long): MediaItem {
    val clipping = MediaItem.ClippingConfiguration.Builder().setStartPositionMs(startMs).setEndPositionMs(startMs + durationMs)
    return MediaItem.Builder().setUri(uri).setClippingConfiguration(clipping.build()).build()
  }
}

/**
 * A positive secondaryStartOffsetMs trims the primary's start, a negative one the secondary's; the duration is the
 * shorter remainder, and the PiP is sized and centred from pipRect on the primary's oriented size.
 */
internal fun buildCompositionRequest(
  options: TeleprompterVideoComposerOptions,
  primary: VideoMetadata,
  secondary: VideoMetadata,
  outputFile: File,
): TeleprompterVideoCompositionRequest {
  val offsetMs = options.secondaryStartOffsetMs.roundToLong()
  val primaryTrimMs = offsetMs.coerceAtLeast(0)
  val secondaryTrimMs = (-offsetMs).coerceAtLeast(0)
  val rect = options.pipRect
  return TeleprompterVideoCompositionRequest(
    Uri.parse(options.primaryUri), Uri.parse(options.secondaryUri), primaryTrimMs, secondaryTrimMs,
    durationMs = min(primary.durationMs - primaryTrimMs, secondary.durationMs - secondaryTrimMs),
    primaryHasAudio = primary.hasAudio,
    secondaryHasAudio = secondary.hasAudio,
    renderWidth = primary.orientedWidth,
    renderHeight = primary.orientedHeight,
    pipWidth = (rect.width * primary.orientedWidth).roundToInt(),
    pipHeight = (rect.height * primary.orientedHeight).roundToInt(),
    pipCenterX = (rect.x + rect.width / 2).toFloat(),
    pipCenterY = (rect.y + rect.height / 2).toFloat(),
    pipCornerRadius = options.pipCornerRadius.toFloat(),
    pipBorderWidth = options.pipBorderWidth.toFloat(),
    outputFile = outputFile,
  )
}
