package test.liruimin.utils.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class GsonUtil {

    /** A JSON object as a map of its fields. */
    public static <T> Map<String, T> GsonToMaps(String json) {
        return new Gson().fromJson(json, new TypeToken<Map<String, T>>() {
        }.getType());
    }
}
