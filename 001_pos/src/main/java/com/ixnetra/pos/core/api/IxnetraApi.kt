/*
 * Declares the suspending contract the point-of-sale app uses to reach its backend. It covers
 * sign-in, catalog, orders and payments, tables and floor plan, kitchen display, shifts and cash
 * drawer, customers and loyalty, staff time, reservations and waitlist, classes, inventory, sales
 * reports, discounts and coupons. Nearly every call takes a venue id and a token string, but the
 * token's position in the parameter list changes between groups, so named arguments are the safe
 * way to call across them. Most results come wrapped in ApiResult; login, pinLogin and products
 * return their response types directly, and terminalPaymentStatus returns a nullable one.
 */
package com.ixnetra.pos.core.api

import com.ixnetra.pos.core.model.AddAttendeeBody
import com.ixnetra.pos.core.model.AddAttendeeRes
import com.ixnetra.pos.core.model.AddItemsBody
import com.ixnetra.pos.core.model.AddWaitlistBody
import com.ixnetra.pos.core.model.AdjustPointsBody
import com.ixnetra.pos.core.model.AdjustPointsResult
import com.ixnetra.pos.core.model.ApplyDiscountBody
import com.ixnetra.pos.core.model.AssignTableBody
import com.ixnetra.pos.core.model.AssignTableData
import com.ixnetra.pos.core.model.AvailabilitySlot
import com.ixnetra.pos.core.model.CashPayBody
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.ClockInBody
import com.ixnetra.pos.core.model.ClockOutBody
import com.ixnetra.pos.core.model.CloseShiftBody
import com.ixnetra.pos.core.model.CompItemsBody
import com.ixnetra.pos.core.model.CouponCode
import com.ixnetra.pos.core.model.CreateCategoryBody
import com.ixnetra.pos.core.model.CreateClassBulkBody
import com.ixnetra.pos.core.model.CreateClassSessionBody
import com.ixnetra.pos.core.model.CreateCouponBody
import com.ixnetra.pos.core.model.CreateCustomerBody
import com.ixnetra.pos.core.model.CreateDiscountBody
import com.ixnetra.pos.core.model.CreateFloorElementBody
import com.ixnetra.pos.core.model.CreateKdsBody
import com.ixnetra.pos.core.model.CreateProductBody
import com.ixnetra.pos.core.model.CreateReservationBody
import com.ixnetra.pos.core.model.CreateStockCountBody
import com.ixnetra.pos.core.model.CreateTableBody
import com.ixnetra.pos.core.model.CreatedOrderData
import com.ixnetra.pos.core.model.CrmCustomer
import com.ixnetra.pos.core.model.CrmCustomerGroup
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.CustomerDetail
import com.ixnetra.pos.core.model.Discount
import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.IssueItemRefundBody
import com.ixnetra.pos.core.model.IssueRefundData
import com.ixnetra.pos.core.model.KdsOrderDto
import com.ixnetra.pos.core.model.LoginRes
import com.ixnetra.pos.core.model.LoyaltyConfig
import com.ixnetra.pos.core.model.LoyaltyTransactionsRes
import com.ixnetra.pos.core.model.MenuCategory
import com.ixnetra.pos.core.model.OnlineTerminal
import com.ixnetra.pos.core.model.OpenShiftBody
import com.ixnetra.pos.core.model.OrderDetail
import com.ixnetra.pos.core.model.OrdersListRes
import com.ixnetra.pos.core.model.PaidData
import com.ixnetra.pos.core.model.PayLaterOrder
import com.ixnetra.pos.core.model.PinLoginRes
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.ProductsRes
import com.ixnetra.pos.core.model.PromoteWaitlistBody
import com.ixnetra.pos.core.model.QuickCreateCustomerBody
import com.ixnetra.pos.core.model.RecordPaymentBody
import com.ixnetra.pos.core.model.RecordPaymentResult
import com.ixnetra.pos.core.model.RedeemPointsBody
import com.ixnetra.pos.core.model.RedeemResult
import com.ixnetra.pos.core.model.RefundBody
import com.ixnetra.pos.core.model.RescheduleBody
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.model.ReservationsRes
import com.ixnetra.pos.core.model.SalesByItemData
import com.ixnetra.pos.core.model.SalesSummaryData
import com.ixnetra.pos.core.model.ShiftData
import com.ixnetra.pos.core.model.ShiftSummaryData
import com.ixnetra.pos.core.model.ShiftsListRes
import com.ixnetra.pos.core.model.StockCount
import com.ixnetra.pos.core.model.StockOverviewRes
import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.core.model.TerminalPayBody
import com.ixnetra.pos.core.model.TerminalPayRes
import com.ixnetra.pos.core.model.TerminalPaymentStatusRes
import com.ixnetra.pos.core.model.TimeEntry
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.core.model.UpdateCategoryBody
import com.ixnetra.pos.core.model.UpdateCheckRes
import com.ixnetra.pos.core.model.UpdateClassSessionBody
import com.ixnetra.pos.core.model.UpdateCouponBody
import com.ixnetra.pos.core.model.UpdateCustomerBody
import com.ixnetra.pos.core.model.UpdateDiscountBody
import com.ixnetra.pos.core.model.UpdateFloorElementBody
import com.ixnetra.pos.core.model.UpdateInfo
import com.ixnetra.pos.core.model.UpdateProductBody
import com.ixnetra.pos.core.model.UpdateReservationBody
import com.ixnetra.pos.core.model.UpdateStockCountBody
import com.ixnetra.pos.core.model.UpdateTableBody
import com.ixnetra.pos.core.model.UpdateTablePositionBody
import com.ixnetra.pos.core.model.VenueConfig
import com.ixnetra.pos.core.model.VoidItemsBody
import com.ixnetra.pos.core.model.WaitlistEntry

