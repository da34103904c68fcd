/*
 * Annotated Glide module that configures the app's Glide instance when Glide starts.
 */
package com.zalnevia.core.loader

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlideLoader : AppGlideModule(){
    override fun applyOptions(context: Context?, builder: GlideBuilder?) {
        // Caps the in-memory resource cache at 10 * 1024 * 1024 = 10,485,760 bytes; a null builder
        // skips this.
        builder?.setMemoryCache(LruResourceCache(10 * 1024 * 1024))
    }

    override fun registerComponents(context: Context?, glide: Glide?, registry: Registry?) {
        super.registerComponents(context, glide, registry)
    }

    /**
     * Turns off scanning the manifest for older Glide modules.
     */
    override fun isManifestParsingEnabled(): Boolean = false

}
