package com.ixnetra.pos.ui.shell

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ShiftData
import com.ixnetra.pos.core.model.money
import com.ixnetra.pos.core.model.pesos
import com.ixnetra.pos.core.model.totalPesos
import com.ixnetra.pos.core.util.localDateTimeLabel
import com.ixnetra.pos.core.util.localYmd
import com.ixnetra.pos.core.util.nowEpochMillis
import com.ixnetra.pos.core.util.parseIsoMillis
import com.ixnetra.pos.designsystem.components.AccentIconChip
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.components.ixnetraCardShadow
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.success
import com.ixnetra.pos.designsystem.theme.warning
import com.ixnetra.pos.ui.checkout.PaymentSession

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Inicio: saludo, aviso de ventas sin sincronizar, tarjetas de estado (turno, cobrado hoy, mesas)
 * y accesos rápidos a cada sección visible. Los datos se cargan una vez por venue (keyed al id).
 */
@Composable
fun HomeScreen(
  session: PaymentSession,
  staffName: String? = null,
  role: String? = null,
  tabs: List<ShellTab>,        // solo las secciones que ve este usuario
  onNavigate: (ShellTab) -> Unit,
) {
  val venueId = session.venue.id
  val pendingSync = session.sync.pendingCount

  // Estado cargado de la API al entrar al home (keyed al id del venue: se re-pide si cambia de local).
  // `loaded` hace que "Cobrado hoy" muestre "Cargando…" hasta terminar el primer intento.
  var shift by remember(venueId) { mutableStateOf<ShiftData?>(null) }
  var occupiedTables by remember(venueId) { mutableStateOf(0) }
  var hasTables by remember(venueId) { mutableStateOf(false) }
  var todaySales by remember(venueId) { mutableStateOf<Double?>(null) }
  var todayOrders by remember(venueId) { mutableStateOf(0) }
  var loaded by remember(venueId) { mutableStateOf(false) } // true tras el primer intento (ok o falló) → deja de mostrar "Cargando…"
  LaunchedEffect(venueId) {
    // The three requests run one after another, and only an Ok result overwrites state. A failed
    // call keeps the keyed defaults (null shift, zero or false tables, null sales), so a failed
    // shift load shows as "Sin turno abierto".
    shift = (withContext(Dispatchers.IO) { fetchCurrentShift(session) } as? ApiResult.Ok)?.value
    (withContext(Dispatchers.IO) { fetchTables(session) } as? ApiResult.Ok)?.value?.let { tables ->
      hasTables = tables.isNotEmpty(); occupiedTables = tables.count { it.status == "OCCUPIED" }
    }
    (withContext(Dispatchers.IO) { fetchOrders(session) } as? ApiResult.Ok)?.value?.data?.let { orders ->
      val today = localYmd(nowEpochMillis())
      // Solo lo cobrado hoy: órdenes PAID creadas en la fecha local de hoy.
      val paid = orders.filter {
        // Orders with no createdAt, or one parseIsoMillis can't read, fall out. The date is
        // compared in local time, and `== true` turns the null cases into false.
        it.paymentStatus == "PAID" && it.createdAt?.let { ca -> parseIsoMillis(ca) }?.let { ms -> localYmd(ms) == today } == true
      }
      // For example, two PAID orders today of 150.0 and 80.5 give todaySales 230.5 and todayOrders
      // 2. No matches give 0.0 and 0, which differs from null, the value left when the orders call
      // fails.
      todaySales = paid.sumOf { it.totalPesos }; todayOrders = paid.size
    }
    // This runs after all three attempts, so even if every call fails the card switches from
    // "Cargando…" to money(0.0).
    loaded = true // se intentó cargar (ok o falló): ya no se muestra "Cargando…"
  }

  val scroll = rememberScrollState()
  Column(
    Modifier
      .fillMaxSize()
      .verticalScroll(scroll)
      .padding(IxnetraTheme.spacing.huge),
    horizontalAlignment = Alignment.Start,
  ) {
    // Saludo con solo el primer nombre del staff; sin nombre, un "Hola" genérico.
    val firstName = staffName?.trim()?.substringBefore(" ")?.takeIf { it.isNotBlank() }
    // firstName is null for a null, empty or blank name. For example, "  Ana María " trims and
    // splits to "Ana".
    val greeting = if (firstName != null) "Hola, $firstName 👋" else "Hola 👋"
    Text(greeting, style = MaterialTheme.typography.displaySmall, fontWeight = FontWeight.Bold)
    // Nombre del local + rol traducido, si lo hay.
    Text(session.venue.name + (roleLabel(role)?.let { " · $it" } ?: ""), style = MaterialTheme.typography.titleMedium,
      color = MaterialTheme.colorScheme.onSurfaceVariant)
    Spacer(Modifier.height(IxnetraTheme.spacing.section))

    // Status-strip solo si hay ventas sin sincronizar.
    if (pendingSync > 0) {
      // The warning tint at 12% alpha keeps onSurface text legible on the strip.
      Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(IxnetraTheme.cornerRadius.md), color = warning.copy(alpha = 0.12f)) {
        Text(
          "⚠ $pendingSync ${if (pendingSync == 1) "venta sin sincronizar" else "ventas sin sincronizar"} — se enviarán al volver el internet.",
          Modifier.padding(IxnetraTheme.spacing.lg), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface,
        )
      }
      Spacer(Modifier.height(IxnetraTheme.spacing.lg))
    }

    // Resumen: tarjetas con ícono + acento de color + datos reales, todas con la misma altura
    // (IntrinsicSize.Max + fillMaxHeight). Cada una lleva a su sección.
    //   · Caja: "Turno abierto/Sin turno abierto" con inicio, ventas y propinas del turno.
    //   · Cobrado hoy: total cobrado + número de órdenes cobradas.
    //   · Mesas: solo si el negocio las tiene y el usuario ve la sección.
    Row(
      Modifier.fillMaxWidth().height(IntrinsicSize.Max),
      horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.lg),
      verticalAlignment = Alignment.Top,
    ) {
      // This local copy lets the delegated `shift` be smart-cast to non-null for every use inside
      // this card.
      val open = shift
      // When the user can't see CAJA, firstOrNull yields null and the button does nothing.
      StatusCard(
        modifier = Modifier.weight(1f),
        title = if (open != null) "Turno abierto" else "Sin turno abierto",
        icon = ShellTab.CAJA.icon,
        accent = if (open != null) success else MaterialTheme.colorScheme.error,
        lines = open?.let { data ->
          listOfNotNull(
            data.startTime?.let { parseIsoMillis(it) }?.let { localDateTimeLabel(it) }?.let { "Desde $it" },
            "Ventas: ${money(data.totalSales.pesos)}",
            "Propinas: ${money(data.totalTips.pesos)}",
          )
        }
          ?: listOf("Abre el turno para empezar a cobrar y cuadrar la caja."),
        actionLabel = if (open != null) "Ir a Caja" else "Abrir turno",
        onAction = { tabs.firstOrNull { it == ShellTab.CAJA }?.let(onNavigate) },
      )
      // Like Caja, the button is a no-op when VENTAS is not among `tabs`.
      StatusCard(
        modifier = Modifier.weight(1f),
        title = "Cobrado hoy",
        icon = ShellTab.VENTAS.icon,
        accent = accentColorFor(ShellTab.VENTAS),
        // Hasta que termina la carga (`loaded`) se muestra "Cargando…" en vez de un $0 que aún no es dato cierto.
        lines = if (!loaded) listOf("Cargando…")
          else listOf(money(todaySales ?: 0.0), "$todayOrders ${if (todayOrders == 1) "orden cobrada" else "órdenes cobradas"}"),
        bigFirstLine = loaded,
        actionLabel = "Ver ventas",
        onAction = { tabs.firstOrNull { it == ShellTab.VENTAS }?.let(onNavigate) },
      )
      // Both conditions are required, so onAction can navigate to MESAS directly without the
      // lookup in `tabs` the other cards use.
      if (hasTables && tabs.contains(ShellTab.MESAS)) {
        StatusCard(
          modifier = Modifier.weight(1f),
          title = "Mesas ocupadas",
          icon = ShellTab.MESAS.icon,
          // Con mesas ocupadas usa el acento de la sección; sin ninguna, success.
          accent = if (occupiedTables > 0) accentColorFor(ShellTab.MESAS) else success,
          lines = listOf(
            "$occupiedTables",
            if (occupiedTables == 1) "mesa con cuenta abierta" else "mesas con cuenta abierta",
          ),
          bigFirstLine = true,
          actionLabel = "Ir a Mesas", onAction = { onNavigate(ShellTab.MESAS) },
        )
      }
    }

    // Accesos rápidos: el resto de las secciones como tarjetas clicables; FlowRow las acomoda por filas.
    Spacer(Modifier.height(IxnetraTheme.spacing.section))
    Text("Accesos rápidos", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(IxnetraTheme.spacing.md))
    // Las acciones rápidas salen de los `tabs` que el usuario ve, excluyendo Inicio/Más.
    val actionTabs = tabs.filter { it != ShellTab.INICIO && it != ShellTab.MAS }
    FlowRow(
      horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
      verticalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.md),
    ) {
      // The fixed 180dp width gives every card the same size, so FlowRow wraps by count instead of
      // by label length.
      actionTabs.forEach { tab ->
        ActionCard(Modifier.width(180.dp), tabLabel(tab, session.venue), tab.icon, accentColorFor(tab)) { onNavigate(tab) }
      }
    }
  }
}

