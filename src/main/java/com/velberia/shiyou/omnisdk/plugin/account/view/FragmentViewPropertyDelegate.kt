/*
 * Read-only property delegate that finds a View in a Fragment's view on first access and caches
 * it. The id comes from an explicit int, then an explicit resource name, then a name built from
 * the fragment class and the property name.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.view.View
import androidx.fragment.app.Fragment
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.plugin.account.camelToUnderscore
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FragmentViewPropertyDelegate<T : View>(
    private var viewId: Int = 0
) : ReadOnlyProperty<Fragment, T> {

    /**
     * Filled only when a lookup succeeds, so a failed lookup is retried on the next access.
     */
    private var targetView: T? = null

    private var viewIdName: String = ""

    /**
     * Name-based form: viewId stays 0, so getValue resolves this name at access time.
     */
    constructor(idName: String) : this() {
        this.viewIdName = idName
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        if (targetView == null) {
            // A local copy, so the resolved id is never written back to the field.
            var viewId = viewId
            try {
                // In LoginFragment, a property named loginButton resolves to
                // login_fragment_login_button.
                if (viewId <= 0) {
                    if (viewIdName.isNotEmpty()) {
                        viewId = viewIdName.getId(thisRef.requireContext())
                    } else {
                        val resId =
                            buildResourceIdName(thisRef::class.simpleName!!, property.name)
                        viewId = resId.getId(thisRef.requireContext())
                    }
                }
                // Gives null when the fragment has no view yet or the id is absent from it.
                targetView = thisRef.view?.findViewById(viewId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Throws NullPointerException when no view was found.
        return targetView!!
    }

    private fun buildResourceIdName(className: String, propertyName: String): String {
        return buildString {
            append(className.camelToUnderscore())
            append("_")
            append(propertyName.camelToUnderscore())
        }
    }
}