/**
 * Contrato de la API.
 */
interface IxnetraApi {
    /** Host de la API para mostrar. */
    val displayHost: String

    /**
     * Takes only email and password, with no venue id or token. It returns LoginRes unwrapped
     * rather than an ApiResult, so a caller gets no ApiResult failure branch to match on here.
     */
    suspend fun login(email: String, password: String): LoginRes
    /**
     * Signs in within one venue using a PIN plus the device serial number, which is the same kind
     * of value registerTerminal sends. It also returns its response unwrapped.
     */
    suspend fun pinLogin(venueId: String, pin: String, serialNumber: String): PinLoginRes

    /** Registra este dispositivo como terminal del local. */
    suspend fun registerTerminal(venueId: String, token: String, name: String, serialNumber: String): ApiResult<Unit>

    /**
     * Unlike categories and the other catalog reads, this gives ProductsRes directly instead of an
     * ApiResult.
     */
    suspend fun products(venueId: String, token: String): ProductsRes

    /** Crea una orden a partir del JSON del cuerpo. */
    suspend fun createOrderRaw(venueId: String, token: String, bodyJson: String): ApiResult<CreatedOrderData>

    /** Cobra efectivo sobre una orden. */
    suspend fun payOrderCash(venueId: String, orderId: String, token: String, body: CashPayBody): ApiResult<PaidData>

    /** Terminales en línea del local. */
    suspend fun onlineTerminals(venueId: String, token: String): ApiResult<List<OnlineTerminal>>

    /** Envía un cobro a la terminal. */
    suspend fun sendTerminalPayment(venueId: String, token: String, body: TerminalPayBody): ApiResult<TerminalPayRes>

    /** Cancela un cobro pendiente. */
    suspend fun cancelTerminalPayment(venueId: String, token: String, terminalId: String, requestId: String): ApiResult<Unit>

    /**
     * Estado del cobro leído del servidor. Por defecto null.
     */
    suspend fun terminalPaymentStatus(venueId: String, token: String, requestId: String): TerminalPaymentStatusRes? = null

    /**
     * Paging defaults to page 1 with 50 orders per page, so listOrders(venueId, token) asks for
     * the first 50. Numbering starts at 1 by these defaults, not 0.
     */
    suspend fun listOrders(venueId: String, token: String, page: Int = 1, pageSize: Int = 50): ApiResult<OrdersListRes>

    /** Detalle de una orden. */
    suspend fun orderDetail(venueId: String, orderId: String, token: String): ApiResult<OrderDetail>

    /** Config del local. */
    suspend fun venueConfig(venueId: String, token: String): ApiResult<VenueConfig>

    /** Plan del local. */
    suspend fun venuePlan(venueId: String, token: String): ApiResult<VenuePlan>

    /** Activa o desactiva un producto. */
    suspend fun setProductActive(venueId: String, productId: String, active: Boolean, token: String): ApiResult<Unit>

