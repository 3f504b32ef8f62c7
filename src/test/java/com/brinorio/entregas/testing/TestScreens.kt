package com.brinorio.entregas.testing

import android.content.Context
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.core.app.ActivityOptionsCompat
import com.brinorio.entregas.ui.theme.BrinorioTheme

/** Small bytes with JPEG's start and end markers: what the camera app leaves in the file. */
val JPEG = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte(), 1, 2, 3, 4, 0xFF.toByte(), 0xD9.toByte())

/**
 * Plays the camera app for the screens' TakePicture launchers: writes a small JPEG into the Uri the
 * screen hands over (through the app's FileProvider) and reports success. Any other contract is refused.
 * While [holding], a shot waits for [finish], as while the camera app is still open.
 */
class TestCamera(private val context: Context) : ActivityResultRegistryOwner {
    var holding = false
    private var held: (() -> Unit)? = null
    fun finish() { held?.invoke(); held = null }

    override val activityResultRegistry = object : ActivityResultRegistry() {
        override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
            if (input is Uri) {
                val shot: () -> Unit = {
                    context.contentResolver.openOutputStream(input)!!.use { it.write(JPEG) }
                    dispatchResult(requestCode, true)
                }
                if (holding) held = shot else shot()
            } else {
                dispatchResult(requestCode, false)
            }
        }
    }
}

/** Replaces the activity's content with one screen, in the app's theme, with the test camera. */
fun ComponentActivity.show(camera: TestCamera = TestCamera(this), content: @Composable () -> Unit) {
    setContent { BrinorioTheme { CompositionLocalProvider(LocalActivityResultRegistryOwner provides camera, content = content) } }
}

/** Holds what a screen saves: [recreate] builds the screen again from it, as a recreated activity does. */
class SavedState {
    private var shown by mutableStateOf(true)
    private var saved: Map<String, List<Any?>> = emptyMap()
    private lateinit var registry: SaveableStateRegistry

    @Composable
    fun Keep(content: @Composable () -> Unit) {
        if (shown) {
            val parent = LocalSaveableStateRegistry.current
            registry = remember { SaveableStateRegistry(saved) { parent?.canBeSaved(it) != false } }
            CompositionLocalProvider(LocalSaveableStateRegistry provides registry, content = content)
        }
    }

    fun recreate(rule: ComposeTestRule) {
        saved = registry.performSave()
        shown = false
        rule.waitForIdle()
        shown = true
        rule.waitForIdle()
    }
}

fun SemanticsNodeInteractionsProvider.has(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

/**
 * Waits in real time, letting the main looper run (network answers come back through it), until the
 * condition holds.
 */
fun ComposeTestRule.await(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        waitForIdle()
        if (condition()) return
        if (System.currentTimeMillis() > end) {
            val screen = runCatching { onAllNodes(androidx.compose.ui.test.isRoot()).printToString(Int.MAX_VALUE) }.getOrDefault("")
            throw AssertionError("condition not met in $timeoutMs ms; on screen:\n$screen")
        }
        Thread.sleep(20)
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
    await(timeoutMs) { has(text, substring) }

/** A view model of the app's own wiring (Hilt's factory on MainActivity), new for each call; args fill its SavedStateHandle. */
inline fun <reified VM : androidx.lifecycle.ViewModel> ComponentActivity.newViewModel(args: android.os.Bundle? = null): VM {
    val extras = androidx.lifecycle.viewmodel.MutableCreationExtras(defaultViewModelCreationExtras)
    if (args != null) extras[androidx.lifecycle.DEFAULT_ARGS_KEY] = args
    // A key of its own: SavedStateHandles are kept per key on the activity.
    return androidx.lifecycle.ViewModelProvider(androidx.lifecycle.ViewModelStore(), defaultViewModelProviderFactory, extras)
        .get(java.util.UUID.randomUUID().toString(), VM::class.java)
}

/** A photo as the camera leaves it in the app's cache. */
fun Context.photoFile(name: String = "shot"): java.io.File =
    java.io.File.createTempFile(name, ".jpg", cacheDir).apply { writeBytes(JPEG) }

/** Clicks the clickable node showing this text (a title may repeat a button's word). */
fun SemanticsNodeInteractionsProvider.tap(text: String) =
    onNode(androidx.compose.ui.test.hasText(text) and androidx.compose.ui.test.hasClickAction()).performClick()
