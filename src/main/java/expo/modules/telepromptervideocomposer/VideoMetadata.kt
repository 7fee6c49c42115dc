/*
 * Holds a video's oriented size, duration in milliseconds and audio presence.
 */
package expo.modules.telepromptervideocomposer

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaMetadataRetriever.*
import android.net.Uri

internal data class VideoMetadata(
  val orientedWidth: Int,
  val orientedHeight: Int,
  val durationMs: Long,
  val hasAudio: Boolean,
)

/** Reads a video's metadata; a rotation of 90 or 270 degrees swaps width and height. */
internal fun readVideoMetadata(context: Context, uri: Uri): VideoMetadata =
  MediaMetadataRetriever().use { retriever ->
    retriever.setDataSource(context, uri)
    fun value(key: Int) = retriever.extractMetadata(key)?.toLongOrNull() ?: 0L
    val width = value(METADATA_KEY_VIDEO_WIDTH).toInt()
    val height = value(METADATA_KEY_VIDEO_HEIGHT).toInt()
    val rotated = value(METADATA_KEY_VIDEO_ROTATION) % 180 == 90L
    val hasAudio = retriever.extractMetadata(METADATA_KEY_HAS_AUDIO) == "yes"
    VideoMetadata(if (rotated) height else width, if (rotated) width else height, value(METADATA_KEY_DURATION), hasAudio)
  }
