package com.brinorio.entregas.ui.loading

import androidx.compose.runtime.MutableState
import com.brinorio.entregas.data.model.LoadingOperator

internal class SelectOperatorAction(
    @JvmField internal val operator: LoadingOperator,
    @JvmField internal val selectedOperator: MutableState<LoadingOperator>
) : Function0<Unit> {

    // Marks this operator as the selected one in the add-operator sheet.
    override fun invoke() {
        // Writing through the shared MutableState lets every composable that reads it see this
        // operator.
        selectedOperator.value = operator
    }
}
