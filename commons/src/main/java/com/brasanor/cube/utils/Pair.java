package com.brasanor.cube.utils;

/**
 * 〈键值对〉<br>
 */
public class Pair<K, V> {

    public K key;

    public V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
