/*
 * Holds a video's oriented size, duration in milliseconds and audio presence.
 */
package expo.modules.telepromptervideocomposer

private data class VideoMetadata(
  val orientedWidth: Int,
  val orientedHeight: Int,
  val durationMs: Long,
  val hasAudio: Boolean,
)
