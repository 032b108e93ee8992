package com.cydelor.base

import router.Router

/** The screens' entry to the router; every name hands back the one [Router]. */
object ArouterHelper {
    @JvmStatic
    fun getInstance(): Router = Router.getInstance()

    @JvmStatic
    fun get(): Router = getInstance()

    @JvmStatic
    fun getRouter(): Router = getInstance()

    @JvmStatic
    fun router(): Router = getInstance()
}
