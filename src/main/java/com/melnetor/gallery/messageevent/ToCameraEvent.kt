package com.melnetor.gallery.messageevent

/** The camera tile asks for the system camera. */
class ToCameraEvent
