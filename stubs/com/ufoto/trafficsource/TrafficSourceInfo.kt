// Stand-in for the traffic-source SDK's result (com.ufoto.trafficsource.TrafficSourceInfo): the install's source and ad.
package com.ufoto.trafficsource

data class TrafficSourceInfo(val source: String? = null, val ad: String? = null)
