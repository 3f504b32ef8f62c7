/*
 * Adapts an item-based content-type function into an index-based one over items.
 */
package com.brinorio.entregas.ui.loading

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
