/*
 * Holds one member's six string fields. DBMemberDao reads and writes them in the declared order,
 * memberId first and portrait last.
 */
package com.zalnevia.teachers.db.entity;

import org.greenrobot.greendao.annotation.Entity;

/**
 * 通知对象的本地记录（搜索用）. The greenDAO entity behind DBMemberDao; the constructor takes the
 * columns in this order (Convert.kt builds it positionally).
 */
@Entity
public class DBMember {
    /**
     * Any of the six may be null; bindValues then leaves the column NULL.
     */
    private String memberId;
    private String name;
    private String type;
    private String initials;
    private String no;
    private String portrait;

    /**
     * The order of the parameters must match DBMemberDao.Properties. readEntity passes the cursor
     * values by position and all of them are Strings, so a swap would still compile but would put
     * values into the wrong fields.
     */
    public DBMember(String memberId, String name, String type, String initials, String no, String portrait) {
        this.memberId = memberId;
        this.name = name;
        this.type = type;
        this.initials = initials;
        this.no = no;
        this.portrait = portrait;
    }

    /**
     * Gives an empty instance to be filled field by field through the setters.
     */
    public DBMember() {
    }

    public String getMemberId() {
        return this.memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInitials() {
        return this.initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getNo() {
        return this.no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getPortrait() {
        return this.portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
