/*
 * Function type supplying an optional designer, plus a default returning null.
 */
package com.cydelor.home.detail

import com.cydelor.base.bean.DesignerBean

typealias DesignerProvider = () -> DesignerBean.Designer?

val emptyDesignerProvider: DesignerProvider = { null }
