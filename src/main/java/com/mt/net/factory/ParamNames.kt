/*
 * Runtime-retained field annotation carrying one string name, readable by reflection.
 */
package com.mt.net.factory

/**
 *参数注解
 */
@MustBeDocumented
@Target(AnnotationTarget.FIELD)
@Retention(
        AnnotationRetention.RUNTIME
)
annotation class ParamNames(val value:String)
