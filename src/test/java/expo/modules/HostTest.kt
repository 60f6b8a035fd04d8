/*
 * Loads the modules that expo-module.config.json names, under Robolectric, and calls their
 * functions as an app would. Every test goes through call, which builds each module's definition
 * with the application context and runs one function named "Module.function". Asynchronous
 * functions return a Promise, whose value or code shows how it was settled.
 */
package expo.modules

import android.content.Context
import android.os.SystemClock
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

// The example host, as an Expo app loads the modules that expo-module.config.json names, and the tests.
@RunWith(RobolectricTestRunner::class)
class HostTest {
  @Test
  fun start() {
    // Without a call system property the test does nothing. Otherwise it runs that function with
    // the arg property and prints "code: message" for a rejection, or else the value.
    val result = call(System.getProperty("call") ?: return, System.getProperty("arg"))
    println(if (result is Promise) result.code?.let { "$it: ${result.message}" } ?: result.value else result)
  }

  private fun call(call: String, arg: Any? = null, context: Context? = RuntimeEnvironment.getApplication()): Any? {
    val (module, function) = call.split(".")
    // Every name ending in Module in the config file is built with its no-argument constructor.
    // Because the sequence is lazy, this happens again on each call.
    val definitions = Regex("[\\w.]+Module").findAll(File("expo-module.config.json").readText()).map {
      val instance = Class.forName(it.value).getConstructor().newInstance() as Module
      instance.appContext.reactContext = context
      instance.definition()
    }
    // Throws unless exactly one module has that name, or if the module lacks the function. For
    // example, "GpstrixClock.bootId" picks module GpstrixClock and function bootId.
    return definitions.single { it.name == module }.functions.getValue(function)(arg)
  }

  private fun recognize(name: String) = call("GpstrixText.recognize", "file://" + File("src/test/resources/$name").absolutePath) as Promise

  @Test
  fun elapsedRealtimeMsMovesWithTheClock() {
    val before = call("GpstrixClock.elapsedRealtimeMs") as Double
    // Robolectric advances its clock by the time slept.
    SystemClock.sleep(1234)
    assertEquals(before + 1234, call("GpstrixClock.elapsedRealtimeMs"))
  }

  @Test
  fun bootIdIsTheKernelBootId() {
    val kernel = File("/proc/sys/kernel/random/boot_id").readText().trim().lowercase()
    // Two calls check that the id stays the same.
    repeat(2) { assertEquals(kernel, call("GpstrixClock.bootId")) }
  }

  @Test
  fun recognizeReadsEachLineWhereItStands() {
    // The 400x160 picture has "Hello world" at its upper left, "Second line" at its lower left.
    assertEquals(
      "{text=Hello world\nSecond line, blocks=[{text=Hello world, lines=[{text=Hello world, frame={top=28, left=23, height=22, " +
        "width=152}}]}, {text=Second line, lines=[{text=Second line, frame={top=108, left=22, height=22, width=160}}]}]}",
      recognize("two-lines.png").value.toString(),
    )
  }

  @Test
  fun recognizeRejectsByCause() {
    assertEquals("ERR_GPSTRIX_TEXT_UNREADABLE", recognize("robolectric.properties").code)
    assertEquals("ERR_GPSTRIX_TEXT_CONTEXT", (call("GpstrixText.recognize", "file:///photo.png", null) as Promise).code)
  }
}
