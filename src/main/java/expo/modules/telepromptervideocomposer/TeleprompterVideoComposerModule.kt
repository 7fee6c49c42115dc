// The Expo module JavaScript calls: composeAsync lays the secondary video as a rounded PiP over the primary.
package expo.modules.telepromptervideocomposer

import android.net.Uri
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Size
import androidx.media3.effect.Presentation
import androidx.media3.transformer.*
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Each composeAsync call reads both videos' metadata, builds a two-sequence Composition sized to
 * the primary, and exports it into a new cache file. Bad input rejects the promise early;
 * otherwise only the Transformer listener settles it.
 */
class TeleprompterVideoComposerModule : Module() {
  override fun definition() =
    ModuleDefinition {
      Name("TeleprompterVideoComposer")

      // Both URIs are checked before anything is read or created; an empty one rejects with
      // ERR_MISSING_URI and returns.
      AsyncFunction("composeAsync") { options: TeleprompterVideoComposerOptions, promise: Promise ->
        if (options.primaryUri.isEmpty() || options.secondaryUri.isEmpty()) {
          return@AsyncFunction promise.reject("ERR_MISSING_URI", "primaryUri and secondaryUri are required", null)
        }
        val context = appContext.reactContext!!
        val (primary, secondary) =
          try {
            // Both videos' metadata is read up front. A RuntimeException from either rejects with
            // ERR_READ_VIDEO before any output file exists.
            listOf(options.primaryUri, options.secondaryUri).map { readVideoMetadata(context, Uri.parse(it)) }
          } catch (exception: RuntimeException) {
            return@AsyncFunction promise.reject("ERR_READ_VIDEO", exception.message, exception)
          }
        val outputFile = File.createTempFile("teleprompter-", ".mp4", context.cacheDir)
        val composition =
          with(buildCompositionRequest(options, primary, secondary, outputFile)) {
            // Presentation scales the PiP to pipWidth by pipHeight, cropping instead of stretching
            // when the aspects differ. It comes before the rounded effect in the list, so that
            // effect gets frames already at PiP size.
            val pipScale = Presentation.createForWidthAndHeight(pipWidth, pipHeight, Presentation.LAYOUT_SCALE_TO_FIT_WITH_CROP)
            // The secondary is the first sequence and the primary the second. Both clips use the
            // same durationMs, so the two inputs end together.
            Composition.Builder(
              EditedMediaItemSequence(clippedItem(secondaryUri, secondaryTrimMs, durationMs, secondaryHasAudio, listOf(pipScale, RoundedPipEffect(pipCornerRadius, pipBorderWidth)))),
              EditedMediaItemSequence(clippedItem(primaryUri, primaryTrimMs, durationMs, primaryHasAudio)),
            ).setVideoCompositorSettings(PipVideoCompositorSettings(Size(renderWidth, renderHeight), pipCenterX, pipCenterY))
              .build()
          }
        val listener =
          object : Transformer.Listener {
            override fun onCompleted(composition: Composition, exportResult: ExportResult) = promise.resolve(Uri.fromFile(outputFile).toString())

            override fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) =
              promise.reject("ERR_EXPORT", exportException.message, exportException)
          }
        Transformer.Builder(context).addListener(listener).build().start(composition, outputFile.absolutePath)
      }
    }

  /**
   * Clips uri to startMs through startMs + durationMs; for example, 3000 and 7000 give 3000 to
   * 10000 ms. When hasAudio is false the audio is removed, and videoEffects become the item's
   * effects, with no audio processors.
   */
  private fun clippedItem(uri: Uri, startMs: Long, durationMs: Long, hasAudio: Boolean, videoEffects: List<Effect> = listOf()): EditedMediaItem {
    val clipping = MediaItem.ClippingConfiguration.Builder().setStartPositionMs(startMs).setEndPositionMs(startMs + durationMs)
    val mediaItem = MediaItem.Builder().setUri(uri).setClippingConfiguration(clipping.build()).build()
    return EditedMediaItem.Builder(mediaItem).setRemoveAudio(!hasAudio).setEffects(Effects(listOf(), videoEffects)).build()
  }
}

/** A positive offset trims the primary's start, a negative one the secondary's; pipRect places the PiP on the primary. */
internal fun buildCompositionRequest(
  options: TeleprompterVideoComposerOptions,
  primary: VideoMetadata,
  secondary: VideoMetadata,
  outputFile: File,
): TeleprompterVideoCompositionRequest {
  val offsetMs = options.secondaryStartOffsetMs.roundToLong()
  // Only one side is trimmed: an offset of 3000 trims the primary by 3000 and the secondary by 0,
  // while -1000 trims only the secondary, by 1000.
  val primaryTrimMs = offsetMs.coerceAtLeast(0)
  val secondaryTrimMs = (-offsetMs).coerceAtLeast(0)
  val rect = options.pipRect
  // Duration is the shorter remainder, e.g. min(10000 - 3000, 8000 - 0) = 7000. The output size is
  // the oriented primary. The PiP's pixel size scales the fractions by it (0.3 × 1080 = 324), and
  // its center stays fractional (0.1 + 0.3 / 2 = 0.25).
  return TeleprompterVideoCompositionRequest(
    Uri.parse(options.primaryUri), Uri.parse(options.secondaryUri), primaryTrimMs, secondaryTrimMs,
    min(primary.durationMs - primaryTrimMs, secondary.durationMs - secondaryTrimMs), primary.hasAudio, secondary.hasAudio,
    primary.orientedWidth, primary.orientedHeight,
    (rect.width * primary.orientedWidth).roundToInt(), (rect.height * primary.orientedHeight).roundToInt(),
    (rect.x + rect.width / 2).toFloat(), (rect.y + rect.height / 2).toFloat(),
    options.pipCornerRadius.toFloat(), options.pipBorderWidth.toFloat(), outputFile,
  )
}
