/*
 * Turns any throwable into a kind, an optional HTTP code, a Portuguese user message and a flag
 * saying whether the action may be queued for later. All of this happens in a single `when` on the
 * exception type. Branch order matters: UnknownHostException, ConnectException,
 * SocketTimeoutException and the SSL exceptions are all IOException subclasses, so they must be
 * checked before the generic IOException branch or it would absorb them. Retrofit HTTP errors are
 * split by status code. For 4xx and 5xx responses the error body is read once and searched for a
 * server `message` field.
 */
package com.brinorio.entregas.util

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import retrofit2.HttpException

/**
 * Maps raw [Throwable]s coming from Retrofit / OkHttp / framework into a
 * [NetworkErrorInfo] suitable for UI display and sync-queue decisions.
 *
 * Pure (no Android context).
 */
object NetworkErrorClassifier {

    fun classify(e: Throwable): NetworkErrorInfo = when (e) {
        is UnknownHostException -> NetworkErrorInfo(
            kind = NetworkErrorKind.DNS_FAILED,
            message = "Não consegui resolver o endereço do servidor. Verifique se a sua rede tem internet (ou se o Wi-Fi não está em portal cativo).",
            isQueueable = true,
        )

        is ConnectException -> NetworkErrorInfo(
            kind = NetworkErrorKind.NO_CONNECTION,
            message = "Não consegui conectar ao servidor. Verifique sua conexão.",
            isQueueable = true,
        )

        is SocketTimeoutException -> {
            // The timeout phase is guessed from the message text; a null message or one naming
            // neither phase, such as "timeout", falls through to TIMEOUT_WRITE.
            val where = (e.message ?: "").lowercase()
            val kind = when {
                "connect" in where -> NetworkErrorKind.TIMEOUT_CONNECT
                "read" in where -> NetworkErrorKind.TIMEOUT_READ
                else -> NetworkErrorKind.TIMEOUT_WRITE
            }
            NetworkErrorInfo(
                kind = kind,
                message = "A operação demorou demais. Salvando offline — sincronizamos quando a rede estabilizar.",
                isQueueable = true,
            )
        }

        is SSLHandshakeException, is SSLException -> NetworkErrorInfo(
            kind = NetworkErrorKind.SSL_FAILED,
            message = "Falha de segurança na conexão (SSL). Verifique a data/hora do celular ou se há proxy/Wi-Fi corporativo interferindo.",
            isQueueable = false,
        )

        is HttpException -> {
            val code = e.code()
            when {
                code in 500..599 -> {
                    // E.g. a 503 whose body is {"message":"manutenção"} gives "Servidor (HTTP
                    // 503): manutenção", while an empty body gives the "sem body" text with the
                    // content type.
                    val (rawBody, contentType) = readErrorBody(e)
                    val serverMsg = rawBody?.let { extractMessageFromBody(it) }
                    val display = when {
                        !serverMsg.isNullOrBlank() -> "Servidor (HTTP $code): $serverMsg"
                        // Reaching the else means the body is non-blank but has no usable message,
                        // so up to 300 raw characters are shown.
                        rawBody.isNullOrBlank() -> "Servidor (HTTP $code) sem body. [ct=$contentType]"
                        else -> "Servidor (HTTP $code) [ct=$contentType]: ${rawBody.take(300)}"
                    }
                    NetworkErrorInfo(
                        kind = NetworkErrorKind.HTTP_5XX,
                        httpCode = code,
                        message = display,
                        isQueueable = true,
                    )
                }

                // 408 and 429 reuse the HTTP_5XX kind so they are queued like server errors; this
                // check must precede the 400..499 range or they would be treated as permanent
                // rejections.
                code == 408 || code == 429 -> NetworkErrorInfo(
                    kind = NetworkErrorKind.HTTP_5XX,
                    httpCode = code,
                    message = "Servidor ocupado (HTTP $code). Salvando offline — retry automático.",
                    isQueueable = true,
                )

                // Other 4xx codes are not queueable, and the server message is shown verbatim when
                // found. Codes outside 400..599, such as 3xx, fall to UNKNOWN.
                code in 400..499 -> {
                    val rawBody = readErrorBody(e).first
                    val serverMsg = rawBody?.let { extractMessageFromBody(it) }
                    NetworkErrorInfo(
                        kind = NetworkErrorKind.HTTP_4XX,
                        httpCode = code,
                        message = serverMsg ?: "Pedido rejeitado pelo servidor (HTTP $code).",
                        isQueueable = false,
                    )
                }

                else -> NetworkErrorInfo(
                    kind = NetworkErrorKind.UNKNOWN,
                    httpCode = code,
                    message = "Resposta inesperada do servidor (HTTP $code).",
                    isQueueable = false,
                )
            }
        }

        is IOException -> NetworkErrorInfo(
            kind = NetworkErrorKind.NO_CONNECTION,
            message = "Falha de rede: ${e.message ?: e.javaClass.simpleName}.",
            isQueueable = true,
        )

        else -> NetworkErrorInfo(
            kind = NetworkErrorKind.UNKNOWN,
            message = "Erro inesperado: ${e.javaClass.simpleName} — ${e.message.orEmpty()}".trim(),
            isQueueable = false,
        )
    }

    /**
     * Returns the body text (null when absent or unreadable) and the content type ("?" when
     * unknown); the body can be consumed only once, so each classify branch calls this at most
     * once.
     */
    private fun readErrorBody(e: HttpException): Pair<String?, String> {
        val body = e.response()?.errorBody()
        val contentType = runCatching { body?.contentType()?.toString() ?: "?" }.getOrDefault("?")
        val raw = runCatching { body?.string() }.getOrNull()
        return raw to contentType
    }

    /**
     * Try to pull a server-supplied `message` field out of a JSON error body.
     * Returns null when nothing is recognisable.
     */
    private fun extractMessageFromBody(raw: String): String? {
        // Matches the first `"message":"..."` pair anywhere in the text, nested or not. An empty
        // value `""` does not match and gives null. An escaped quote ends the capture early:
        // `"message":"a \"b\""` yields `a \`.
        val regex = """"message"\s*:\s*"([^"]+)"""".toRegex()
        return regex.find(raw)?.groupValues?.get(1)
    }
}