    // ── Catálogo ──
    suspend fun categories(venueId: String, token: String): ApiResult<List<MenuCategory>>
    /**
     * Returns the created MenuCategory, so a caller can take its server-assigned fields from the
     * result. In this catalog group the token comes after the body, the reverse of the floor-plan
     * and stock-count groups.
     */
    suspend fun createCategory(venueId: String, body: CreateCategoryBody, token: String): ApiResult<MenuCategory>
    /**
     * Returns Unit, so the updated category is not echoed back; any local copy has to be patched
     * or reloaded by the caller.
     */
    suspend fun updateCategory(venueId: String, categoryId: String, body: UpdateCategoryBody, token: String): ApiResult<Unit>
    /**
     * Deletes by category id alone and returns no data on success.
     */
    suspend fun deleteCategory(venueId: String, categoryId: String, token: String): ApiResult<Unit>
    /**
     * Returns the created Product, which is how a caller learns its id.
     */
    suspend fun createProduct(venueId: String, body: CreateProductBody, token: String): ApiResult<Product>
    /**
     * Updates return Unit, like updateCategory. setProductActive is a separate call for toggling a
     * product's active state without a full update body.
     */
    suspend fun updateProduct(venueId: String, productId: String, body: UpdateProductBody, token: String): ApiResult<Unit>
    /**
     * Deletes by product id and returns no data.
     */
    suspend fun deleteProduct(venueId: String, productId: String, token: String): ApiResult<Unit>

    // ── Conteos de inventario ──
    suspend fun stockCounts(venueId: String, token: String): ApiResult<List<StockCount>>
    /**
     * In this group the token comes before the body, unlike the catalog calls. The new StockCount
     * is returned.
     */
    suspend fun createStockCount(venueId: String, token: String, body: CreateStockCountBody): ApiResult<StockCount>
    /**
     * Changes an existing count by id and returns Unit, so the caller does not get the stored
     * count back.
     */
    suspend fun updateStockCount(venueId: String, countId: String, token: String, body: UpdateStockCountBody): ApiResult<Unit>
    /**
     * Sends no body, only the venue and count ids.
     */
    suspend fun confirmStockCount(venueId: String, countId: String, token: String): ApiResult<Unit>

    // ── Auto-actualización ──
    suspend fun checkUpdate(currentVersionCode: Int): ApiResult<UpdateCheckRes>

    /**
     * Manifiesto de actualización. Por defecto no implementado.
     */
    suspend fun fetchUpdateManifest(): ApiResult<UpdateInfo> {
        // Any implementation that does not override this gives every caller a NetworkError
        // carrying this message. A caller therefore sees a missing manifest exactly as it sees a
        // failed request, except for the text.
        return ApiResult.NetworkError("no implementado")
    }

    // ── Salón: mesas y orden TPV ──
    suspend fun listTables(venueId: String, token: String): ApiResult<List<TableInfo>>

    /** Elementos de plano del salón. */
    suspend fun listFloorElements(venueId: String, token: String): ApiResult<List<FloorElementInfo>>

    // ── Editor de plano ──
    suspend fun createFloorElement(venueId: String, token: String, body: CreateFloorElementBody): ApiResult<FloorElementInfo>
    /**
     * Returns Unit, so the caller keeps its own copy of the element in step. The new element from
     * createFloorElement is the one call in this group that returns data.
     */
    suspend fun updateFloorElement(venueId: String, elementId: String, token: String, body: UpdateFloorElementBody): ApiResult<Unit>
    /**
     * Deletes a floor element by id. Tables go through deleteTable instead, because tables are
     * managed through their own calls.
     */
    suspend fun deleteFloorElement(venueId: String, elementId: String, token: String): ApiResult<Unit>
    /**
     * Assigning a table returns AssignTableData rather than Unit, so the caller can read back what
     * the assignment produced.
     */
    suspend fun assignTable(venueId: String, token: String, body: AssignTableBody): ApiResult<AssignTableData>
    /**
     * Frees a table by its id alone, with no body.
     */
    suspend fun clearTable(venueId: String, tableId: String, token: String): ApiResult<Unit>

