// Stand-in for androidx.databinding.ViewDataBinding: the data-binding runtime is not served here, so
// the binding classes in com.seldavik.quotationpro.databinding are written by hand against this.
package androidx.databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner

abstract class ViewDataBinding(val root: View) {
    var lifecycleOwner: LifecycleOwner? = null
}
