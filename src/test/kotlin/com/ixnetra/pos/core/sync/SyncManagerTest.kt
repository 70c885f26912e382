/*
 * Drives the offline cash-sale queue end to end. FilePendingStore keeps PendingPayment entries in
 * the temp folder, and SyncManager replays them through the real HttpIxnetraApi against a
 * StubServer. The order route numbers accepted orders ord-1, ord-2 and so on. The payment route
 * answers with whatever status payStatus holds for that order id, so each test chooses which sales
 * pay, conflict, fail or error. The token reaches SyncManager through a lambda, so a second
 * manager can use another token or base URL over the same store.
 */
package com.ixnetra.pos.core.sync

import com.ixnetra.pos.core.api.HttpIxnetraApi
import com.ixnetra.pos.core.model.PendingPayment
import com.ixnetra.stubs.StubError
import com.ixnetra.stubs.StubServer
import com.ixnetra.stubs.bare
import com.ixnetra.stubs.obj
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/**
 * The offline cash-sale queue: FilePendingStore on disk and SyncManager replaying it against the
 * server stand-in. The order and payment answers are set per order by this test.
 */
class SyncManagerTest {
    @TempDir lateinit var dir: Path
    private val server = StubServer()
    /**
     * This map holds the payment status per order id; an order missing from it is paid with 200.
     */
    private val payStatus = mutableMapOf<String, Int>()
    /**
     * Only accepted orders increment this counter, so a rejected order does not use up an id.
     */
    private var orders = 0
    private lateinit var token: String
    private lateinit var store: FilePendingStore

    @BeforeEach fun start() {
        server.start()
        token = server.state.issueToken(server.state.staff.first { it.id == "stf-cashier" }, VENUE)
        store = FilePendingStore(dir)
        server.router.post("/mobile/venues/{venueId}/orders") { c ->
            if (c.body.containsKey("bad")) throw StubError(422, "Orden inválida")
            orders++
            bare(obj("success" to true, "order" to obj("id" to "ord-$orders")))
        }
        server.router.post("/mobile/venues/{venueId}/orders/{orderId}/payments") { c ->
            val status = payStatus[c.param("orderId")] ?: 200
            if (status != 200) throw StubError(status, "Respuesta $status")
            bare(obj("success" to true, "payment" to obj("paymentId" to "pay-${c.param("orderId")}")))
        }
    }

    @AfterEach fun stop() = server.stop()

    /**
     * Every sale is 5000 cents for the cashier, and the order JSON is "{}" unless a test passes
     * its own.
     */
    private fun sale(id: String, json: String = "{}") =
        PendingPayment(id = id, venueId = VENUE, staffId = "stf-cashier", amountCents = 5000, orderRequestJson = json)

    private fun manager(base: String = server.baseUrl, tk: String? = token) = SyncManager(HttpIxnetraApi(base), store) { tk }

    /**
     * This counts order creations as the stub recorded them, rejected ones included.
     */
    private fun orderPosts() = server.state.calls.count { it.method == "POST" && it.path.endsWith("/orders") }

    @Test
    fun `pending store stamps new entries, replaces by id and survives a broken file`() = runBlocking {
        store.upsert(sale("a"))
        val stamped = store.loadAll().single()
        // The store sets createdAtMs on entries that are saved without one.
        assertTrue(stamped.createdAtMs > 0)
        store.upsert(stamped.copy(retryCount = 2))
        store.upsert(sale("b"))
        // Upserting the same id replaces that entry in place and keeps insertion order.
        assertEquals(listOf("a" to 2, "b" to 0), store.loadAll().map { it.id to it.retryCount })
        assertEquals(stamped.createdAtMs, store.loadAll().first().createdAtMs)
        store.delete("a")
        assertEquals(listOf("b"), store.loadAll().map { it.id })
        Files.writeString(dir.resolve("pending-payments.json"), "[{roto")
        // A fresh store that reads a corrupt file returns an empty list instead of failing.
        assertTrue(FilePendingStore(dir).loadAll().isEmpty())
        // The next write keeps the broken file aside instead of replacing it.
        store.upsert(sale("c"))
        assertEquals(listOf("c"), store.loadAll().map { it.id })
        assertEquals(listOf("[{roto"), Files.list(dir).filter { it.toString().endsWith(".bad") }.map { Files.readString(it) }.toList())
    }

