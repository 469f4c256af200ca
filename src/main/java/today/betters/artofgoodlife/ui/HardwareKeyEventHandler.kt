package today.betters.artofgoodlife.ui

import android.view.KeyEvent
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

// Forwards Compose key events to the handler as the underlying platform event.
internal class HardwareKeyEventHandler(
    private val handleHardwareKeyEvent: (KeyEvent) -> Boolean,
) : (ComposeKeyEvent) -> Boolean {
  /**
   * The handler's Boolean is returned unchanged. In Compose key handling, true marks the event
   * consumed.
   */
  override operator fun invoke(it: ComposeKeyEvent): Boolean =
      handleHardwareKeyEvent(it.nativeKeyEvent)
}
