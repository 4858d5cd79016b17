// Stand-in for Firebase Functions (not served by any registry): answers callables from the game server's catalogue resource.
package com.google.firebase.functions;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpsCallableReference {

    private static final long DAY = 86400000L;
    private static final long WRITTEN_DAY = 1797465600000L / DAY;

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        Log.d("FirebaseFunctions", "call " + name + " " + data);
        try {
            switch (name) {
                case "checkContentCall":
                case "checkContentCallTester":
                    return catalogue();
                case "sendRewardNotification":
                    return Tasks.forResult(new HttpsCallableResult(Boolean.TRUE));
                default:
                    return unavailable();
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    // The resource is an array in the format of json/list.json; the answer maps each entry's key to the entry.
    private Task<HttpsCallableResult> catalogue() throws Exception {
        InputStream in = FirebaseFunctions.class.getClassLoader().getResourceAsStream("gameserver/catalogue.json");
        if (in == null) {
            return unavailable();
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            List<Map<String, Object>> entries = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(reader, new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
            HashMap<String, Object> result = new HashMap<>();
            // The catalogue was written on 2026-12-17; like a live server, its daily pictures move on a day a day.
            long shift = (System.currentTimeMillis() / DAY - WRITTEN_DAY) * DAY;
            for (Map<String, Object> entry : entries) {
                if ("daily".equals(entry.get("type"))) {
                    entry.put("date", (Long) entry.get("date") + shift);
                }
                result.put((String) entry.get("key"), entry);
            }
            return Tasks.forResult(new HttpsCallableResult(result));
        }
    }

    private Task<HttpsCallableResult> unavailable() {
        return Tasks.forException(new FirebaseFunctionsException(name + ": UNAVAILABLE", FirebaseFunctionsException.Code.UNAVAILABLE, null));
    }
}
