package com.brinorio.entregas.util

import android.content.Context
import android.util.Log
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * CrashLogger
 *
 * Captura qualquer exceção não tratada e salva em arquivo local
 * em filesDir/crash_logs/. Não envia nada para fora — dados ficam na máquina.
 *
 * Para ver os logs após um crash, conecte o celular e rode no terminal:
 *
 *   adb shell run-as com.brinorio.entregas ls files/crash_logs/
 *   adb shell run-as com.brinorio.entregas cat files/crash_logs/crash_AAAA-MM-DD_HH-mm-ss.txt
 *
 * Logs são mantidos por 7 dias e deletados automaticamente.
 */
object CrashLogger {

    private const val TAG = "CrashLogger"
    private const val LOG_DIR = "crash_logs"
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms.
     */
    private const val MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000 // 7 dias

    fun install(context: Context) {
        // Captured before replacement so the platform handler still runs afterwards. Without it, a
        // crash would be logged but the process would not be handed back to the normal crash path.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                writeCrashLog(context, thread, throwable)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to write crash log", e)
            }
            // Delega para o handler padrão (mostra tela de erro / fecha app normalmente)
            defaultHandler?.uncaughtException(thread, throwable)
        }

        // Old logs are pruned only here, once per install, never from the crash path.
        cleanup(context)
        Log.i(TAG, "Crash logger installed")
    }

    private fun writeCrashLog(context: Context, thread: Thread, throwable: Throwable) {
        val dir = File(context.filesDir, LOG_DIR).also { it.mkdirs() }

        // Locale.US keeps ASCII digits in file names. Resolution is one second, so two crashes in
        // the same second write the same file, and the later one overwrites it.
        val timestamp = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Date())
        val file = File(dir, "crash_$timestamp.txt")

        val stackTrace = StringWriter().also { throwable.printStackTrace(PrintWriter(it)) }.toString()

        file.writeText(buildString {
            appendLine("=== CRASH REPORT ===")
            appendLine("Time: $timestamp")
            appendLine("Thread: ${thread.name}")
            appendLine("Exception: ${throwable.javaClass.name}")
            appendLine("Message: ${throwable.message}")
            appendLine()
            appendLine("=== STACK TRACE ===")
            // Keeps only the first 2000 characters, so deep frames and "Caused by" sections of
            // long traces are dropped.
            appendLine(stackTrace.take(2000)) // limita tamanho do log
        })

        Log.e(TAG, "Crash log saved: ${file.absolutePath}")
    }

    private fun cleanup(context: Context) {
        val dir = File(context.filesDir, LOG_DIR)
        if (!dir.exists()) return

        // A file is deleted when its lastModified is older than 7 days before now.
        val cutoff = System.currentTimeMillis() - MAX_AGE_MS
        dir.listFiles()
            ?.filter { it.lastModified() < cutoff }
            ?.forEach {
                it.delete()
                Log.d(TAG, "Deleted old crash log: ${it.name}")
            }
    }
}
