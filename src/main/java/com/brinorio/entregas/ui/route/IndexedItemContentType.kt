/*
 * Maps each list index to a null content type after reading that item.
 */
package com.brinorio.entregas.ui.route

class IndexedItemContentType<T>(
  private val items: List<T>,
) : Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}
