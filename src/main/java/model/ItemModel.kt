package model

/** Marker for the data beans that list items are built from. */
interface ItemModel
