/*
 * Starts downloads by handing a URL and a target path to DownloadService.
 */
package com.zalnevia.core.network

import android.content.Context
import android.content.Intent
import com.zalnevia.core.service.DownloadService

object DownloadManager {

    fun download(url: String,path: String){

    }

    /**
     * Puts the path and URL in intent extras with the service's update action, then starts the
     * service from the given context.
     */
    fun download(context:Context, url:String, downloadPath: String){
        val intent = Intent(context,DownloadService::class.java).also {
            it.action = DownloadService.ACTION_UPDATE
            it.putExtra(DownloadService.EXTRA_NAME,downloadPath)
            it.putExtra(DownloadService.EXTRA_URL,url)
        }
        context.startService(intent)
    }

}