    @Test
    fun `replay drops paid and already-paid sales and marks rejected ones failed`() = runBlocking {
        val sync = manager()
        // Orders are created in queue order, so a, b and c get ord-1, ord-2 and ord-3, while d's
        // order is rejected.
        listOf(sale("a"), sale("b"), sale("c"), sale("d", """{"bad":true}""")).forEach { sync.enqueue(it) }
        // A 409 on ord-2 means the sale is already paid, so b is dropped like a; a 422 on ord-3
        // rejects c's payment.
        payStatus["ord-2"] = 409
        payStatus["ord-3"] = 422
        sync.syncNow()

        val left = sync.all().associateBy { it.id }
        assertEquals(setOf("c", "d"), left.keys)
        assertEquals("FAILED", left.getValue("c").status)
        // c keeps its order id, so a retry pays that order instead of creating a new one.
        assertEquals("ord-3", left.getValue("c").orderId)
        assertTrue(left.getValue("c").errorMessage!!.startsWith("Pago rechazado (422)"))
        assertNull(left.getValue("d").orderId)
        assertTrue(left.getValue("d").errorMessage!!.startsWith("Orden rechazada (422)"))
        // Nothing is left pending; c and d are both failed.
        assertEquals(0 to 2, sync.pendingCount to sync.failedCount)

        // The cash payment carries the sale id as its idempotency key.
        assertTrue(server.state.calls.any { it.path.endsWith("ord-1/payments") && it.body.contains("\"idempotencyKey\":\"a\"") })

        payStatus.remove("ord-3")
        sync.retryFailed()
        // "c" reuses its order; "d" is rejected again and stays failed.
        assertEquals(listOf("d"), sync.all().map { it.id })
        // The first run posts four orders (a, b, c and d), and d's retry posts one more; c posts
        // none.
        assertEquals(5, orderPosts())
    }

    @Test
    fun `server errors are retried later while an expired token or no network stops the run`() = runBlocking {
        val sync = manager()
        sync.enqueue(sale("a"))
        sync.enqueue(sale("b"))
        // A 503 on a's payment keeps a pending with one retry, while b still goes on to ord-2 and
        // is removed.
        payStatus["ord-1"] = 503
        sync.syncNow()
        val a = sync.all().single()
        assertEquals(Triple("PENDING", 1, "ord-1"), Triple(a.status, a.retryCount, a.orderId))
        assertEquals("Server 503", a.errorMessage)

        sync.enqueue(sale("c"))
        val before = sync.all()
        // The stub never issued "caducado", so the run stops and leaves the queue exactly as it
        // was.
        manager(tk = "caducado").syncNow()
        assertEquals(before, sync.all())

        // Binding port 0 and then closing the socket yields a local port with nothing listening on
        // it.
        val dead = ServerSocket(0).use { it.localPort }
        manager(base = "http://127.0.0.1:$dead/api/v1").syncNow()
        val byId = sync.all().associateBy { it.id }
        val first = byId.getValue("a")
        val second = byId.getValue("c")
        // "a" already has its order, so the payment is what fails; "c" is not reached.
        assertEquals(2, first.retryCount)
        assertTrue(first.errorMessage != null && first.errorMessage != "Server 503")
        // The run stops after a fails, so c's retry count and order id stay untouched.
        assertEquals(0, second.retryCount)
        assertNull(second.orderId)
    }

    private companion object {
        const val VENUE = "ven-terraza"
    }
}
