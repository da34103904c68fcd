/*
 * Carries List<Pair<String, String>> as a runtime type for Gson decoding.
 */
package com.zalnevia.teachers.db.type;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import kotlin.Pair;

public class PairToken extends TypeToken<List<Pair<String, String>>> {
    public PairToken() {
    }
}
