package com.cydelor.base.bean

/**
 * Base of the server's JSON answers: a status [code] and a [message]; each answer adds its data.
 */
abstract class Response {
    abstract var code: Int
    abstract var message: String?
}
