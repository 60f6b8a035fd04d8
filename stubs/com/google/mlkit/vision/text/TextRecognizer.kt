// Stand-in for ML Kit's text recognition: Debian's tesseract reads the picture into the Text.
package com.google.mlkit.vision.text

import android.graphics.Rect
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

object TextRecognition {
  fun getClient(options: TextRecognizerOptions) = TextRecognizer()
}

class TextRecognizer {
  /**
   * Recognition runs synchronously here, whereas ML Kit's process returns at once and completes
   * its Task later.
   */
  fun process(image: InputImage) = Task(runCatching { recognize(image) })

  private fun recognize(image: InputImage): Text {
    val tesseract = ProcessBuilder("tesseract", "stdin", "stdout", "tsv").start()
    tesseract.outputStream.use { it.write(image.bytes) }
    val rows = tesseract.inputStream.bufferedReader().readLines().drop(1).map { it.split("\t") }
    check(tesseract.waitFor() == 0) { "tesseract failed" }
    // Columns: level page block par line word left top width height conf text; levels 2, 4, 5 are a block, line, word.
    val blocks = mutableListOf<MutableList<Text.Line>>()
    for (row in rows) {
      val (left, top, width, height) = row.subList(6, 10).map(String::toInt)
      when (row[0]) {
        "2" -> blocks.add(mutableListOf())
        "4" -> blocks.last().add(Text.Line("", Rect(left, top, left + width, top + height)))
        "5" -> blocks.last().last().apply { text = "$text ${row[11]}".trim() }
      }
    }
    return Text(blocks.map { Text.TextBlock(it) })
  }
}

class Task<T>(private val result: Result<T>) {
  fun addOnSuccessListener(listener: (T) -> Unit) = apply { result.onSuccess(listener) }

  fun addOnFailureListener(listener: (Exception) -> Unit) = apply { result.onFailure { listener(it as Exception) } }
}

class Text(val textBlocks: List<TextBlock>) {
  val text = textBlocks.joinToString("\n") { it.text }

  class TextBlock(val lines: List<Line>) {
    val text = lines.joinToString("\n") { it.text }
  }

  /**
   * Line holds only text and a box, whereas ML Kit's Line also has elements and corner points.
   */
  class Line(var text: String, val boundingBox: Rect?)
}
