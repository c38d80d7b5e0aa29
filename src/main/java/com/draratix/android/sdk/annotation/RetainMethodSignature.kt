package com.draratix.android.sdk.annotation

/**
 * Marks the methods of a native object that the core JS calls by name: the JS engine exposes
 * only these, and their signatures must stay as they are.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class RetainMethodSignature
