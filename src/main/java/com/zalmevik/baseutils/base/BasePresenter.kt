package com.zalmevik.baseutils.base

/**
 * What a screen's presenter extends; BaseActivity names one as its type argument.
 */
open class BasePresenter
