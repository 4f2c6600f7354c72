/*
 * Holds two reusable RowScope composable lambdas, each drawing a single fixed text label.
 */
package com.galvavia.listsandnotes.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val laterLambda: @Composable RowScope.() -> Unit = {
    Text("Later")
}
internal val reviewLambda: @Composable RowScope.() -> Unit = {
    Text("Review")
}
