/*
 * Stand-in for the helper class i of the map SDK's licence-key check (com.tencent.map.b.a). A
 * licence check stays in force: both checks refuse every key and every code, so a.a(key, code)
 * is always false. The alphabet and table are only there for the members a reads.
 */
package com.tencent.map.b;

final class i {
    static final String a = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    static final int[] b = new int[256];

    private i() {
    }

    /** Refuses every key. */
    static boolean a(String key) {
        return false;
    }

    /** Refuses every code. */
    static boolean b(String code) {
        return false;
    }

    /** The value of one character: its place in the alphabet, or -1. */
    static int a(char c) {
        return a.indexOf(c);
    }
}
