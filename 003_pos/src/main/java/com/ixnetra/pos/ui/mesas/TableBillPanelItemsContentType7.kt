package com.ixnetra.pos.ui.mesas
