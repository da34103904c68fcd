package com.zalnevia.teachers.app.data

import android.content.Context
import com.zalnevia.teachers.db.DaoMaster
import com.zalnevia.teachers.db.DaoSession

/**
 * The greenDAO session over the app's SQLite database; init runs once in TeachersApp.
 */
object DaoHelper {

    private const val DB_NAME = "teachers.db"

    private lateinit var session: DaoSession

    fun init(context: Context) {
        session = DaoMaster(DaoMaster.DevOpenHelper(context, DB_NAME).writableDb).newSession()
    }

    fun getSession(): DaoSession = session
}
