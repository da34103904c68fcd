/*
 * Object exposing a download method that takes a URL string.
 */
package com.zalnevia.teachers.network.manager

object DownloadManager {

    fun download(url: String) {
    }
}