    // ── Editor de plano: CRUD de mesas ──
    suspend fun createTable(venueId: String, token: String, body: CreateTableBody): ApiResult<TableInfo>
    /**
     * Position changes have their own body and endpoint, separate from updateTable. Dragging a
     * table in the editor can therefore send only its placement.
     */
    suspend fun updateTablePosition(venueId: String, tableId: String, token: String, body: UpdateTablePositionBody): ApiResult<Unit>
    /**
     * Covers the non-position table fields through UpdateTableBody and returns Unit.
     */
    suspend fun updateTable(venueId: String, tableId: String, token: String, body: UpdateTableBody): ApiResult<Unit>
    /**
     * Deletes a table by id and returns no data.
     */
    suspend fun deleteTable(venueId: String, tableId: String, token: String): ApiResult<Unit>

    /**
     * Loads one table-service order. addOrderItems, deleteOrderItem, applyDiscount and compOrder
     * all return a TpvOrder the caller can swap in for its copy, while voidOrderItems and
     * applyCoupon return Unit and leave the caller to reload. deleteOrderItem also takes an Int
     * version alongside the item id.
     */
    suspend fun tpvOrder(venueId: String, orderId: String, token: String): ApiResult<TpvOrder>

    /** Agrega líneas a la orden; devuelve la orden actualizada. */
    suspend fun addOrderItems(venueId: String, orderId: String, token: String, body: AddItemsBody): ApiResult<TpvOrder>

    /** Quita una línea de la orden; devuelve la orden actualizada. */
    suspend fun deleteOrderItem(venueId: String, orderId: String, itemId: String, version: Int, token: String): ApiResult<TpvOrder>

    /**
     * Anula líneas de la orden.
     */
    suspend fun voidOrderItems(venueId: String, orderId: String, token: String, body: VoidItemsBody): ApiResult<Unit>

    /** Aplica un descuento; devuelve la orden recalculada. */
    suspend fun applyDiscount(venueId: String, orderId: String, token: String, body: ApplyDiscountBody): ApiResult<TpvOrder>

    /**
     * Registra un reembolso. Para reembolsos por artículos usar [issueItemRefund].
     */
    suspend fun recordRefund(venueId: String, token: String, body: RefundBody): ApiResult<Unit>

    /**
     * Emite un reembolso por artículos de un pago.
     */
    suspend fun issueItemRefund(venueId: String, paymentId: String, token: String, body: IssueItemRefundBody): ApiResult<IssueRefundData>

    /** Registra un pago dividido de la orden. */
    suspend fun recordSplitPayment(venueId: String, orderId: String, token: String, body: RecordPaymentBody): ApiResult<RecordPaymentResult>

    // ── KDS (cocina) ──
    suspend fun listKdsOrders(venueId: String, token: String): ApiResult<List<KdsOrderDto>>
    /**
     * Creates a kitchen ticket and returns the resulting KdsOrderDto.
     */
    suspend fun createKdsOrder(venueId: String, token: String, body: CreateKdsBody): ApiResult<KdsOrderDto>
    /**
     * The status travels as a plain String, so the type does not restrict which values can be
     * sent.
     */
    suspend fun updateKdsStatus(venueId: String, kdsOrderId: String, token: String, status: String): ApiResult<Unit>
    /**
     * Carries no status or body, only the kitchen order id.
     */
    suspend fun bumpKdsOrder(venueId: String, kdsOrderId: String, token: String): ApiResult<Unit>

    // ── Turno ──
    suspend fun currentShift(venueId: String, token: String): ApiResult<ShiftData?>
    /**
     * Opening returns the new ShiftData. Its id is what closeShift later needs as shiftId.
     * currentShift wraps a nullable ShiftData, so a successful result can still hold no shift.
     */
    suspend fun openShift(venueId: String, token: String, body: OpenShiftBody): ApiResult<ShiftData>
    /**
     * Closing needs both the shift id and a CloseShiftBody, and returns the resulting ShiftData.
     */
    suspend fun closeShift(venueId: String, shiftId: String, token: String, body: CloseShiftBody): ApiResult<ShiftData>
    /**
     * Paging defaults to page 1 with 20 shifts per page. staffId, startTime and endTime default to
     * null. Times are plain strings whose format the type does not set. shiftsSummary takes the
     * same three filters without paging.
     */
    suspend fun listShifts(venueId: String, token: String, page: Int = 1, pageSize: Int = 20, staffId: String? = null, startTime: String? = null, endTime: String? = null): ApiResult<ShiftsListRes>

