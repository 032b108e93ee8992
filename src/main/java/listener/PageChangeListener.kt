package listener

import androidx.recyclerview.widget.RecyclerView

/**
 * Page events of a pager banner: the ViewPager2 callbacks, plus the holder of the page that was
 * selected once it is laid out. Each has an empty body, so a caller overrides what it needs.
 */
abstract class PageChangeListener {
    open fun onPageSelected(position: Int) {}
    open fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    open fun onPageScrollStateChanged(state: Int) {}
    open fun onViewHolderChanged(holder: RecyclerView.ViewHolder?) {}
}
