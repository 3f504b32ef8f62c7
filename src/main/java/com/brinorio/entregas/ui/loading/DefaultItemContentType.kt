/*
 * Content-type function that ignores the item and always returns null.
 */
package com.brinorio.entregas.ui.loading

val DefaultItemContentType: (Any?) -> Any? = { _ -> null }
