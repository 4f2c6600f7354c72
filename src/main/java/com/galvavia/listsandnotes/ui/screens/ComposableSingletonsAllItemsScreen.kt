/*
 * Holds fixed pieces of UI for the all-items screen, mostly icons and one-line text labels, each
 * as a composable lambda in a val of a single object. Because each is an object field, every use
 * receives the same lambda instance. Entries keep no state of their own; a few read colors from
 * MaterialTheme when composed. The last four entries build the note and list creation forms with
 * callbacks that ignore their arguments, and wrap each one in a Surface.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsAllItemsScreen {
    /**
     * Unlike the pin, lock and delete icons, this icon carries a content description, so
     * accessibility services can announce it when the icon stands alone as an overflow trigger.
     */
    internal val moreIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = "More"
        )
    }

    /**
     * A null content description marks the icon as decorative, leaving the label shown beside it
     * as the only announced text.
     */
    internal val pinIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.PushPin,
            contentDescription = null
        )
    }

    /**
     * Paired with lockIcon, as decryptText is with lockOpenIcon and deleteText with deleteIcon,
     * giving a text-plus-icon pair for each action.
     */
    internal val encryptText: @Composable () -> Unit = {
        Text(
            text = "Encrypt"
        )
    }

    internal val lockIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null
        )
    }

    internal val decryptText: @Composable () -> Unit = {
        Text(
            text = "Decrypt"
        )
    }

    internal val lockOpenIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.LockOpen,
            contentDescription = null
        )
    }

    internal val deleteText: @Composable () -> Unit = {
        Text(
            text = "Delete"
        )
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null
        )
    }

    internal val listNameLabel: @Composable () -> Unit = {
        Text(
            text = "List Name"
        )
    }

    internal val listContentLabel: @Composable () -> Unit = {
        Text(
            text = "List Content"
        )
    }

    internal val addItemPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Add item..."
        )
    }

    /**
     * Same Add icon and description as addItemIcon, but tinted with the theme's primary color,
     * which is read at composition so it follows theme changes.
     */
    internal val addItemTintedIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Add Item",
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * Drawn at 18dp with the theme's error color, smaller than the default icon size, so it can
     * sit inline beside each entry.
     */
    internal val removeItemIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(18.dp),
            imageVector = Icons.Default.Close,
            contentDescription = "Remove Item",
            tint = MaterialTheme.colorScheme.error
        )
    }

    /**
     * The RowScope receiver lets this lambda go straight into content slots typed as RowScope
     * lambdas, which a plain () -> Unit would not match.
     */
    internal val createListText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Create List"
        )
    }

    internal val titleLabel: @Composable () -> Unit = {
        Text(
            text = "Title"
        )
    }

    internal val contentLabel: @Composable () -> Unit = {
        Text(
            text = "Content"
        )
    }

    /**
     * Shares the RowScope receiver type with createListText and cancelText.
     */
    internal val createNoteText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Create Note"
        )
    }

    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel"
        )
    }

    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Search lists and notes..."
        )
    }

    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    internal val clearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Clear"
        )
    }

    internal val addItemIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Add Item"
        )
    }

    // Note creation form with no-op callbacks
    internal val noteCreationFormPreview: @Composable () -> Unit = {
        NoteCreationForm(
            { _: String, _: String, _: Int, _: Int, _: String -> },
            {})
    }

    /**
     * Passes the preview lambda itself as the Surface content, so the form draws with the
     * Surface's background and content color.
     */
    internal val noteCreationFormOnSurface: @Composable () -> Unit = {
        Surface(
            content = noteCreationFormPreview
        )
    }

    // List creation form with no-op callbacks
    internal val listCreationFormPreview: @Composable () -> Unit = {
        ListCreationForm(
            { _: String, _: String, _: Int, _: Int, _: String -> },
            {})
    }

    /**
     * Mirrors noteCreationFormOnSurface for the list form, wrapping listCreationFormPreview in a
     * Surface the same way.
     */
    internal val listCreationFormOnSurface: @Composable () -> Unit = {
        Surface(
            content = listCreationFormPreview
        )
    }
}
