/*
 * Turns a key function taking index and item into one taking only the index. The index must lie
 * within items.
 */
package com.galvavia.listsandnotes.ui.screens

internal class IndexedItemKeyFunction(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
