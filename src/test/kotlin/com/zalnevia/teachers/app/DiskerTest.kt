package com.zalnevia.teachers.app

import com.zalnevia.teachers.app.data.DirContext
import com.zalnevia.teachers.app.data.Disker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DiskerTest {

    @Test
    fun sizeCountsTheCachesAndClearCacheEmptiesThem() {
        val app = RuntimeEnvironment.getApplication()
        val start = Disker().size
        File(app.cacheDir, "http/a").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1000))
        File(DirContext.instance.getDir(DirContext.CACHE_DIR), "b").writeBytes(ByteArray(24))
        File(app.filesDir, "kept").writeBytes(ByteArray(50))
        assertEquals(start + 1024, Disker().size)

        Disker().clearCache()
        assertEquals(0L, Disker().size)
        assertTrue(app.cacheDir.isDirectory && File(app.filesDir, "kept").exists())
    }
}
