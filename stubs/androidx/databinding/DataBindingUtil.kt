// Stand-in for androidx.databinding.DataBindingUtil: finds the binding class that stands for a layout
// (layout dialog_sheet_tax_type -> <package>.databinding.DialogSheetTaxTypeBinding) and binds it.
package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T {
        val resources = inflater.context.resources
        val className = resources.getResourceEntryName(layoutId).split('_')
            .joinToString("") { it.replaceFirstChar(Char::uppercaseChar) } + "Binding"
        // Finds the binding class by reflection on its name, whereas the library uses its
        // generated binder mapper.
        val bindingClass = Class.forName("${resources.getResourcePackageName(layoutId)}.databinding.$className")
        val root = inflater.inflate(layoutId, parent, attachToParent)
        return bindingClass.getMethod("bind", View::class.java).invoke(null, root) as T
    }
}
