package com.ixnetra.pos.ui.ventas
