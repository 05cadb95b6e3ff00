package com.zalmevik.baseutils.base

/**
 * The type argument of screens that have no presenter.
 */
class Nil : BasePresenter()
