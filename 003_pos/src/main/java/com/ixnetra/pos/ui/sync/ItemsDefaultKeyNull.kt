/*
 * Key function that returns null for any element given.
 */
package com.ixnetra.pos.ui.sync

private object ItemsDefaultKeyNull : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? = null
}
