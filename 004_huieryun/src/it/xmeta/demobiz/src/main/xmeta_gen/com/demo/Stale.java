package com.demo;

/** left from an earlier generation: clean-meta-gen removes it */
public class Stale {
}
