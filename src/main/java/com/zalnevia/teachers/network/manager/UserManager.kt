/*
 * Holds the logged-in teacher's session and wraps the account endpoints of TeachersApi. The
 * current User is cached in a field and persisted under "login_user" through SPHelper. getUser
 * lazily restores it from storage, setUser writes it back, and both copy its token onto
 * RetrofitClient so later requests carry it. Most other methods hash credentials where needed and
 * hand back a KromiseCall for the caller to handle. saveAliCloudId stores the push id, and bundle
 * binds or unbinds it with the server, ignoring the result.
 */
package com.zalnevia.teachers.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.core.utils.EncryptUtils
import com.zalnevia.teachers.model.Subject
import com.zalnevia.teachers.model.SystemClock
import com.zalnevia.teachers.model.User
import com.zalnevia.teachers.network.KromiseCall
import com.zalnevia.teachers.network.TeachersApi

object UserManager {

    @JvmField var user: User? = null

    private var loggedIn = false

    fun setLogin(isLogin: Boolean) {
        loggedIn = isLogin
    }

    /**
     * True whenever a User is cached or can be restored from storage.
     */
    fun isLogin(): Boolean {
        return getUser() != null
    }

    fun getUser(): User? {
        if (user == null) {
            // Storage is read only while the field is null, so after one hit it is not read again.
            SPHelper.getModel("login_user", User::class.java)?.also { u ->
                user = u
                RetrofitClient.token = u.token
            }
        }
        return user
    }

    /**
     * Passing null stores null and leaves RetrofitClient.token unchanged.
     */
    fun setUser(value: User?) {
        user = value
        SPHelper.putModel("login_user", user)
        user?.also { RetrofitClient.token = it.token }
    }

    fun login(tel: String, code: String): KromiseCall<User> {
        // The value sent is the MD5 of phone followed by code, so tel "123" with code "456" hashes
        // the string "123456".
        val password = EncryptUtils.encryptMD5ToString(tel + code)
        return KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).login(tel, password, "teacher"))
    }

    fun logout(): KromiseCall<Any> {
        // The unbind request goes out before the logout call is built, and its outcome is not
        // awaited.
        bundle("unbind")
        return KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).logout())
    }

    fun saveAliCloudId(cloudId: String) {
        SPHelper.putString("ali_cloud_id", cloudId)
        // Binds at once only when a user exists. Otherwise the id just waits in storage for a
        // later bundle call.
        if (isLogin()) bundle()
    }

    private fun getAliCloudId(): String {
        return SPHelper.getString("ali_cloud_id")
    }

    fun getCode(tel: String, type: String = "login"): KromiseCall<Any> {
        return KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).getCode(tel, type))
    }

    fun updateUSet(): KromiseCall<Any> {
        // Requires a user; getUser()!! throws NullPointerException if none is cached or stored.
        val set = getUser()!!.set
        return KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).set(set.attendance, set.task, set.message))
    }

    fun update(portrait: String, failure: (String) -> Unit) {
        // Uploads first, then sends the file key. An error in either step reaches failure with
        // only its message.
        CommonManager.uploadFile(portrait).then { file ->
            KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).update(file.key)).then {
                getUser()!!.portrait = it.portrait
                updateLocal()
            }.catch_ { _, msg -> failure(msg) }
        }.catch_ { _, msg -> failure(msg) }
    }

    fun updateLocal() {
        // Re-saves the cached user so in-memory edits such as a new portrait reach storage.
        setUser(getUser())
    }

    fun getSubject(): List<Subject> {
        return getUser()!!.teacher!!.subjects
    }

    fun sign(): KromiseCall<Any> {
        return KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).sign())
    }

    fun checkToken(): KromiseCall<SystemClock> {
        return KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).checkToken())
    }

    fun changePwd(tel: String, old: String, password: String): KromiseCall<Any> {
        val oldPassword = EncryptUtils.encryptMD5ToString(tel + old)
        val newPassword = EncryptUtils.encryptMD5ToString(tel + password)
        return KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).changePwd(oldPassword, newPassword))
    }

    fun forgetPwd(tel: String, code: String, password: String): KromiseCall<Any> {
        val hashedCode = EncryptUtils.encryptMD5ToString(tel + code)
        val newPassword = EncryptUtils.encryptMD5ToString(tel + password)
        return KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).forgetPwd(tel, hashedCode, newPassword))
    }

    fun bundle(bind: String = "bind") {
        val id = getAliCloudId()
        // An empty stored id skips binding. Unbinding still goes out, carrying that empty id.
        if (bind == "bind" && id == "") return
        KromiseCall(RetrofitClient.getApi(TeachersApi::class.java).bindAccount(bind, "alipush", id)).then {
        }.catch_ { _, _ ->
        }
    }
}
