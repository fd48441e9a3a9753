/*
 * Wraps a string map in one Serializable so it can go into a Bundle; the map's own class must also
 * be serializable.
 */
package com.belmedor.jiaxin.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 用 Bundle 传递 Map
 */
public class SerializableMap implements Serializable {

    public Map<String, String> map;

    public SerializableMap(Map<String, String> map) {
        this.map = map;
    }
}
