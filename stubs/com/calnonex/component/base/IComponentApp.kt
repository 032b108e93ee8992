// Stand-in for the template engine's module-app contract (com.calnonex.component, not rebuilt):
// this build has no engine modules, so the list of module apps is empty.
package com.calnonex.component.base

import android.app.Application

interface IComponentApp {
    fun initModuleApp(application: Application)

    companion object {
        /** Class names of the engine's module apps, each initialised by reflection. */
        @JvmStatic
        fun moduleAppClassNames(): List<String> = emptyList()
    }
}
