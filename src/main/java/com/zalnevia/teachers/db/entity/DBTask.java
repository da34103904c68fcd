/*
 * Holds one homework assignment whose class list and content list are stored as JSON text in clazz
 * and contents, while classes and contentList keep decoded copies in memory. The list getters
 * decode lazily on their first call and cache the result, returning an empty list when the text is
 * null or empty. The list setters replace both the cached list and its JSON at once, whereas
 * setClazz and setContents replace only the text.
 */
package com.zalnevia.teachers.db.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalnevia.teachers.db.type.FClassType;
import com.zalnevia.teachers.db.type.TContentType;
import com.zalnevia.teachers.model.FClass;
import com.zalnevia.teachers.model.TContent;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 作业实体，存储成json
 */
public class DBTask {
    public Long id;
    public String teacherId;
    public String title;
    public int subject;
    public int correctingWay;
    public Date deadline;
    public boolean online;
    private String clazz;//存储成json
    private String contents;//存储成json

    private List<FClass> classes;//内存中转用
    private List<TContent> contentList;//内存中转用


    public DBTask(Long id, String teacherId, String title, int subject, int correctingWay, Date deadline, boolean online, String clazz, String contents) {
        this.id = id;
        this.teacherId = teacherId;
        this.title = title;
        this.subject = subject;
        this.correctingWay = correctingWay;
        this.deadline = deadline;
        this.online = online;
        this.clazz = clazz;
        this.contents = contents;
    }

    public DBTask() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTeacherId() {
        return this.teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSubject() {
        return this.subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public int getCorrectingWay() {
        return this.correctingWay;
    }

    public void setCorrectingWay(int correctingWay) {
        this.correctingWay = correctingWay;
    }

    public Date getDeadline() {
        return this.deadline;
    }

    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }

    public boolean getOnline() {
        return this.online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public List<FClass> getClazzes() {
        // A non-empty clazz is parsed with FClassType; otherwise Collections.emptyList() is
        // cached, which is immutable, so callers must copy it before adding classes.
        if (classes == null) {
            if (!TextUtils.isEmpty(clazz)) {
                classes = new Gson().fromJson(clazz, new FClassType().getType());
            } else {
                classes = Collections.emptyList();
            }
        }
        return classes;
    }

    /**
     * Keeps the list and its JSON in step. Gson writes an empty list as "[]", which reads back as
     * an empty list, but a null list is written as "null", so the next getClazzes decodes it to
     * null rather than an empty list.
     */
    public void setClazzes(List<FClass> clazzes) {
        this.classes = clazzes;
        this.clazz = new Gson().toJson(clazzes);
    }

    public List<TContent> getContentList() {
        // Same lazy decode as getClazzes, using TContentType; missing text yields an immutable
        // empty list.
        if (contentList == null) {
            if (!TextUtils.isEmpty(contents)) {
                contentList = new Gson().fromJson(contents, new TContentType().getType());
            } else {
                contentList = Collections.emptyList();
            }
        }
        return contentList;
    }

    /**
     * Writes contentList and its JSON together, with the same "[]" and "null" results as
     * setClazzes.
     */
    public void setContentList(List<TContent> contentList) {
        this.contentList = contentList;
        this.contents = new Gson().toJson(contentList);
    }

    public String getClazz() {
        return this.clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getContents() {
        return this.contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
