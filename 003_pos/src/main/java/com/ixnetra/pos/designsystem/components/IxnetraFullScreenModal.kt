/*
 * Shows a full-screen surface with a close-style header above caller content, and dismisses
 * through one callback. The surface takes keyboard focus once, when it first enters composition,
 * so its preview key handler can catch Escape. The header's close button and the Escape key both
 * call onDismiss. Content sits in a padded box below the header.
 */
package com.ixnetra.pos.designsystem.components

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Fullscreen content surface with the app's header row.
 *
 * Layout from the top edge: the header (close button + title + optional primary action), then [content].
 * Pressing Escape calls [onDismiss].
 *
 * @param primaryActionText/onPrimaryAction/primaryActionEnabled Optional call to action in the header trailing slot.
 */
@Composable
fun IxnetraFullScreenModal(
  title: String,
  onDismiss: () -> Unit,
  modifier: Modifier = Modifier,
  primaryActionText: String? = null,
  onPrimaryAction: (() -> Unit)? = null,
  primaryActionEnabled: Boolean = true,
  content: @Composable () -> Unit,
) {
  val focusRequester = remember { FocusRequester() }
  // Keyed on onDismiss, so a new callback rebuilds the handler. Only key-down is matched, so one
  // Escape press calls onDismiss once, not again on key-up. Returning true consumes the event;
  // other keys return false and pass on.
  val keyHandler: (KeyEvent) -> Boolean = remember(onDismiss) {
    { event ->
      if (event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
        onDismiss()
        true
      } else {
        false
      }
    }
  }
  // The preview handler runs before focused descendants see the event, so Escape still works while
  // a child such as a text field has focus.
  Surface(
    modifier = modifier
      .fillMaxSize()
      .focusRequester(focusRequester)
      .focusable()
      .onPreviewKeyEvent(keyHandler),
    color = MaterialTheme.colorScheme.surface,
  ) {
    Column(
      modifier = Modifier.fillMaxSize(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // onBack is onDismiss, so the close button and Escape share one dismiss path.
      IxnetraFullscreenHeader(
        title = title,
        onBack = onDismiss,
        headerNavKind = FullscreenHeaderNav.CLOSE,
        primaryActionText = primaryActionText,
        onPrimaryAction = onPrimaryAction,
        primaryActionEnabled = primaryActionEnabled,
        showHeaderEndShift = true,
      )
      Box(
        modifier = Modifier
          .fillMaxSize()
          .padding(horizontal = IxnetraTheme.spacing.md, vertical = IxnetraTheme.spacing.sm),
        contentAlignment = Alignment.TopStart,
      ) {
        content()
      }
    }
  }

  // Keyed on Unit, this runs once per entry into composition. Without this focus request the
  // surface holds no focus, so Escape would not reach the handler.
  LaunchedEffect(Unit) {
    focusRequester.requestFocus()
  }
}
