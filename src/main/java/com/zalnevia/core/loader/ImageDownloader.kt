/*
 * Holds a Context for saving an image given its URL.
 */
package com.zalnevia.core.loader

import android.content.Context

class ImageDownloader(private val context: Context){

    fun save(url:String){

    }
}
