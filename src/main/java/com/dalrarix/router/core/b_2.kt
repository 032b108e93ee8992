package com.dalrarix.router.core

import route.RouteLoader
import java.util.concurrent.ConcurrentHashMap

/** The route group registry: group name -> the loader that registers that group's paths. */
object b_2 {
    private val groups: MutableMap<String, RouteLoader> = ConcurrentHashMap()

    @JvmStatic
    fun d(): MutableMap<String, RouteLoader> = groups
}
