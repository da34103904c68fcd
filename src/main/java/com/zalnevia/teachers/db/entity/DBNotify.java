/*
 * Holds one push or slice notification whose image list and class list are kept as JSON text in
 * image and clazz, the form that gets stored. getImages and getClasses decode that text on their
 * first call and cache the result in images and classes. setImages and setClasses encode a list
 * back into the text and clear the cache, so the next read decodes again. The remaining accessors
 * only copy fields.
 */
package com.zalnevia.teachers.db.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalnevia.teachers.db.type.PairToken;
import com.zalnevia.teachers.db.type.StringToken;

import java.util.List;

import kotlin.Pair;

/**
 * 普惠、切片内容，存成json
 */
public class DBNotify {
    public Long id;
    public String content;
    public String reply;
    public boolean shouldReply;
    /**
     * JSON array of strings written by setImages; "" means no images, so an object built with the
     * default constructor starts with none.
     */
    public String image = "";//普惠(人工推送)图片或语音用;
    public String clazz = "";//普惠(人工推送)才会携带班级信息，推送项
    public String pushType = "push";
    /**
     * Decoded view of image, filled lazily by getImages and null until then.
     */
    public List<String> images;
    public List<Pair<String, String>> classes;

    public DBNotify() {
    }

    /**
     * @param id          主键
     * @param content     普惠或切片文本
     * @param reply       切片回复内容
     * @param shouldReply 切片回复 true，标准 false
     * @param image       包括文本、图片(选填)：普惠(人工推送)
     * @param clazz       是否携带班级信息(选填):普惠(人工推送)
     */
    public DBNotify(Long id, String content, String reply, boolean shouldReply, String image, String clazz, String pushType) {
        this.id = id;
        this.content = content;
        this.reply = reply;
        this.shouldReply = shouldReply;
        this.image = image;
        this.clazz = clazz;
        this.pushType = pushType;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReply() {
        return this.reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public boolean isShouldReply() {
        return this.shouldReply;
    }

    public void setShouldReply(boolean shouldReply) {
        this.shouldReply = shouldReply;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getClazz() {
        return this.clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public List<String> getImages() {
        // TextUtils.isEmpty treats null like "", so both give null rather than an empty list;
        // otherwise the array is decoded once, e.g. ["a","b"] gives a list of two, and reused on
        // later calls.
        if (this.images == null && !TextUtils.isEmpty(image)) {
            this.images = new Gson().fromJson(image, new StringToken().getType());
        }
        return this.images;
    }

    public void setImages(List<String> images) {
        // A null or empty list is stored as "", so getImages returns null instead of decoding
        // "[]". The cached list is dropped, so getImages decodes the new value.
        this.images = null;
        if (images != null && !images.isEmpty()) {
            this.image = new Gson().toJson(images);
        } else {
            this.image = "";
        }
    }

    public List<Pair<String, String>> getClasses() {
        // Same lazy decode as getImages, using PairToken so each element becomes a Pair of two
        // strings; returns null when clazz is null or empty.
        if (this.classes == null && !TextUtils.isEmpty(clazz)) {
            this.classes = new Gson().fromJson(clazz, new PairToken().getType());
        }
        return this.classes;
    }

    public void setClasses(List<Pair<String, String>> classes) {
        // Clears the cache and writes the JSON the same way as setImages: a null or empty list
        // becomes "", so getClasses then returns null.
        this.classes = null;
        if (classes != null && !classes.isEmpty()) {
            this.clazz = new Gson().toJson(classes);
        } else {
            this.clazz = "";
        }
    }

    public boolean getShouldReply() {
        return this.shouldReply;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }
}
