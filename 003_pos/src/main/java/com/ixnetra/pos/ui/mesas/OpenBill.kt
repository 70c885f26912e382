package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.TableInfo
import com.ixnetra.pos.core.model.TpvOrder

/** Cuenta abierta de una mesa. */
data class OpenBill(val table: TableInfo, val order: TpvOrder)
