/*
 * Stand-in for Media3 Transformer (no registry reached here serves it; it is a video renderer and
 * encoder, which is not rebuilt). It renders and encodes nothing: start asks the composition's
 * compositor settings for the output size and each input's overlay settings, prints one line a
 * sequence with what it was handed, and reports to the listeners.
 */
package androidx.media3.transformer

import android.content.Context
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.VideoCompositorSettings
import androidx.media3.common.audio.AudioProcessor
import java.io.File

class Effects(val audioProcessors: List<AudioProcessor>, val videoEffects: List<Effect>)

class EditedMediaItem private constructor(val mediaItem: MediaItem, val removeAudio: Boolean, val effects: Effects) {
  class Builder(private val mediaItem: MediaItem) {
    private var removeAudio = false
    private var effects = Effects(listOf(), listOf())

    fun setRemoveAudio(removeAudio: Boolean) = apply { this.removeAudio = removeAudio }

    fun setEffects(effects: Effects) = apply { this.effects = effects }

    fun build() = EditedMediaItem(mediaItem, removeAudio, effects)
  }
}

class EditedMediaItemSequence(vararg editedMediaItems: EditedMediaItem) {
  val editedMediaItems = editedMediaItems.toList()
}

class Composition private constructor(
  val sequences: List<EditedMediaItemSequence>,
  val videoCompositorSettings: VideoCompositorSettings,
) {
  class Builder(vararg sequences: EditedMediaItemSequence) {
    private val sequences = sequences.toList()
    private var videoCompositorSettings = VideoCompositorSettings.DEFAULT

    fun setVideoCompositorSettings(settings: VideoCompositorSettings) = apply { videoCompositorSettings = settings }

    fun build() = Composition(sequences, videoCompositorSettings)
  }
}

class ExportResult

class ExportException(message: String) : Exception(message)

class Transformer private constructor(private val listeners: List<Listener>) {
  interface Listener {
    fun onCompleted(composition: Composition, exportResult: ExportResult) {}

    fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {}
  }

  class Builder(context: Context) {
    private val listeners = mutableListOf<Listener>()

    fun addListener(listener: Listener) = apply { listeners += listener }

    fun build() = Transformer(listeners)
  }

  fun start(composition: Composition, path: String) {
    val settings = composition.videoCompositorSettings
    val outputSize = settings.getOutputSize(mutableListOf())
    composition.sequences.forEachIndexed { inputId, sequence ->
      for (item in sequence.editedMediaItems) {
        val clip = item.mediaItem.clippingConfiguration
        println(
          "input $inputId: ${item.mediaItem.localConfiguration?.uri} clip ${clip.startPositionMs}-${clip.endPositionMs} ms" +
            ", audio removed ${item.removeAudio}, effects ${item.effects.videoEffects}, output $outputSize" +
            ", anchor ${settings.getOverlaySettings(inputId, 0).backgroundFrameAnchor}",
        )
      }
    }
    val result = ExportResult()
    if (File(path).canWrite()) {
      listeners.forEach { it.onCompleted(composition, result) }
    } else {
      listeners.forEach { it.onError(composition, result, ExportException("Cannot write $path")) }
    }
  }
}
