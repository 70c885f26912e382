/*
 * Stand-in for a network thermal printer: ESC/POS over raw TCP (port 9100), listening on 127.0.0.1.
 * Each connection is one job; its raw bytes are saved as job-NNNN.bin and a readable job-NNNN.txt
 * (ESC/POS control codes stripped, text read as Windows-1252) in the folder given.
 *
 * Start by hand:  mvn -q -B test-compile exec:java -Dexec.classpathScope=test \
 *                   -Dexec.mainClass=com.ixnetra.stubs.PrinterStubKt -Dexec.args="9100 target/printer-jobs"
 * In a test:      val printer = PrinterStub(dir); val port = printer.start(); ... printer.jobs ... printer.stop()
 */
package com.ixnetra.stubs

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.charset.Charset
import java.util.concurrent.CopyOnWriteArrayList

/** Arguments: [port (9100)] [folder for the jobs (target/printer-jobs)]. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 9100
    val printer = PrinterStub(File(args.getOrNull(1) ?: "target/printer-jobs"))
    val bound = printer.start(port)
    Runtime.getRuntime().addShutdownHook(Thread { printer.stop() })
    println("Impresora de pruebas en 127.0.0.1:$bound, trabajos en ${printer.folder.absolutePath}")
    Thread.currentThread().join()
}

/** One received job: its raw bytes, the readable text, and the two files written. */
class PrintJob(val number: Int, val bytes: ByteArray, val text: String, val binFile: File, val txtFile: File)

class PrinterStub(val folder: File) {
    /** Jobs received since [start], in order. */
    val jobs = CopyOnWriteArrayList<PrintJob>()
    private var server: ServerSocket? = null
    private var next = 1

    /** Listens on 127.0.0.1:[port] (0 = any free port); returns the bound port. */
    fun start(port: Int = 0): Int {
        folder.mkdirs()
        next = (folder.listFiles().orEmpty().mapNotNull { Regex("job-(\\d+)\\.bin").matchEntire(it.name)?.groupValues?.get(1)?.toInt() }.maxOrNull() ?: 0) + 1
        val s = ServerSocket()
        s.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
        server = s
        Thread({
            while (!s.isClosed) {
                val client = runCatching { s.accept() }.getOrNull() ?: break
                Thread({ receive(client) }, "printer-stub-job").apply { isDaemon = true }.start()
            }
        }, "printer-stub").apply { isDaemon = true }.start()
        return s.localPort
    }

    fun stop() {
        server?.close()
        server = null
    }

    /** Reads until the sender closes (or stays silent for 30 s) and saves the job. */
    private fun receive(client: Socket) {
        val bytes = client.use { c ->
            c.soTimeout = 30_000
            val buf = ByteArrayOutputStream()
            try { c.getInputStream().copyTo(buf) } catch (_: SocketTimeoutException) {}
            buf.toByteArray()
        }
        if (bytes.isEmpty()) return
        synchronized(this) {
            val n = next++
            val name = "job-%04d".format(n)
            val text = escPosText(bytes)
            val bin = File(folder, "$name.bin").apply { writeBytes(bytes) }
            val txt = File(folder, "$name.txt").apply { writeText(text) }
            jobs += PrintJob(n, bytes, text, bin, txt)
        }
    }
}

/** The printable text of an ESC/POS stream: commands and their parameters dropped, lines kept. */
fun escPosText(b: ByteArray): String {
    val out = ByteArrayOutputStream()
    fun u(k: Int) = if (k < b.size) b[k].toInt() and 0xFF else 0
    fun word(k: Int) = u(k) + u(k + 1) * 256
    fun afterNul(from: Int): Int { var k = from; while (k < b.size && b[k].toInt() != 0) k++; return k + 1 }
    var i = 0
    while (i < b.size) {
        val c = u(i)
        val cmd = u(i + 1)
        i += when (c) {
            0x1B -> when (cmd.toChar()) { // ESC
                '@', '2', '<', 'L', 'S', 'i', 'm' -> 2
                '$', '\\', 'B' -> 4
                'c' -> 4
                'p' -> 5
                'W' -> 10
                '*' -> 5 + word(i + 3) * (if (u(i + 2) >= 32) 3 else 1)
                'D' -> afterNul(i + 2) - i
                '!', '%', '-', '3', '=', '?', 'E', 'G', 'J', 'K', 'M', 'R', 'T', 'U', 'V', 'a', 'd', 'e', 'r', 't', '{', ' ' -> 3
                else -> 2
            }
            0x1D -> when (cmd.toChar()) { // GS
                ':' -> 2
                'V' -> if (u(i + 2) in listOf(0, 1, 48, 49)) 3 else 4
                'L', 'W', 'P', '$', '\\' -> 4
                'k' -> if (u(i + 2) <= 6) afterNul(i + 3) - i else 4 + u(i + 3)
                'v' -> 8 + word(i + 4) * word(i + 6)
                '(' -> 5 + word(i + 3)
                '*' -> 4 + u(i + 2) * u(i + 3) * 8
                '8' -> 7 + (u(i + 3) or (u(i + 4) shl 8) or (u(i + 5) shl 16) or (u(i + 6) shl 24))
                else -> 3
            }
            0x1C -> when (cmd.toChar()) { '!', 'C' -> 3; 'p' -> 4; else -> 2 } // FS
            0x10 -> when (cmd) { 0x04, 0x05 -> 3; 0x14 -> 5; else -> 1 } // DLE
            else -> { if (c == 0x0A || c == 0x09 || c >= 0x20) out.write(c); 1 }
        }
    }
    return String(out.toByteArray(), Charset.forName("windows-1252"))
}
