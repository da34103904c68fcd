package com.zalnevia.teachers.app

import android.app.Application
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.teachers.R
import com.zalnevia.teachers.app.data.DaoHelper
import java.io.File

/**
 * Sets up preferences, the API client (host from R.string.api_host) and the database before any
 * screen opens, since a restored process may start on any activity.
 */
class TeachersApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        SPHelper.init(this, SP_NAME)
        RetrofitClient.init(getString(R.string.api_host), File(cacheDir, "http"))
        DaoHelper.init(this)
    }

    companion object {
        private const val SP_NAME = "teachers"

        lateinit var instance: TeachersApp
            private set
    }
}
