package expo.modules.gpstrixclock

import android.os.SystemClock
import android.provider.Settings

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.io.File
import java.util.UUID

/**
 * Native clock readings: the monotonic elapsed-realtime clock and an identity for the
 * current boot.
 *
 * The boot identity is the kernel `boot_id` where available (one UUID per boot) or a UUID
 * derived from the boot counter as a fallback.
 */
class GpstrixClockModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("GpstrixClock")

    // Milliseconds since boot, counting deep sleep; the bridge takes Double, which stays exact up
    // to 2^53 ms.
    Function("elapsedRealtimeMs") { ->
      SystemClock.elapsedRealtime().toDouble()
    }

    Function("bootId") { ->
      kernelBootId() ?: bootCountId()
    }
  }

  /** The kernel's per-boot random identity: regenerated on every boot, never across one. */
  private fun kernelBootId(): String? = try {
    // Round-tripping through UUID lowercases the value and rejects malformed content, which then
    // falls through to null.
    UUID.fromString(File("/proc/sys/kernel/random/boot_id").readText().trim()).toString()
  } catch (_: Exception) {
    null
  }

  /**
   * Fallback where `/proc` is unreadable. The boot counter changes on every reboot, so a
   * name-based UUID of it still identifies the boot.
   */
  private fun bootCountId(): String? {
    val resolver = appContext.reactContext?.contentResolver ?: return null
    return try {
      // A missing setting reads as -1 and yields null.
      val bootCount = Settings.Global.getInt(resolver, Settings.Global.BOOT_COUNT, -1)
      if (bootCount < 0) null else UUID.nameUUIDFromBytes("gpstrix-boot-count:$bootCount".toByteArray()).toString()
    } catch (_: Exception) {
      null
    }
  }
}
