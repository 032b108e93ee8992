// Stand-in for the maker's small HTTP request SDK (com.cydelor.network.shine), a working replacement over OkHttp: the request methods.
package com.cydelor.network.shine.config

enum class RequestMethod {
    GET,
    POST,
    PUT,
    DELETE,
    HEAD,
    PATCH
}
