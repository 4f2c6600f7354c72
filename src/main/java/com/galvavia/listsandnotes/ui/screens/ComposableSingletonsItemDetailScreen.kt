/*
 * Holds the fixed composable pieces of the item detail screen as lambdas in one object, so each
 * lambda instance is created once when the object initializes and is shared by every caller.
 * Labels and icons are plain composables, while the save content takes a RowScope receiver. The
 * preview lambdas call ItemDetailScreen with fixed sample arguments across two choices: note or
 * list through itemType, and canScroll false or true. Each preview has a Surface-wrapped twin that
 * reads its target property only when invoked, so declaration order inside the object does not
 * matter.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsItemDetailScreen {
  /**
   * The label text is fixed and says new list whatever item type is shown, since the lambda takes
   * no parameters.
   */
  internal val nameLabel: @Composable () -> Unit = {
        Text("Name of new list")
    }

  internal val listContentLabel: @Composable () -> Unit = {
        Text("List Content")
    }

  internal val contentLabel: @Composable () -> Unit = {
        Text("Content")
    }

  /**
   * Back arrow at 64dp with a fixed black tint, so unlike removeItemIcon it does not follow the
   * theme colour scheme; the AutoMirrored variant flips in right-to-left layouts.
   */
  internal val backIcon: @Composable () -> Unit = {
        Icon(
          imageVector = Icons.AutoMirrored.Filled.ArrowBack,
          contentDescription = "Back",
          modifier = Modifier.size(64.dp),
          tint = Color.Black
        )

    }

  /**
   * Note preview with scrolling off: fixed id 1, no settings callback, dark theme and landscape
   * orientation; the body is joined with newline separators so it spans fifteen lines.
   */
  internal val notePreview: @Composable () -> Unit = {
        ItemDetailScreen(
            itemId=1, // Dummy ItemId
            itemType="note",
            onNavigateUp={},
            onNavigateToSettings = null,
            isDarkTheme = true,
            noteTitle="Preview: Sample Note", // Sample title for the note
            noteContent="Run 5K three times per week\n" +
                "Complete 100 pushups challenge\n" +
                "Attend yoga class twice weekly\n" +
                "Drink 8 glasses of water daily\n" +
                "Track meals and calories\n" +
                "Fruits (apples, bananas, oranges)\n" +
                "Milk (2 gallons)\n" +
                "Eggs (1 dozen)\n" +
                "Bread (whole wheat)\n" +
                "Chicken breast (2 lbs)\n" +
                "Rice (5 lb bag)\n" +
                "Olive oil\n" +
                "Coffee beans\n" +
                "[ ] C[ ] Get 8 hours of sleep\n" +
                "[ ] Take 10,000 steps daily", // Existing note content for preview
            isLoading=false,
            canScroll=false,
            orientation = "landscape",
        )
    }

  /**
   * Identical to notePreview except canScroll = true; the sample text is duplicated rather than
   * shared, so keep the two bodies in step when changing it.
   */
  internal val scrollableNotePreview: @Composable () -> Unit = {
        ItemDetailScreen(
            itemId=1, // Dummy ItemId
            itemType="note",
            onNavigateUp={},
            onNavigateToSettings = null,
            isDarkTheme = true,
            noteTitle="Preview: Sample Note", // Sample title for the note
            noteContent="Run 5K three times per week\n" +
                "Complete 100 pushups challenge\n" +
                "Attend yoga class twice weekly\n" +
                "Drink 8 glasses of water daily\n" +
                "Track meals and calories\n" +
                "Fruits (apples, bananas, oranges)\n" +
                "Milk (2 gallons)\n" +
                "Eggs (1 dozen)\n" +
                "Bread (whole wheat)\n" +
                "Chicken breast (2 lbs)\n" +
                "Rice (5 lb bag)\n" +
                "Olive oil\n" +
                "Coffee beans\n" +
                "[ ] C[ ] Get 8 hours of sleep\n" +
                "[ ] Take 10,000 steps daily", // Existing note content for preview
            isLoading=false,
            canScroll=true,
            orientation = "landscape",
        )
    }

  /**
   * Wraps notePreview in a Material Surface so it draws on the theme surface colour with the
   * matching content colour.
   */
  internal val notePreviewOnSurface: @Composable () -> Unit = {
        Surface {
            notePreview() }
    }

  internal val scrollableNotePreviewOnSurface: @Composable () -> Unit = {
        Surface { scrollableNotePreview() }
    }

  /**
   * Refers to scrollableListPreview, declared further down; this works because the property is
   * read only when the lambda runs, after the object has finished initializing, not while it is
   * being built.
   */
  internal val scrollableListPreviewOnSurface: @Composable () -> Unit = {
        Surface {
            scrollableListPreview() }
    }

  internal val listPreviewOnSurface: @Composable () -> Unit = {
        Surface {
          listPreview() }
    }

  /**
   * Small 18dp close icon tinted with the theme error colour, with a Remove Item content
   * description for screen readers.
   */
  internal val removeItemIcon: @Composable () -> Unit = {
        Icon(
          imageVector = Icons.Filled.Close,
          contentDescription = "Remove Item",
          modifier = Modifier.size(18.dp),
          tint = MaterialTheme.colorScheme.error
        )
    }

  /**
   * List preview: itemType is list and listItems supplies two entries that differ in their Boolean
   * second argument, false then true, so both values of that flag appear; the note body is passed
   * as well.
   */
  internal val listPreview: @Composable () -> Unit = {
        val listData = listOf(ListItemData("Buy milk", false), ListItemData("Walk the dog", true), )
        ItemDetailScreen(
            itemId=1, // Dummy ItemId
            itemType="list",
            onNavigateUp={},
            onNavigateToSettings = null,
            isDarkTheme = true,
            noteTitle="Preview: Sample List", // Sample title for the list
            noteContent = "Run 5K three times per week\n" +
                "Complete 100 pushups challenge\n" +
                "Attend yoga class twice weekly\n" +
                "Drink 8 glasses of water daily\n" +
                "Track meals and calories\n" +
                "Fruits (apples, bananas, oranges)\n" +
                "Milk (2 gallons)\n" +
                "Eggs (1 dozen)\n" +
                "Bread (whole wheat)\n" +
                "Chicken breast (2 lbs)\n" +
                "Rice (5 lb bag)\n" +
                "Olive oil\n" +
                "Coffee beans\n" +
                "[ ] C[ ] Get 8 hours of sleep\n" +
                "[ ] Take 10,000 steps daily",
            listItems=listData,
            isLoading = false,
            canScroll=false,
            orientation = "landscape",
        )
    }

  /**
   * Scrolling counterpart of listPreview, with canScroll = true and otherwise the same arguments;
   * listData is rebuilt each time the lambda runs.
   */
  internal val scrollableListPreview: @Composable () -> Unit = {
        val listData = listOf(ListItemData("Buy milk", false), ListItemData("Walk the dog", true), )

        ItemDetailScreen(
            itemId=1, // Dummy ItemId
            itemType="list",
            onNavigateUp={},
            onNavigateToSettings = null,
            isDarkTheme = true,
            noteTitle="Preview: Sample List", // Sample title for the list
            noteContent = "Run 5K three times per week\n" +
                "Complete 100 pushups challenge\n" +
                "Attend yoga class twice weekly\n" +
                "Drink 8 glasses of water daily\n" +
                "Track meals and calories\n" +
                "Fruits (apples, bananas, oranges)\n" +
                "Milk (2 gallons)\n" +
                "Eggs (1 dozen)\n" +
                "Bread (whole wheat)\n" +
                "Chicken breast (2 lbs)\n" +
                "Rice (5 lb bag)\n" +
                "Olive oil\n" +
                "Coffee beans\n" +
                "[ ] C[ ] Get 8 hours of sleep\n" +
                "[ ] Take 10,000 steps daily",
            listItems=listData,
            isLoading = false,
            canScroll=true,
            orientation = "landscape",
        )
    }

  /**
   * The RowScope receiver fits slots that expect row content, such as Material3 Button content;
   * the icon has a null contentDescription because the text after it names the action, and the 8dp
   * spacer separates the two.
   */
  internal val saveChangesContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector=Icons.Filled.Save,
            contentDescription=null
        )
        Spacer(modifier=Modifier.width(8.dp))
        Text("Save Changes")
    }
}
