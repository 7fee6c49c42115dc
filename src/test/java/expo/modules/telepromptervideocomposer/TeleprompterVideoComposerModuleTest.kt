/*
 * Runs the module under Robolectric against shadowed metadata: the primary reports 1920x1080
 * rotated 90, 10000 ms with audio, and the secondary only 8000 ms. Two tests drive composeAsync
 * through the Module's callAsync and read the settled Promise. The third calls
 * buildCompositionRequest directly with metadata read the same way.
 */
package expo.modules.telepromptervideocomposer

import android.media.MediaMetadataRetriever.*
import android.net.Uri
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.records.toRecord
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource.toDataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TeleprompterVideoComposerModuleTest {
  private val context = RuntimeEnvironment.getApplication()
  private val primary = "content://videos/primary"
  private val secondary = "content://videos/secondary"

  /**
   * Metadata is keyed by data source, so only these URIs read successfully. The secondary is given
   * just a duration, which the last test reads as having no audio.
   */
  init {
    val metadata = mapOf(METADATA_KEY_VIDEO_WIDTH to "1920", METADATA_KEY_VIDEO_HEIGHT to "1080", METADATA_KEY_VIDEO_ROTATION to "90",
      METADATA_KEY_DURATION to "10000", METADATA_KEY_HAS_AUDIO to "yes")
    metadata.forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(toDataSource(context, Uri.parse(primary)), key, value) }
    ShadowMediaMetadataRetriever.addMetadata(toDataSource(context, Uri.parse(secondary)), METADATA_KEY_DURATION, "8000")
  }

  /**
   * Leaves pipBorderWidth out, so the record keeps its default; the offset defaults to 1500 ms.
   */
  private fun options(primaryUri: String, offsetMs: Double = 1500.0) =
    mapOf("primaryUri" to primaryUri, "secondaryUri" to secondary, "secondaryStartOffsetMs" to offsetMs,
      "pipRect" to mapOf("x" to 0.1, "y" to 0.15, "width" to 0.3, "height" to 0.2), "pipCornerRadius" to 0.1)

  private fun compose(primaryUri: String) =
    TeleprompterVideoComposerModule().apply { appContext = AppContext(context) }.callAsync("composeAsync", options(primaryUri))

  @Test
  fun composeAsyncResolvesWithTheOutputFileUri() {
    val promise = compose(primary)
    println("promise received: ${promise.value ?: promise.error}")
    val output = File(Uri.parse(promise.value as String).path!!)
    assertEquals(listOf(context.cacheDir, true), listOf(output.parentFile, output.name.endsWith(".mp4")))
  }

  @Test
  fun composeAsyncRejectsAMissingUriOrAnUnreadableVideo() {
    assertEquals("ERR_MISSING_URI: primaryUri and secondaryUri are required", compose("").error)
    // Registering an exception for x makes its metadata read throw, which surfaces as
    // ERR_READ_VIDEO.
    ShadowMediaMetadataRetriever.addException(toDataSource(context, Uri.parse("x")), IllegalArgumentException("unreadable"))
    assertEquals("ERR_READ_VIDEO: unreadable", compose("x").error)
  }

  @Test
  fun requestTrimsByTheOffsetSignAndPlacesThePipOnTheOrientedPrimary() {
    fun request(offsetMs: Double) =
      buildCompositionRequest(options(primary, offsetMs).toRecord(TeleprompterVideoComposerOptions::class.java),
        readVideoMetadata(context, Uri.parse(primary)), readVideoMetadata(context, Uri.parse(secondary)), File("out.mp4"))
    assertEquals(listOf(3000L, 0L, 7000L), with(request(3000.0)) { listOf(primaryTrimMs, secondaryTrimMs, durationMs) })
    with(request(-1000.0)) {
      // A negative offset trims the secondary: min(10000 - 0, 8000 - 1000) = 7000.
      assertEquals(listOf(0L, 1000L, 7000L, false), listOf(primaryTrimMs, secondaryTrimMs, durationMs, secondaryHasAudio))
      // Rotation 90 gives the primary as 1080 by 1920, so the PiP is 0.3 × 1080 = 324 by 0.2 ×
      // 1920 = 384, centered at 0.1 + 0.15 and 0.15 + 0.1.
      assertEquals(listOf(1080, 1920, 324, 384, 0.25f, 0.25f), listOf(renderWidth, renderHeight, pipWidth, pipHeight, pipCenterX, pipCenterY))
    }
  }
}
