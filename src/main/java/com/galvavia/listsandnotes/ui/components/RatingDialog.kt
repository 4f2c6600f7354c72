/*
 * Collects a star rating and a "Don't show again" choice in local state and hands them to the
 * caller through the three callbacks. The dialog does not hide itself, so the caller must stop
 * composing it after any callback that should close it.
 */
package com.galvavia.listsandnotes.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

/**
 * Asks for a rating of 1 to 5 stars. "Review" reports the stars (enabled once one is chosen),
 * "Later" and dismissing only close, and the checkbox reports each change of "Don't show again".
 */
@Composable
fun RatingDialog(
    onDismiss: () -> Unit,
    onRate: (Int) -> Unit,
    onDontShowAgain: (Boolean) -> Unit
) {
    // Zero means no star has been chosen yet, which keeps Review disabled. The value survives
    // recomposition but starts over at zero each time the dialog enters composition again.
    var stars by remember { mutableIntStateOf(0) }
    var dontShowAgain by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Enjoying Lists and Notes?") },
        text = {
            Column {
                Text("How many stars would you give the app?")
                Row {
                    (1..5).forEach { value ->
                        IconButton(onClick = { stars = value }) {
                            // Every star up to the chosen value is filled. With stars = 3, values
                            // 1–3 show Star and 4–5 show StarBorder, and at 0 all five are
                            // outlined.
                            Icon(
                                imageVector = if (value <= stars) Icons.Filled.Star else Icons.Filled.StarBorder,
                                contentDescription = "$value stars"
                            )
                        }
                    }
                }
                // The whole row is the toggle target, so a tap on the label flips the box too, and
                // Role.Checkbox gives accessibility services the right meaning.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.toggleable(value = dontShowAgain, role = Role.Checkbox) {
                        dontShowAgain = it
                        // Each flip is reported at once, so ticking and then unticking sends true
                        // and then false.
                        onDontShowAgain(it)
                    }
                ) {
                    // With a null onCheckedChange the checkbox handles no clicks itself, so only
                    // the row's toggleable changes the value.
                    Checkbox(checked = dontShowAgain, onCheckedChange = null)
                    Text("Don't show again")
                }
            }
        },
        confirmButton = { TextButton(onClick = { onRate(stars) }, enabled = stars > 0, content = reviewLambda) },
        dismissButton = { TextButton(onClick = onDismiss, content = laterLambda) }
    )
}
