package com.brinorio.entregas

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.brinorio.entregas.testing.AppRule
import com.brinorio.entregas.testing.await
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun freshInstallOpensOnDeviceSetup() {
        compose.await { compose.onAllNodesWithText("CONFIGURAR APARELHO").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("CONFIGURAR APARELHO").assertExists()
    }
}
