// Stand-in for the template engine's component SDK (com.calnonex.component): a cell of a static
// edit template, known by its layer id. The engine is not rebuilt.
package com.calnonex.component.base.component.static_edit

interface IStaticCellView {
    fun getLayerId(): String
}
