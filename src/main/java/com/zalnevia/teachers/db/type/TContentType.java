/*
 * Carries the generic type List<TContent> so Gson can decode TContent arrays.
 */
package com.zalnevia.teachers.db.type;

import com.google.gson.reflect.TypeToken;
import com.zalnevia.teachers.model.TContent;

import java.util.List;

public class TContentType extends TypeToken<List<TContent>> {
    public TContentType() {
    }
}
