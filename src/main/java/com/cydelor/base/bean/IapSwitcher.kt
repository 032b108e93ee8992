package com.cydelor.base.bean

/**
 * Marks an Int that holds the remote "IAP switch" value (AppSettings2.getIapSwitch /
 * setIapSwitch).
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.FIELD,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.LOCAL_VARIABLE
)
annotation class IapSwitcher
