/*
 * Checks a code against a key: a sum is built from the key's characters and its length, seven
 * fixed positions of the code must equal characters of i.a picked by arithmetic on that sum, and
 * positions 0 and 1 must encode a table-driven checksum over the key. The first mismatch returns
 * false.
 */
package com.tencent.map.b;

class a$1 {
    final a this$0;

    a$1(a owner) {
        super();
        this.this$0 = owner;
    }

    /**
     * Reads code positions up to 26, so a shorter code throws StringIndexOutOfBoundsException.
     */
    public boolean a(String key, String code) {
        int keyLength = key.length();
        int pos = 0;
        int sum = 0;
        while (pos < keyLength) {
            sum += i.a(key.charAt(pos));
            ++pos;
        }

        // Multiplies the length by 129 (n plus n shifted left by 7): a length of 3 becomes 387
        // before it is XORed into the character sum.
        keyLength += keyLength << 7;
        sum = keyLength ^ sum;
        // Each index is masked with 31, so it always falls in the range 0 to 31.
        int check = (((sum * 9 + 10) / 3) + 36) & 31;
        if (code.charAt(4) != i.a.charAt(check)) {
            return false;
        }

        check = ((sum * 5 + 11) / 5) & 31;
        if (code.charAt(7) != i.a.charAt(check)) {
            return false;
        }

        check = ((((sum + 10) / 3) << 3) & 31);
        if (code.charAt(12) != i.a.charAt(check)) {
            return false;
        }

        check = (((sum * 3 + 19) / 9) & 31);
        if (code.charAt(14) != i.a.charAt(check)) {
            return false;
        }

        check = (((sum * 3 + 39) / 8) & 31);
        if (code.charAt(19) != i.a.charAt(check)) {
            return false;
        }

        check = ((((sum / 23) + 67) / 7) & 31);
        if (code.charAt(21) != i.a.charAt(check)) {
            return false;
        }

        check = ((((sum + 23) / 6 + 3) * 7) & 31);
        if (code.charAt(26) != i.a.charAt(check)) {
            return false;
        }
        
        // checksum over the key, encoded in characters 0 and 1 of the code
        pos = 0;
        sum = 0;
        while (pos < key.length()) {
            // Each step indexes i.b with the low byte of sum XOR the character value, then XORs in
            // sum shifted right 8 and masked to one byte.
            sum = i.b[(sum ^ i.a(key.charAt(pos))) & 255] ^ sum >> 8 & 255;
            ++pos;
        }

        // The checksum's low 5 bits must match character 0 and its next 5 bits character 1.
        if (code.charAt(0) != i.a.charAt(sum & 31)) {
                return false;
        }

        if (code.charAt(1) != i.a.charAt(sum >> 5 & 31)) {
        	return false;
        }
        
        return true;
    }
}
