/*
 * Mutable holder with two public fields; newof is a static factory equal to the constructor that
 * infers both type arguments.
 */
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

    public static <K, V> Pair<K, V> newof(K key, V value) {
        return new Pair<>(key, value);
    }
}
