package com.cydelor.edit.adapter

/** Which example pictures the AI editors' help shows: two photos merged (SOLO), two slots (DUO), one photo (SINGLE). */
enum class ExampleType {
    SOLO,
    DUO,
    SINGLE
}
