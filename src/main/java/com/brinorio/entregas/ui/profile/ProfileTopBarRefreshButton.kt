package com.brinorio.entregas.ui.profile

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonColors
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import kotlin.Function3
import kotlin.Unit

/**
 * Top bar action content that shows an icon button whose click calls refresh on the held view
 * model.
 */
internal class ProfileTopBarRefreshButton(private val viewModel: ProfileViewModel) :
    Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(commandTopBar: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C77@3277L23,77@3256L286:ProfileScreen.kt#c1clvm")
        // Skips only when bit 0x01 of changed is clear, bit 0x10 is set and the composer allows
        // skipping; the previous output is then kept.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1205593300, changed, -1, "com.brinorio.entregas.ui.profile.ProfileScreen.<anonymous>.<anonymous> (ProfileScreen.kt:77)")
            }
            composer.startReplaceGroup(1290261278)
            sourceInformation(composer, "CC(remember):ProfileScreen.kt#9igjgp")
            // changedInstance compares by identity, so a different view model instance forces a
            // new click lambda.
            val invalid = composer.changedInstance(viewModel)
            val value = viewModel

            // Reuse the remembered click handler unless the view model changed
            val it = composer.rememberedValue()
            // Composer.Empty marks a never-written slot, so the first composition always builds
            // and stores the lambda.
            val onClick = if (!invalid && it !== Composer.Empty) {
                it
            } else {
                val refresh: () -> Unit = { value.refresh() }
                composer.updateRememberedValue(refresh)
                refresh
            }
            // Must pair with the startReplaceGroup above, or the composer's groups fall out of
            // balance.
            composer.endReplaceGroup()

            IconButton(
                onClick as kotlin.jvm.functions.Function0<Unit>,
                null as Modifier?,
                false,
                null as IconButtonColors?,
                null as MutableInteractionSource?,
                `ComposableSingletons$ProfileScreenKt`.`lambda-1`,
                composer,
                196608,
                30,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
