/*
 * Wraps one SharedPreferences file with typed getters and setters and stores objects as Gson JSON
 * strings. init must run first, since every other call reads the lateinit sp and fails before it
 * is set. A null model is written as an empty string, and each getModel reads an empty string back
 * as null, so null round-trips.
 */
package com.zalnevia.core.sp

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Collections

object SPHelper {
    lateinit var sp: SharedPreferences

    fun init(context: Context, spName: String) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a
     * following get sees the new value.
     */
    fun putString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    fun putFloat(key: String, value: Float) {
        sp.edit().putFloat(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    fun putStringSet(key: String, value: Set<String>) {
        sp.edit().putStringSet(key, value).apply()
    }

    /**
     * Missing keys give -1 for the numeric getters, false for booleans, and an empty string or
     * set, unless a default is passed.
     */
    fun getInt(name: String, default: Int = -1) = sp.getInt(name, default)

    fun getString(name: String, default: String = "") = sp.getString(name, default)!!

    fun getLong(name: String, default: Long = -1L) = sp.getLong(name, default)

    fun getFloat(name: String, default: Float = -1f) = sp.getFloat(name, default)

    fun getBoolean(name: String, default: Boolean = false) = sp.getBoolean(name, default)

    fun getStringSet(name: String, default: Set<String> = Collections.emptySet()) = sp.getStringSet(name, default)!!

    fun <T> putModel(key: String, value: T?) {
        if (value == null) {
            putString(key, "")
        } else {
            val s: String = Gson().toJson(value)
            putString(key, s)
        }
    }

    private inline fun <reified T> getModel(name: String): T? {
        val s: String? = getString(name)
        return if (!TextUtils.isEmpty(s)) {
            Gson().fromJson(s, T::class.java)
        } else {
            null
        }
    }

    /**
     * Takes a TypeToken so generic types such as lists keep their element type, which a plain
     * Class cannot carry.
     */
    fun <T> getModel(name: String, token: TypeToken<T>): T? {
        val s: String? = getString(name)
        return if (!TextUtils.isEmpty(s)) {
            Gson().fromJson(s, token.type)
        } else {
            null
        }
    }

    fun <T> getModel(name: String, classOf: Class<T>): T? {
        val s: String? = getString(name)
        return if (!TextUtils.isEmpty(s)) {
            Gson().fromJson<T>(s, classOf)
        } else {
            null
        }
    }
}
