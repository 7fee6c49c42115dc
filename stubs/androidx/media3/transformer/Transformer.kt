// Stand-in for Media3 Transformer, an encoder not rebuilt: start prints what each input was handed.
package androidx.media3.transformer

import android.content.Context
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.VideoCompositorSettings
import androidx.media3.common.audio.AudioProcessor
import java.io.File

class Effects(val audioProcessors: List<AudioProcessor>, val videoEffects: List<Effect>)

class EditedMediaItem(val mediaItem: MediaItem, val removeAudio: Boolean, val effects: Effects) {
  class Builder(private val mediaItem: MediaItem) {
    private var removeAudio = false
    private var effects = Effects(listOf(), listOf())

    fun setRemoveAudio(removeAudio: Boolean) = apply { this.removeAudio = removeAudio }

    fun setEffects(effects: Effects) = apply { this.effects = effects }

    fun build() = EditedMediaItem(mediaItem, removeAudio, effects)
  }
}

class EditedMediaItemSequence(vararg val editedMediaItems: EditedMediaItem)

class Composition(val sequences: List<EditedMediaItemSequence>, val videoCompositorSettings: VideoCompositorSettings) {
  class Builder(private vararg val sequences: EditedMediaItemSequence) {
    private var settings = VideoCompositorSettings.DEFAULT

    fun setVideoCompositorSettings(settings: VideoCompositorSettings) = apply { this.settings = settings }

    fun build() = Composition(sequences.toList(), settings)
  }
}

class ExportResult

class ExportException(message: String) : Exception(message)

class Transformer(private val listeners: List<Listener>) {
  interface Listener {
    fun onCompleted(composition: Composition, exportResult: ExportResult)

    fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException)
  }

  class Builder(context: Context) {
    private val listeners = mutableListOf<Listener>()

    fun addListener(listener: Listener) = apply { listeners += listener }

    fun build() = Transformer(listeners)
  }

  /**
   * Handles no media and returns after calling each listener once: onCompleted if the path is
   * writable, onError with "Cannot write" otherwise. Media3's Transformer instead encodes the
   * composition to the path and reports to listeners when the export finishes.
   */
  fun start(composition: Composition, path: String) {
    val settings = composition.videoCompositorSettings
    composition.sequences.forEachIndexed { inputId, sequence ->
      for (item in sequence.editedMediaItems) {
        val clip = item.mediaItem.clippingConfiguration
        println(
          "input $inputId: ${item.mediaItem.localConfiguration?.uri} clip ${clip.startPositionMs}-${clip.endPositionMs}" +
            " ms, audio removed ${item.removeAudio}, effects ${item.effects.videoEffects}, output" +
            " ${settings.getOutputSize(mutableListOf())}, anchor ${settings.getOverlaySettings(inputId, 0).backgroundFrameAnchor}",
        )
      }
    }
    for (listener in listeners) {
      if (File(path).canWrite()) {
        listener.onCompleted(composition, ExportResult())
      } else {
        listener.onError(composition, ExportResult(), ExportException("Cannot write $path"))
      }
    }
  }
}