    /** ¿Hay una sesión de caja abierta? */
    suspend fun cashDrawerHasOpenSession(venueId: String, token: String): ApiResult<Boolean>
    /** Abre la sesión de caja con el monto inicial. */
    suspend fun cashDrawerOpen(venueId: String, token: String, startingAmount: Double, staffName: String): ApiResult<Unit>
    /** Entrada de efectivo a la caja abierta. */
    suspend fun cashDrawerPayIn(venueId: String, token: String, amount: Double, note: String?, staffName: String): ApiResult<Unit>
    /** Salida de efectivo de la caja abierta. */
    suspend fun cashDrawerPayOut(venueId: String, token: String, amount: Double, note: String?, staffName: String): ApiResult<Unit>

    /**
     * Resumen agregado de los turnos con los filtros dados.
     */
    suspend fun shiftsSummary(venueId: String, token: String, staffId: String? = null, startTime: String? = null, endTime: String? = null): ApiResult<ShiftSummaryData>

    // ── TPV: operaciones avanzadas ──
    /** Aplica cortesía a la orden. */
    suspend fun compOrder(venueId: String, orderId: String, token: String, body: CompItemsBody): ApiResult<TpvOrder>

    /** Recibo por correo. */
    suspend fun sendReceiptEmail(venueId: String, paymentId: String, token: String, recipientEmail: String): ApiResult<Unit>

    /** Recibo por WhatsApp. */
    suspend fun sendReceiptWhatsApp(venueId: String, paymentId: String, token: String, recipientPhone: String): ApiResult<Unit>

    /** Aplica un cupón por código a la orden. */
    suspend fun applyCoupon(venueId: String, orderId: String, token: String, couponCode: String): ApiResult<Unit>

    // ── Clientes de la orden ──
    suspend fun searchCustomers(venueId: String, token: String, phone: String? = null, email: String? = null, q: String? = null, limit: Int = 10): ApiResult<List<Customer>>
    /**
     * Defaults to 10 customers, the same limit searchCustomers uses by default.
     */
    suspend fun recentCustomers(venueId: String, token: String, limit: Int = 10): ApiResult<List<Customer>>
    /** Cliente por id. */
    suspend fun getCustomer(venueId: String, customerId: String, token: String): ApiResult<Customer>
    /** Clientes cargados a la orden. */
    suspend fun getOrderCustomers(venueId: String, orderId: String, token: String): ApiResult<List<Customer>>
    /**
     * Returns the new Customer, whose id is then what addCustomerToOrder expects.
     */
    suspend fun quickCreateCustomer(venueId: String, token: String, body: QuickCreateCustomerBody): ApiResult<Customer>
    /**
     * Here customerId comes after the token.
     */
    suspend fun addCustomerToOrder(venueId: String, orderId: String, token: String, customerId: String): ApiResult<Unit>
    /**
     * Here customerId comes before the token, the reverse of addCustomerToOrder, so swapping the
     * two calls with positional arguments would mix up ids and token.
     */
    suspend fun removeCustomerFromOrder(venueId: String, orderId: String, customerId: String, token: String): ApiResult<Unit>
    /**
     * Takes no filters or paging beyond the venue and token.
     */
    suspend fun payLaterOrders(venueId: String, token: String): ApiResult<List<PayLaterOrder>>

    // ── Lealtad ──
    suspend fun loyaltyConfig(venueId: String, token: String): ApiResult<LoyaltyConfig>
    /** Saldo de puntos del cliente. */
    suspend fun loyaltyBalance(venueId: String, customerId: String, token: String): ApiResult<Int>
    /** Canje de puntos. */
    suspend fun redeemPoints(venueId: String, customerId: String, token: String, body: RedeemPointsBody): ApiResult<RedeemResult>
    /** Ajuste de puntos. */
    suspend fun adjustLoyaltyPoints(venueId: String, customerId: String, token: String, body: AdjustPointsBody): ApiResult<AdjustPointsResult>
    /**
     * Paging defaults to page 1 with 20 entries per page. type defaults to null and is a free
     * String filter on the transaction kind.
     */
    suspend fun loyaltyTransactions(venueId: String, customerId: String, token: String, page: Int = 1, pageSize: Int = 20, type: String? = null): ApiResult<LoyaltyTransactionsRes>

    // ── Personal / checador ──
    /** Registra entrada. */
    suspend fun clockIn(venueId: String, token: String, body: ClockInBody): ApiResult<TimeEntry>

