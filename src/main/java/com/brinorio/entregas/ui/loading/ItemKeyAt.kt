package com.brinorio.entregas.ui.loading

/**
 * Equivalente Kotlin de um lambda que captura `items` e a função `key`.
 */
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException before key runs.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
