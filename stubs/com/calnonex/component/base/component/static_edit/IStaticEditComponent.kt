// Stand-in for the template engine's static edit component interface (com.calnonex.component, not
// rebuilt): the view the engine draws a static template into.
package com.calnonex.component.base.component.static_edit

import android.view.View

interface IStaticEditComponent {
    val staticEditView: View?
}
