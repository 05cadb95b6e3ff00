package com.zalmevik.baseutils

import android.app.Application
import pers.victor.ext.Ext

/**
 * Holds the application for the shared helpers; App.onCreate calls with() first.
 */
object Common {
    lateinit var context: Application
        private set

    fun with(app: Application) {
        context = app
        Ext.with(app)
    }
}
