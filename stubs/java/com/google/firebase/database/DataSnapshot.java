package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Realtime Database's DataSnapshot: a node with a key, a value and child
 * nodes.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;
    private final List<DataSnapshot> children;

    public DataSnapshot(String key, Object value, List<DataSnapshot> children) {
        this.key = key;
        this.value = value;
        this.children = children == null ? new ArrayList<DataSnapshot>() : children;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