    /** Registra salida. */
    suspend fun clockOut(venueId: String, token: String, body: ClockOutBody): ApiResult<TimeEntry>

    /** Inicio de descanso. */
    suspend fun startBreak(timeEntryId: String, token: String, staffId: String): ApiResult<TimeEntry>

    /** Fin de descanso. */
    suspend fun endBreak(timeEntryId: String, token: String, staffId: String): ApiResult<TimeEntry>

    /** Registros de tiempo del propio staff. */
    suspend fun myTimeEntries(venueId: String, staffId: String, token: String, limit: Int = 10): ApiResult<List<TimeEntry>>

    /** Sesiones activas del local. */
    suspend fun activeStaff(venueId: String, token: String): ApiResult<List<TimeEntry>>

    // ── Reservaciones y lista de espera ──
    suspend fun listReservations(venueId: String, token: String, dateFrom: String? = null, dateTo: String? = null, status: String? = null, search: String? = null, page: Int = 1, pageSize: Int = 50): ApiResult<ReservationsRes>
    /**
     * The date is a required String. Duration in minutes, party size and product id are optional
     * and default to null.
     */
    suspend fun getAvailability(venueId: String, token: String, date: String, durationMin: Int? = null, partySize: Int? = null, productId: String? = null): ApiResult<List<AvailabilitySlot>>
    /**
     * Returns the created Reservation. confirmReservation and the other status calls below act on
     * its id.
     */
    suspend fun createReservation(venueId: String, token: String, body: CreateReservationBody): ApiResult<Reservation>
    /**
     * Each status change in this group (confirm, check-in, no-show, cancel, complete) takes only
     * the ids and returns the updated Reservation.
     */
    suspend fun confirmReservation(venueId: String, reservationId: String, token: String): ApiResult<Reservation>
    /** Check-in de la reservación. */
    suspend fun checkInReservation(venueId: String, reservationId: String, token: String): ApiResult<Reservation>
    /**
     * Marks a no-show by id and returns the reservation in its new state.
     */
    suspend fun markReservationNoShow(venueId: String, reservationId: String, token: String): ApiResult<Reservation>
    /**
     * Cancels by id with no reason field, and returns the updated Reservation.
     */
    suspend fun cancelReservation(venueId: String, reservationId: String, token: String): ApiResult<Reservation>
    /** Completa la reservación. */
    suspend fun completeReservation(venueId: String, reservationId: String, token: String): ApiResult<Reservation>
    /**
     * Rescheduling has its own RescheduleBody, separate from the general UpdateReservationBody.
     */
    suspend fun rescheduleReservation(venueId: String, reservationId: String, token: String, body: RescheduleBody): ApiResult<Reservation>
    /**
     * Returns the updated Reservation, unlike most update calls in this interface, which return
     * Unit.
     */
    suspend fun updateReservation(venueId: String, reservationId: String, token: String, body: UpdateReservationBody): ApiResult<Reservation>
    /**
     * Lists the whole waitlist for the venue, with no paging or filters.
     */
    suspend fun listWaitlist(venueId: String, token: String): ApiResult<List<WaitlistEntry>>
    /**
     * Returns the created WaitlistEntry. Its id is what removeWaitlist and promoteWaitlist take.
     */
    suspend fun addToWaitlist(venueId: String, token: String, body: AddWaitlistBody): ApiResult<WaitlistEntry>
    /**
     * Removes a waitlist entry by id and returns no data.
     */
    suspend fun removeWaitlist(venueId: String, entryId: String, token: String): ApiResult<Unit>
    /**
     * Promotion takes a PromoteWaitlistBody and returns Unit, so the caller does not get back what
     * the entry was promoted into.
     */
    suspend fun promoteWaitlist(venueId: String, entryId: String, token: String, body: PromoteWaitlistBody): ApiResult<Unit>

