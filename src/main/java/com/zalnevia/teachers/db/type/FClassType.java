/*
 * Carries the generic type List<FClass> so Gson can decode FClass arrays.
 */
package com.zalnevia.teachers.db.type;

import com.google.gson.reflect.TypeToken;
import com.zalnevia.teachers.model.FClass;

import java.util.List;

public class FClassType extends TypeToken<List<FClass>> {
    public FClassType() {
    }
}
