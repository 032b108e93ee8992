package com.cydelor.edit.save

/** A share target: its order of preference, its name and the apps (packages) that serve it. */
internal data class ShareChannel(val priority: Int, val name: String, val packages: List<String>)
