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

/**
 * Each composable is held in a val of this object so every use gets the same lambda instance, and
 * since none captures state, callers can skip recomposing them.
 */
object ComposableSingletonsAllItemsScreen {
    internal val `lambda$-413133972`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = "More"
        )
    }

    /**
     * A null contentDescription makes the icon decorative, so accessibility services skip it; the
     * neighbouring text has to carry the meaning.
     */
    internal val `lambda$-1701391208`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.PushPin,
            contentDescription = null
        )
    }

    internal val `lambda$-508023440`: @Composable () -> Unit = {
        Text(
            text = "Encrypt"
        )
    }

    internal val `lambda$-575115981`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null
        )
    }

    internal val `lambda$-686153287`: @Composable () -> Unit = {
        Text(
            text = "Decrypt"
        )
    }

    internal val `lambda$-1499630020`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.LockOpen,
            contentDescription = null
        )
    }

    internal val `lambda$-664169140`: @Composable () -> Unit = {
        Text(
            text = "Delete"
        )
    }

    internal val `lambda$-1877260273`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null
        )
    }

    internal val `lambda$1744020306`: @Composable () -> Unit = {
        Text(
            text = "List Name"
        )
    }

    internal val `lambda$1436535350`: @Composable () -> Unit = {
        Text(
            text = "List Content"
        )
    }

    internal val `lambda$-220572907`: @Composable () -> Unit = {
        Text(
            text = "Add item..."
        )
    }

    /**
     * Same icon as the untinted Add below, but this one is tinted with the primary color and
     * cannot be swapped in where the theme's default content color is expected.
     */
    internal val `lambda$-1391004358`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Add Item",
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * At 18.dp this is smaller than the default 24.dp icon, and the error tint marks the action as
     * removal rather than addition.
     */
    internal val `lambda$-1550837479`: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(18.dp),
            imageVector = Icons.Default.Close,
            contentDescription = "Remove Item",
            tint = MaterialTheme.colorScheme.error
        )
    }

    /**
     * RowScope receiver lets this be passed straight to a Button-style content slot, which lays
     * its content out in a Row.
     */
    internal val `lambda$1210190632`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Create List"
        )
    }

    internal val `lambda$-313390978`: @Composable () -> Unit = {
        Text(
            text = "Title"
        )
    }

    internal val `lambda$1201478581`: @Composable () -> Unit = {
        Text(
            text = "Content"
        )
    }

    internal val `lambda$-847220652`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Create Note"
        )
    }

    internal val `lambda$-1021304259`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel"
        )
    }

    internal val `lambda$786879057`: @Composable () -> Unit = {
        Text(
            text = "Search lists and notes..."
        )
    }

    internal val `lambda$1500076976`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    internal val `lambda$-145783754`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Clear"
        )
    }

    internal val `lambda$-1349562631`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Add Item"
        )
    }

    // Note creation form with no-op callbacks
    internal val `lambda$-108380221`: @Composable () -> Unit = {
        NoteCreationForm(
            { _: String, _: String, _: Int, _: Int, _: String -> },
            {})
    }

    /**
     * Surface supplies the theme background and content color, so the form's text stays readable
     * when shown outside a screen scaffold.
     */
    internal val `lambda$1300629800`: @Composable () -> Unit = {
        Surface(
            content = `lambda$-108380221`
        )
    }

    // List creation form with no-op callbacks
    internal val `lambda$-1270974313`: @Composable () -> Unit = {
        ListCreationForm(
            { _: String, _: String, _: Int, _: Int, _: String -> },
            {})
    }

    /**
     * Same wrapping as the note form, so both forms render against the same background.
     */
    internal val `lambda$138035708`: @Composable () -> Unit = {
        Surface(
            content = `lambda$-1270974313`
        )
    }
}
