// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps (not the real library).
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** The Gson JSON format. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
