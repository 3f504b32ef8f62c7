/*
 * Wraps functionLabel as a String-to-CharSequence function object, passing each string straight
 * through.
 */
package com.brinorio.entregas.ui.loading

internal object FunctionLabelTransform : Function1<String, CharSequence> {

    override fun invoke(function: String): CharSequence {
        return functionLabel(function)
    }
}
