/*
 * Checks that SPHelper stores a single object and a typed list under a key and reads them back
 * equal, and that putting null removes the value. The data class gives the value equality the
 * asserts rely on.
 */
package com.zalnevia.core.sp

import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SPHelperTest {

    data class User(val name: String, val tel: String)

    @Test
    fun modelsRoundTripAndNullClearsThem() {
        SPHelper.init(RuntimeEnvironment.getApplication(), "test")
        SPHelper.putModel("login_user", User("王老师", "13800000000"))
        assertEquals(User("王老师", "13800000000"), SPHelper.getModel("login_user", User::class.java))

        SPHelper.putModel("users", listOf(User("a", "1"), User("b", "2")))
        /**
         * The TypeToken keeps the List<User> element type, which a plain Class object would lose
         * to erasure.
         */
        assertEquals(listOf(User("a", "1"), User("b", "2")),
                SPHelper.getModel("users", object : TypeToken<List<User>>() {}))

        /**
         * The explicit type argument is needed because a bare null gives putModel no type to
         * infer.
         */
        SPHelper.putModel<User>("login_user", null)
        assertNull(SPHelper.getModel("login_user", User::class.java))
    }
}
