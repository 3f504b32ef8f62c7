package com.brinorio.entregas.util

/** Categories of network errors that we differentiate in the UI. */
enum class NetworkErrorKind {
    DNS_FAILED,        // UnknownHostException — host could not be resolved
    NO_CONNECTION,     // ConnectException / generic IOException
    TIMEOUT_CONNECT,   // Connection phase timed out
    TIMEOUT_READ,      // Read phase timed out (socket read)
    TIMEOUT_WRITE,     // Write phase timed out
    SSL_FAILED,        // TLS handshake / cert error
    /**
     * Never carries 408 or 429; those are reported as HTTP_5XX.
     */
    HTTP_4XX,          // Permanent rejection by the server
    /**
     * Also carries 408 and 429, so httpCode may be a 4xx value.
     */
    HTTP_5XX,          // Server-side error or 408/429 — queueable
    UNKNOWN,           // Anything else
}