    // ── Clases ──
    suspend fun listClassSessions(venueId: String, token: String, dateFrom: String, dateTo: String, productId: String? = null): ApiResult<List<ClassSession>>
    /**
     * Creates one session and returns it. Bulk creation goes through createClassSessionsBulk,
     * which returns a list.
     */
    suspend fun createClassSession(venueId: String, token: String, body: CreateClassSessionBody): ApiResult<ClassSession>
    /**
     * Adding an attendee returns AddAttendeeRes rather than the session.
     */
    suspend fun addClassAttendee(venueId: String, sessionId: String, token: String, body: AddAttendeeBody): ApiResult<AddAttendeeRes>
    /**
     * Removing an attendee is keyed by a reservation id inside the session, not by a customer id.
     */
    suspend fun removeClassAttendee(venueId: String, sessionId: String, reservationId: String, token: String): ApiResult<Unit>
    /**
     * Cancels a whole session by id and returns Unit.
     */
    suspend fun cancelClassSession(venueId: String, sessionId: String, token: String): ApiResult<Unit>
    /**
     * Returns the updated ClassSession, unlike cancelClassSession.
     */
    suspend fun updateClassSession(venueId: String, sessionId: String, token: String, body: UpdateClassSessionBody): ApiResult<ClassSession>
    /** Crea varias sesiones de clase. */
    suspend fun createClassSessionsBulk(venueId: String, token: String, body: CreateClassBulkBody): ApiResult<List<ClassSession>>

    // ── Inventario ──
    suspend fun stockOverview(venueId: String, token: String, page: Int = 1, pageSize: Int = 100, search: String? = null, categoryId: String? = null, sortBy: String? = null): ApiResult<StockOverviewRes>

    // ── Reportes de ventas ──
    suspend fun salesSummary(venueId: String, startDate: String, endDate: String, reportType: String, groupBy: String, token: String): ApiResult<SalesSummaryData>
    /**
     * Unlike salesSummary, this takes no reportType, only the date range and groupBy. All of these
     * are plain strings.
     */
    suspend fun salesByItem(venueId: String, startDate: String, endDate: String, groupBy: String, token: String): ApiResult<SalesByItemData>

    // ── Clientes CRM ──
    suspend fun listCustomers(venueId: String, token: String, search: String? = null): ApiResult<List<CrmCustomer>>
    /**
     * Returns CustomerDetail, a different type from the CrmCustomer entries that listCustomers
     * gives.
     */
    suspend fun customerDetail(venueId: String, customerId: String, token: String): ApiResult<CustomerDetail>
    /**
     * Lists the CRM customer groups for the venue.
     */
    suspend fun customerGroups(venueId: String, token: String): ApiResult<List<CrmCustomerGroup>>
    /**
     * CRM creation returns a CrmCustomer. It is separate from quickCreateCustomer, which returns
     * an order-side Customer.
     */
    suspend fun createCustomer(venueId: String, body: CreateCustomerBody, token: String): ApiResult<CrmCustomer>
    /**
     * Like the catalog calls, the token comes after the body here, and Unit comes back.
     */
    suspend fun updateCustomer(venueId: String, customerId: String, body: UpdateCustomerBody, token: String): ApiResult<Unit>
    /**
     * Deletes a CRM customer by id and returns no data.
     */
    suspend fun deleteCustomer(venueId: String, customerId: String, token: String): ApiResult<Unit>

    // ── Descuentos ──
    suspend fun discounts(venueId: String, token: String): ApiResult<List<Discount>>
    /**
     * Returns the created Discount, with the token after the body as in the catalog group.
     */
    suspend fun createDiscount(venueId: String, body: CreateDiscountBody, token: String): ApiResult<Discount>
    /**
     * Returns Unit, so the caller must update or reload its discount list.
     */
    suspend fun updateDiscount(venueId: String, discountId: String, body: UpdateDiscountBody, token: String): ApiResult<Unit>
    /**
     * Deletes a discount by id and returns no data.
     */
    suspend fun deleteDiscount(venueId: String, discountId: String, token: String): ApiResult<Unit>

    // ── Cupones ──
    suspend fun coupons(venueId: String, token: String): ApiResult<List<CouponCode>>
    /**
     * Returns the created CouponCode. applyCoupon, by contrast, takes the code text itself rather
     * than this id.
     */
    suspend fun createCoupon(venueId: String, body: CreateCouponBody, token: String): ApiResult<CouponCode>
    /**
     * Updates a coupon by id and returns Unit.
     */
    suspend fun updateCoupon(venueId: String, couponId: String, body: UpdateCouponBody, token: String): ApiResult<Unit>
    /**
     * Deletes a coupon by its id, not by its code, and returns no data.
     */
    suspend fun deleteCoupon(venueId: String, couponId: String, token: String): ApiResult<Unit>
}
