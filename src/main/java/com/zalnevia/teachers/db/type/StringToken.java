/*
 * Carries List<String> as a runtime type for decoding JSON string arrays.
 */
package com.zalnevia.teachers.db.type;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StringToken extends TypeToken<List<String>> {
    public StringToken() {
    }
}
