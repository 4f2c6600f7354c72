/*
 * Declares a class with no members, built from an ImageBitmap that it does not keep.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.ui.graphics.ImageBitmap

class ImageVector(value: ImageBitmap) {

}
