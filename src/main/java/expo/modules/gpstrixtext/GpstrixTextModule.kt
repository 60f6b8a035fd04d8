package expo.modules.gpstrixtext

import android.net.Uri

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Document OCR through the on-device Google ML Kit text recogniser. The app never names the
 * library, only the recognised text and its layout blocks.
 *
 * One function, one promise: a rejection carrying the recogniser's own message lets a caller
 * tell a failed recognition from an image that could not be read.
 */
class GpstrixTextModule : Module() {
  // The Latin-script recogniser, created on first use.
  private val recognizer: TextRecognizer by lazy {
    TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
  }

  override fun definition() = ModuleDefinition {
    Name("GpstrixText")

    AsyncFunction("recognize") { uri: String, promise: Promise ->
      val context = appContext.reactContext
      if (context == null) {
        promise.reject("ERR_GPSTRIX_TEXT_CONTEXT", "No Android context to read the photo", null)
        // Return so the promise is never settled a second time.
        return@AsyncFunction
      }

      try {
        // A file that cannot be opened or decoded throws here, before recognition starts, and is
        // rejected as unreadable below; recognition errors arrive later through the failure
        // listener.
        val image = InputImage.fromFilePath(context, Uri.parse(uri))
        recognizer
          .process(image)
          .addOnSuccessListener { promise.resolve(it.toMap()) }
          .addOnFailureListener {
            // The message may be null; the exception itself still travels with the rejection.
            promise.reject("ERR_GPSTRIX_TEXT_FAILED", it.message, it)
          }
      } catch (e: Exception) {
        promise.reject("ERR_GPSTRIX_TEXT_UNREADABLE", e.message, e)
      }
    }
  }

  // The recognised text as plain data for the bridge: blocks of lines, each line with its
  // bounding frame when the recogniser reports one.
  private fun Text.toMap(): Map<String, Any?> = mapOf(
    "text" to text,
    "blocks" to textBlocks.map { block ->
      mapOf(
        "text" to block.text,
        "lines" to block.lines.map { line ->
          mutableMapOf<String, Any?>("text" to line.text).apply {
            // Lines without a bounding box get no frame key at all, not a null one.
            line.boundingBox?.let { box ->
              this["frame"] = mapOf(
                "top" to box.top,
                "left" to box.left,
                "height" to box.height(),
                "width" to box.width(),
              )
            }
          }
        },
      )
    },
  )
}
