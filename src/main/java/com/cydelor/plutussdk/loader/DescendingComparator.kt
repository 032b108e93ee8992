/*
 * Orders ad unit configs by price from highest to lowest, by calling compareValues with its
 * operands swapped.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdUnitConfig

/**
 * 按收益降序排序
 */
private class DescendingComparator : Comparator<AdUnitConfig> {
    override fun compare(o1: AdUnitConfig, o2: AdUnitConfig): Int {
        return compareValues(o2.price, o1.price)
    }
}
