/*
 * Two AlertDialogs collect a password for an item: one to encrypt it with an optional hint, and
 * one to decrypt it, which shows the stored hint and any error message the caller passes in. Each
 * dialog keeps its typed text in local remembered state and hands it to onConfirm only when the
 * confirm button is pressed; dismissing sends nothing back. Both use the private PasswordField, so
 * masking and single-line input stay the same in each.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.PasswordVisualTransformation

import com.galvavia.listsandnotes.data.model.DListItem

/** Asks for the password and an optional hint before an item is encrypted. */
@Composable
internal fun EncryptItemDialog(
    item: DListItem,
    onConfirm: (password: String, hint: String) -> Unit,
    onDismiss: () -> Unit
) {
    // These are remembered without a key, so the typed text survives recomposition but is not
    // reset if the dialog stays composed while a different item is passed in.
    var password by remember { mutableStateOf("") }
    var hint by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Encrypt \"${item.name}\"") },
        text = {
            Column {
                PasswordField(password) { password = it }
                OutlinedTextField(
                    value = hint,
                    onValueChange = { hint = it },
                    label = { Text("Hint (optional)") },
                    singleLine = true
                )
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(password, hint) }) { Text("Encrypt") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

/** Asks for the password of an encrypted item; a failed attempt's message stays shown. */
@Composable
internal fun DecryptItemDialog(
    item: DListItem,
    error: String?,
    onConfirm: (password: String) -> Unit,
    onDismiss: () -> Unit
) {
    // The password is handed to onConfirm exactly as typed, even when it is empty; this dialog
    // does no checking of its own.
    var password by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Decrypt \"${item.name}\"") },
        text = {
            Column {
                // The hint line appears only when the item has one; a null encryptionHint adds
                // nothing to the column.
                item.encryptionHint?.let { Text("Hint: $it") }
                PasswordField(password) { password = it }
                // The caller owns error, so the message disappears only when the caller passes
                // null again.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(password) }) { Text("Decrypt") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

/**
 * Masks the characters on screen only; the value passed to onChange and to the dialogs is the
 * plain text.
 */
@Composable
private fun PasswordField(password: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = password,
        onValueChange = onChange,
        label = { Text("Password") },
        visualTransformation = PasswordVisualTransformation(),
        singleLine = true
    )
}
