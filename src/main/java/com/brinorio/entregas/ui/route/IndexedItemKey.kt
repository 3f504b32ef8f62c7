/*
 * Turns an index into a lazy-list key by calling key with the index and its item.
 */
package com.brinorio.entregas.ui.route

class IndexedItemKey<T>(
  private val key: Function2<Int, T, Any>,
  private val items: List<T>,
) : Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? = key(index, items[index])
}