/**
 * Traduce el rol del staff a español para el subtítulo (sin distinguir mayúsculas).
 * OWNER/ADMIN/SUPERADMIN → "Administrador"; un rol desconocido se muestra tal cual; `null` → sin rol.
 */
private fun roleLabel(role: String?): String? = when (role?.uppercase()) {
  "WAITER" -> "Mesero"
  "HOST" -> "Anfitrión"
  "CASHIER" -> "Cajero"
  "MANAGER" -> "Gerente"
  "OWNER" -> "Administrador"
  "ADMIN" -> "Administrador"
  "SUPERADMIN" -> "Administrador"
  else -> role
}

/**
 * Tarjeta de estado: ícono + título + datos del momento + botón de acción
 * que lleva a la sección donde se ejecuta.
 */
@Composable
private fun StatusCard(
  modifier: Modifier,
  title: String,
  icon: ImageVector,
  accent: Color,
  lines: List<String>,
  bigFirstLine: Boolean = false,
  actionLabel: String,
  onAction: () -> Unit,
) {
  // fillMaxHeight here only equalizes the cards because the parent Row uses IntrinsicSize.Max.
  // Without it, each card would take its own height.
  Surface(
    modifier.fillMaxHeight().ixnetraCardShadow(),
    shape = RoundedCornerShape(IxnetraTheme.cornerRadius.xl),
    color = MaterialTheme.colorScheme.surface, // blanco
    shadowElevation = 0.dp,
  ) {
    Column(
      Modifier.fillMaxHeight().padding(IxnetraTheme.spacing.xl),
      horizontalAlignment = Alignment.Start,
    ) {
      AccentIconChip(icon, accent)
      Spacer(Modifier.height(IxnetraTheme.spacing.md))
      Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
      Spacer(Modifier.height(IxnetraTheme.spacing.sm))
      lines.forEachIndexed { i, line ->
        val big = bigFirstLine && i == 0
        Text(
          line,
          style = if (big) MaterialTheme.typography.displaySmall else MaterialTheme.typography.bodyMedium,
          fontWeight = if (big) FontWeight.Bold else FontWeight.Normal,
          color = if (big) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
        )
      }
      // Spacer flexible + botón pegado abajo en todas las tarjetas (aunque haya menos líneas).
      Spacer(Modifier.weight(1f).height(IxnetraTheme.spacing.md))
      PrimaryButton(actionLabel, onAction, fullWidth = true)
    }
  }
}

/** Tarjeta-acción clicable: ícono grande arriba + etiqueta abajo (mismo patrón que StatusCard). */
@Composable
private fun ActionCard(modifier: Modifier, label: String, icon: ImageVector, accent: Color, onClick: () -> Unit) {
  // The fixed 128dp height keeps quick-access cards level across FlowRow rows regardless of label
  // length.
  Surface(
    onClick = onClick,
    modifier = modifier.height(128.dp).ixnetraCardShadow(),
    shape = RoundedCornerShape(IxnetraTheme.cornerRadius.xl),
    color = MaterialTheme.colorScheme.surface, // blanco
    shadowElevation = 0.dp,
  ) {
    Column(Modifier.padding(IxnetraTheme.spacing.lg), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
      AccentIconChip(icon, accent, size = 44.dp)
      Spacer(Modifier.height(IxnetraTheme.spacing.sm))
      Text(label, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
    }
  }
}
