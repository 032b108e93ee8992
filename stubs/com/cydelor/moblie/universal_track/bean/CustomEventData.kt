// Stand-in for the universal tracker SDK's custom event (com.cydelor.moblie.universal_track.bean): an event whose parameters the app fills in itself.
package com.cydelor.moblie.universal_track.bean

class CustomEventData : EventData()
