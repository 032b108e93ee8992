package item

/** A list item whose resource is downloaded on demand; [itemType] is its view type in a list. */
interface DownloadableItem {
    var itemType: Int
}
