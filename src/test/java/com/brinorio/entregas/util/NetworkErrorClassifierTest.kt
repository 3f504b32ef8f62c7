/*
 * Unit tests for NetworkErrorClassifier.classify, which turns an exception into a kind, a message
 * and whether the failed call may be queued to retry later. Socket, DNS and plain IO failures map
 * to network kinds and are queueable, while an SSL handshake failure is not. HTTP errors are built
 * through Retrofit with JSON bodies to check that 4xx responses are rejected, that 429 counts as
 * server-side and that the server's message is used.
 */
package com.brinorio.entregas.util

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkErrorClassifierTest {

    /**
     * Wraps a Retrofit error response with the given code and JSON body in an HttpException, as a
     * failed call would throw it.
     */
    private fun http(code: Int, body: String) = HttpException(
        Response.error<Any>(code, body.toResponseBody("application/json".toMediaType()))
    )

    @Test
    fun networkFailuresQueueButSslDoesNot() {
        assertEquals(NetworkErrorKind.DNS_FAILED, NetworkErrorClassifier.classify(UnknownHostException("x")).kind)
        assertEquals(NetworkErrorKind.NO_CONNECTION, NetworkErrorClassifier.classify(ConnectException()).kind)
        assertEquals(NetworkErrorKind.TIMEOUT_READ, NetworkErrorClassifier.classify(SocketTimeoutException("read timed out")).kind)
        assertTrue(NetworkErrorClassifier.classify(IOException("reset")).isQueueable)
        val ssl = NetworkErrorClassifier.classify(SSLHandshakeException("bad cert"))
        assertEquals(NetworkErrorKind.SSL_FAILED, ssl.kind)
        assertFalse(ssl.isQueueable)
    }

    @Test
    fun httpErrorsUseTheServerMessageAndQueueOnlyServerSideOnes() {
        // The 422 message is the body's message field alone, with no prefix, unlike the 503
        // message below.
        val rejected = NetworkErrorClassifier.classify(http(422, """{"message":"Código inválido"}"""))
        assertEquals(NetworkErrorKind.HTTP_4XX, rejected.kind)
        assertEquals("Código inválido", rejected.message)
        assertFalse(rejected.isQueueable)

        // 429 is classed HTTP_5XX and queued, unlike the other 4xx codes.
        val busy = NetworkErrorClassifier.classify(http(429, "{}"))
        assertEquals(NetworkErrorKind.HTTP_5XX, busy.kind)
        assertTrue(busy.isQueueable)

        val down = NetworkErrorClassifier.classify(http(503, """{"message":"manutenção"}"""))
        assertEquals("Servidor (HTTP 503): manutenção", down.message)
        assertTrue(down.isQueueable)
    }
}
