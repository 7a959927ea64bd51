package io.github.velvolix.core.utils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a JSON request body.
 */
public final class RequestJsonUtil {

    private RequestJsonUtil() {
    }

    /**
     * The fields of a JSON object body; a blank body gives an empty map, and a body that is not a
     * JSON object throws.
     */
    public static Map<String, Object> getRequestJsonMap(String body) {
        if (!StringUtil.isNotBlank(body)) {
            return new HashMap<>(16);
        }
        return JSON.parseObject(body);
    }
}
