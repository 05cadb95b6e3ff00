package com.zalmevik.baseutils.util

import android.content.Context
import android.text.format.Formatter
import java.io.File

/**
 * The app's cache: its internal and external cache folders.
 */
object MyDataCleanManager {
    /**
     * The size of both cache folders, as text such as "1.2 MB".
     */
    fun getTotalCacheSize(context: Context): String =
        Formatter.formatFileSize(context, cacheDirs(context).sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } })

    /**
     * Deletes what both cache folders hold; the folders stay.
     */
    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)
}
