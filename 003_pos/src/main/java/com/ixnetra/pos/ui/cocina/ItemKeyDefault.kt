/*
 * Item function that always returns null, whatever item it is given.
 */
package com.ixnetra.pos.ui.cocina

private object ItemKeyDefault : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
