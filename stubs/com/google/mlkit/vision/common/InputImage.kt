// Stand-in for ML Kit's InputImage: a picture's bytes, read through the content resolver.
package com.google.mlkit.vision.common

import android.content.Context
import android.net.Uri
import javax.imageio.ImageIO

class InputImage(val bytes: ByteArray) {
  companion object {
    fun fromFilePath(context: Context, uri: Uri): InputImage {
      val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
      checkNotNull(ImageIO.read(bytes.inputStream())) { "Not a picture: $uri" }
      return InputImage(bytes)
    }
  }
}
