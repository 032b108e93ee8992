/*
 * Chooses the subscription SKU: premium_weekly if any of the three weekly-plan config checks is
 * true, otherwise premium_monthly. The checks are evaluated in order and stop at the first true
 * one.
 */
package com.lanbetec.facefusion

import com.cydelor.base.BaseAppConfig

object PreviewSubProWeeklySku : Function0<String> {
    override fun invoke(): String =
        if (BaseAppConfig.isWeeklyPlanEnabled()
            || BaseAppConfig.isWeeklyPlanRegion()
            || BaseAppConfig.isWeeklyPlanGroup()
        ) {
            "premium_weekly"
        } else {
            "premium_monthly"
        }
}
