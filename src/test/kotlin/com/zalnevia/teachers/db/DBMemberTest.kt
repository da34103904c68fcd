package com.zalnevia.teachers.db

import com.zalnevia.teachers.app.data.DaoHelper
import com.zalnevia.teachers.model.NMember
import com.zalnevia.teachers.model.convert
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DBMemberTest {

    @Test
    fun savedMembersAreFoundByNameOrNoAsSearchActivityQueries() {
        val wang = NMember("s1", "王小明", "student", "W", "20190101", null)
        val members = listOf(wang, NMember("s2", "李华", "student", "L", "20190202", "http://p/2"), NMember("t1", "王老师", "teacher", "W", null, null))
        val dao = DaoHelper.getSession().dbMemberDao
        dao.deleteAll()
        dao.insertOrReplaceInTx(members.map { it.convert() })
        // SearchActivity.search's query
        fun search(words: String) = dao.queryBuilder().whereOr(DBMemberDao.Properties.Name.like("%$words%"),
                DBMemberDao.Properties.No.like("%$words%")).build().list().map { it.convert() }
        assertEquals(listOf(wang, members[2]), search("王"))
        assertEquals(listOf(members[1]), search("0202"))
        assertEquals(emptyList<NMember>(), search("赵"))
    }
}
