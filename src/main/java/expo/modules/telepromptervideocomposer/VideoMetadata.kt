/*
 * Holds a video's oriented size, duration in milliseconds and audio presence.
 */
package expo.modules.telepromptervideocomposer

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri

internal data class VideoMetadata(
  val orientedWidth: Int,
  val orientedHeight: Int,
  val durationMs: Long,
  val hasAudio: Boolean,
)

/** Reads a video's metadata; width and height are swapped when it is rotated by 90 or 270 degrees. */
internal fun readVideoMetadata(context: Context, uri: Uri): VideoMetadata {
  val retriever = MediaMetadataRetriever()
  try {
    retriever.setDataSource(context, uri)
    fun value(key: Int) = retriever.extractMetadata(key)?.toLongOrNull() ?: 0L
    val width = value(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
    val height = value(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
    val rotated = value(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) % 180 == 90L
    return VideoMetadata(
      orientedWidth = if (rotated) height else width,
      orientedHeight = if (rotated) width else height,
      durationMs = value(MediaMetadataRetriever.METADATA_KEY_DURATION),
      hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes",
    )
  } finally {
    retriever.release()
  }
}
