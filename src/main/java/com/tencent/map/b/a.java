/*
 * A singleton that accepts a key and code only if both pass i's format checks, a$1's checks
 * derived from the key pass, and characters 27 and 28 of the code encode a checksum over its first
 * 27 characters.
 */
package com.tencent.map.b;

public final class a
{
    private static a a_3;

    static {
        a_3 = null;
    }

    private a() {
        super();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized a a() {
        if (a_3 == null) {
            a_3 = new a();
        }
        return a_3;
    }

    /**
     * Each stage returns false before the later stages run.
     */
    public final boolean a(String key, String code) {
        if (!i.a(key)) {
            return false;
        }

        if (!i.b(code)) {
            return false;
        }

        if (!new a$1(this).a(key, code)) {
            return false;
        }

        // checksum over the first 27 characters of the code
        int pos = 0;
        int sum = 0;
        while (pos < 27) {
            sum = i.b[(sum ^ i.a(code.charAt(pos))) & 255] ^ sum >> 8 & 255;
            ++pos;
        }

        // characters 27 and 28 must encode the checksum
        int low = sum & 31;
        int high = sum >> 5 & 31;
        return !((code.charAt(27) != i.a.charAt(low)) ||
                (code.charAt(28) != i.a.charAt(high)));
    }
}
