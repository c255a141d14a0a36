/*
 * Ordered map with string keys whose add and set return the same instance, so calls chain and keep
 * insertion order; for example KV.code(true).add("msg", m) keeps code first.
 */
package me.kiwi.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 有序的键值对，可链式添加
 */
public class KV extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public static KV instance() {
        return new KV();
    }

    public static KV code(boolean code) {
        return instance().add("code", code);
    }

    public KV add(String key, Object value) {
        put(key, value);
        return this;
    }

    public KV set(Map<String, Object> map) {
        putAll(map);
        return this;
    }
}
