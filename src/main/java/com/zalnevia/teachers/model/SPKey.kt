/*
 * Collects constant string keys grouped by cloud id, login, guide version, saved path and update.
 */
package com.zalnevia.teachers.model

object SPKey {

    const val CLOUD_ID = "ali_cloud_id"

    const val LOGIN_USER = "login_user"
    const val IS_FIRST_LOGIN = "is_first_login"

    const val GUIDE_VERSION = "guide_version"

    /**
     * Stored key text is save_path, not saved_path.
     */
    const val SAVED_PATH = "save_path"
    const val UPDATE_URL = "update_url"
    const val HAS_NEW_VERSION = "has_new_version"

    const val LAST_LOGIN_PHONE = "last_login_phone"
}
