// Stand-in for the traffic-source SDK's callback (com.ufoto.trafficsource.TrafficSourceCallback).
package com.ufoto.trafficsource

interface TrafficSourceCallback {
    fun onComplete(info: TrafficSourceInfo?)
}
