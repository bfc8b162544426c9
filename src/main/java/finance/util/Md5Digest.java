/*
 * Computes the MD5 digest of a string, either as a 32-character upper-case hex string or as 16 raw
 * bytes. padMessage packs the characters into little-endian 32-bit words, appends the 0x80 marker
 * and puts the bit length in the second-to-last word. hash and hashToBytes then run the same four
 * 16-step rounds over each 16-word block. The four round helpers pick a bit-mixing function and
 * pass it to stepCore, which does the add, rotate and add. addUnsigned does all additions modulo
 * 2^32, and the two public methods differ only in how the final four words are written out.
 */
package finance.util;

public final class Md5Digest {
    private String hexDigits = "0123456789ABCDEF";

    /**
     * Emits the word's bytes from the lowest byte up, with the high nibble first in each;
     * 0x67452301 becomes "01234567", which gives the standard MD5 hex byte order.
     */
    private String toHex(final int input) {
        String str = "";
        for (int j = 0; j <= 3; j++) {
            str = new StringBuffer().append(str).append(hexDigits.charAt((input >> ((j << 3) + 4)) & 0x0F)).append(hexDigits.charAt((input >> (j << 3)) & 0x0F)).toString();
        }
        return str;
    }

    /**
     * The word count is a multiple of 16 and leaves room for the marker and the length. For 3
     * characters, ((3 + 8) >> 6) + 1 = 1 block of 16 words. For 55 characters it is still 1 block,
     * but 56 characters need 2 blocks, because the marker byte and the 8-byte length no longer
     * fit.
     */
    private static int[] padMessage(final String input) {
        final int wordCount = (((input.length() + 8) >> 6) + 1) << 4;
        final int[] words = new int[wordCount];
        for (int i = 0; i < wordCount; i++) {
            words[i] = 0;
        }
        int i;
        for (i = 0; i < input.length(); i++) {
            // Character i goes into byte i % 4 of word i / 4, so the first character sits in the
            // lowest byte.
            words[i >> 2] |= input.charAt(i) << ((i % 4) << 3);
        }
        // After the loop i equals the length, so the 0x80 marker lands in the byte just after the
        // last character.
        words[i >> 2] |= 0x80 << ((i % 4) << 3);
        // The length is stored in bits, for example 3 characters gives 24; only the low 32 bits
        // are kept, and the last word stays 0.
        words[wordCount - 2] = input.length() << 3;
        return words;
    }

    private static int addUnsigned(final int x, final int y) {
        // Adds the low 31 bits of each value, then folds both sign bits in with XOR. The result
        // matches ordinary 32-bit wrapping addition, so a carry out of bit 31 is dropped.
        return ((x & 0x7FFFFFFF) + (y & 0x7FFFFFFF)) ^ (x & 0x80000000) ^ (y & 0x80000000);
    }

    /**
     * Adds a, the mixed value f, the message word x and the constant t, rotates the sum left by s
     * bits, and adds b.
     */
    private int stepCore(final int f, final int a, final int b, final int x, final int s, final int t) {
        final int tmp = addUnsigned(addUnsigned(a, f), addUnsigned(x, t));
        return addUnsigned((tmp << s) | (tmp >>> (32 - s)), b);
    }

    /**
     * Round 1 mixer: each bit of c or d is chosen by the matching bit of b.
     */
    private int funcF(final int a, final int b, final int c, final int d, final int x, final int s, final int t) {
        return stepCore((b & c) | (~b & d), a, b, x, s, t);
    }

    /**
     * Round 2 mixer: each bit of b or c is chosen by the matching bit of d.
     */
    private int funcG(final int a, final int b, final int c, final int d, final int x, final int s, final int t) {
        return stepCore((b & d) | (c & ~d), a, b, x, s, t);
    }

    /**
     * Round 3 mixer: the parity of the three words.
     */
    private int funcH(final int a, final int b, final int c, final int d, final int x, final int s, final int t) {
        return stepCore(b ^ c ^ d, a, b, x, s, t);
    }

    /**
     * Round 4 mixer.
     */
    private int funcI(final int a, final int b, final int c, final int d, final int x, final int s, final int t) {
        return stepCore(c ^ (b | ~d), a, b, x, s, t);
    }

    /**
     * The four state words start at the standard MD5 initial values, and each 16-word block
     * updates them in place.
     */
    public final String hash(final String input) {
        final int[] words = padMessage(input);
        int a = 0x67452301;
        int b = 0xEFCDAB89;
        int c = 0x98BADCFE;
        int d = 0x10325476;

        // a2 to d2 hold the state from before this block; adding them back at the end feeds each
        // block's result into the next.
        for (int i = 0; i < words.length; i += 16) {
            final int a2 = a;
            final int b2 = b;
            final int c2 = c;
            final int d2 = d;
            // Round 1 reads message words 0 to 15 in order, and the rotation amounts cycle through
            // 7, 12, 17, 22. The state words rotate roles each step, so every call updates a
            // different one of a, d, c and b.
            a = funcF(a, b, c, d, words[i], 7, 0xD76AA478);
            d = funcF(d, a, b, c, words[i + 1], 12, 0xE8C7B756);
            c = funcF(c, d, a, b, words[i + 2], 17, 0x242070DB);
            b = funcF(b, c, d, a, words[i + 3], 22, 0xC1BDCEEE);
            a = funcF(a, b, c, d, words[i + 4], 7, 0xF57C0FAF);
            d = funcF(d, a, b, c, words[i + 5], 12, 0x4787C62A);
            c = funcF(c, d, a, b, words[i + 6], 17, 0xA8304613);
            b = funcF(b, c, d, a, words[i + 7], 22, 0xFD469501);
            a = funcF(a, b, c, d, words[i + 8], 7, 0x698098D8);
            d = funcF(d, a, b, c, words[i + 9], 12, 0x8B44F7AF);
            c = funcF(c, d, a, b, words[i + 10], 17, 0xFFFF5BB1);
            b = funcF(b, c, d, a, words[i + 11], 22, 0x895CD7BE);
            a = funcF(a, b, c, d, words[i + 12], 7, 0x6B901122);
            d = funcF(d, a, b, c, words[i + 13], 12, 0xFD987193);
            c = funcF(c, d, a, b, words[i + 14], 17, 0xA679438E);
            b = funcF(b, c, d, a, words[i + 15], 22, 0x49B40821);
            // Round 2 starts at word 1 and steps by 5 modulo 16, with rotations 5, 9, 14, 20.
            a = funcG(a, b, c, d, words[i + 1], 5, 0xF61E2562);
            d = funcG(d, a, b, c, words[i + 6], 9, 0xC040B340);
            c = funcG(c, d, a, b, words[i + 11], 14, 0x265E5A51);
            b = funcG(b, c, d, a, words[i], 20, 0xE9B6C7AA);
            a = funcG(a, b, c, d, words[i + 5], 5, 0xD62F105D);
            d = funcG(d, a, b, c, words[i + 10], 9, 0x02441453);
            c = funcG(c, d, a, b, words[i + 15], 14, 0xD8A1E681);
            b = funcG(b, c, d, a, words[i + 4], 20, 0xE7D3FBC8);
            a = funcG(a, b, c, d, words[i + 9], 5, 0x21E1CDE6);
            d = funcG(d, a, b, c, words[i + 14], 9, 0xC33707D6);
            c = funcG(c, d, a, b, words[i + 3], 14, 0xF4D50D87);
            b = funcG(b, c, d, a, words[i + 8], 20, 0x455A14ED);
            a = funcG(a, b, c, d, words[i + 13], 5, 0xA9E3E905);
            d = funcG(d, a, b, c, words[i + 2], 9, 0xFCEFA3F8);
            c = funcG(c, d, a, b, words[i + 7], 14, 0x676F02D9);
            b = funcG(b, c, d, a, words[i + 12], 20, 0x8D2A4C8A);
            // Round 3 starts at word 5 and steps by 3 modulo 16, with rotations 4, 11, 16, 23.
            a = funcH(a, b, c, d, words[i + 5], 4, 0xFFFA3942);
            d = funcH(d, a, b, c, words[i + 8], 11, 0x8771F681);
            c = funcH(c, d, a, b, words[i + 11], 16, 0x6D9D6122);
            b = funcH(b, c, d, a, words[i + 14], 23, 0xFDE5380C);
            a = funcH(a, b, c, d, words[i + 1], 4, 0xA4BEEA44);
            d = funcH(d, a, b, c, words[i + 4], 11, 0x4BDECFA9);
            c = funcH(c, d, a, b, words[i + 7], 16, 0xF6BB4B60);
            b = funcH(b, c, d, a, words[i + 10], 23, 0xBEBFBC70);
            a = funcH(a, b, c, d, words[i + 13], 4, 0x289B7EC6);
            d = funcH(d, a, b, c, words[i], 11, 0xEAA127FA);
            c = funcH(c, d, a, b, words[i + 3], 16, 0xD4EF3085);
            b = funcH(b, c, d, a, words[i + 6], 23, 0x04881D05);
            a = funcH(a, b, c, d, words[i + 9], 4, 0xD9D4D039);
            d = funcH(d, a, b, c, words[i + 12], 11, 0xE6DB99E5);
            c = funcH(c, d, a, b, words[i + 15], 16, 0x1FA27CF8);
            b = funcH(b, c, d, a, words[i + 2], 23, 0xC4AC5665);
            // Round 4 starts at word 0 and steps by 7 modulo 16, with rotations 6, 10, 15, 21.
            a = funcI(a, b, c, d, words[i], 6, 0xF4292244);
            d = funcI(d, a, b, c, words[i + 7], 10, 0x432AFF97);
            c = funcI(c, d, a, b, words[i + 14], 15, 0xAB9423A7);
            b = funcI(b, c, d, a, words[i + 5], 21, 0xFC93A039);
            a = funcI(a, b, c, d, words[i + 12], 6, 0x655B59C3);
            d = funcI(d, a, b, c, words[i + 3], 10, 0x8F0CCC92);
            c = funcI(c, d, a, b, words[i + 10], 15, 0xFFEFF47D);
            b = funcI(b, c, d, a, words[i + 1], 21, 0x85845DD1);
            a = funcI(a, b, c, d, words[i + 8], 6, 0x6FA87E4F);
            d = funcI(d, a, b, c, words[i + 15], 10, 0xFE2CE6E0);
            c = funcI(c, d, a, b, words[i + 6], 15, 0xA3014314);
            b = funcI(b, c, d, a, words[i + 13], 21, 0x4E0811A1);
            a = funcI(a, b, c, d, words[i + 4], 6, 0xF7537E82);
            d = funcI(d, a, b, c, words[i + 11], 10, 0xBD3AF235);
            c = funcI(c, d, a, b, words[i + 2], 15, 0x2AD7D2BB);
            b = funcI(b, c, d, a, words[i + 9], 21, 0xEB86D391);
            a = addUnsigned(a, a2);
            b = addUnsigned(b, b2);
            c = addUnsigned(c, c2);
            d = addUnsigned(d, d2);
        }

        // Concatenating a, b, c and d, each written lowest byte first, gives 32 upper-case hex
        // characters.
        return new StringBuffer().append(toHex(a)).append(toHex(b)).append(toHex(c)).append(toHex(d)).toString();
    }

    /**
     * Runs the same steps as hash but writes the digest as bytes; out needs at least 16 elements
     * or an ArrayIndexOutOfBoundsException is thrown.
     */
    public final void hashToBytes(final String input, final byte[] out) {
        final int[] words = padMessage(input);
        int a = 0x67452301;
        int b = 0xEFCDAB89;
        int c = 0x98BADCFE;
        int d = 0x10325476;

        // Same round sequence and constants as hash; a change to one must be made to both.
        for (int i = 0; i < words.length; i += 16) {
            final int a2 = a;
            final int b2 = b;
            final int c2 = c;
            final int d2 = d;
            a = funcF(a, b, c, d, words[i], 7, 0xD76AA478);
            d = funcF(d, a, b, c, words[i + 1], 12, 0xE8C7B756);
            c = funcF(c, d, a, b, words[i + 2], 17, 0x242070DB);
            b = funcF(b, c, d, a, words[i + 3], 22, 0xC1BDCEEE);
            a = funcF(a, b, c, d, words[i + 4], 7, 0xF57C0FAF);
            d = funcF(d, a, b, c, words[i + 5], 12, 0x4787C62A);
            c = funcF(c, d, a, b, words[i + 6], 17, 0xA8304613);
            b = funcF(b, c, d, a, words[i + 7], 22, 0xFD469501);
            a = funcF(a, b, c, d, words[i + 8], 7, 0x698098D8);
            d = funcF(d, a, b, c, words[i + 9], 12, 0x8B44F7AF);
            c = funcF(c, d, a, b, words[i + 10], 17, 0xFFFF5BB1);
            b = funcF(b, c, d, a, words[i + 11], 22, 0x895CD7BE);
            a = funcF(a, b, c, d, words[i + 12], 7, 0x6B901122);
            d = funcF(d, a, b, c, words[i + 13], 12, 0xFD987193);
            c = funcF(c, d, a, b, words[i + 14], 17, 0xA679438E);
            b = funcF(b, c, d, a, words[i + 15], 22, 0x49B40821);
            a = funcG(a, b, c, d, words[i + 1], 5, 0xF61E2562);
            d = funcG(d, a, b, c, words[i + 6], 9, 0xC040B340);
            c = funcG(c, d, a, b, words[i + 11], 14, 0x265E5A51);
            b = funcG(b, c, d, a, words[i], 20, 0xE9B6C7AA);
            a = funcG(a, b, c, d, words[i + 5], 5, 0xD62F105D);
            d = funcG(d, a, b, c, words[i + 10], 9, 0x02441453);
            c = funcG(c, d, a, b, words[i + 15], 14, 0xD8A1E681);
            b = funcG(b, c, d, a, words[i + 4], 20, 0xE7D3FBC8);
            a = funcG(a, b, c, d, words[i + 9], 5, 0x21E1CDE6);
            d = funcG(d, a, b, c, words[i + 14], 9, 0xC33707D6);
            c = funcG(c, d, a, b, words[i + 3], 14, 0xF4D50D87);
            b = funcG(b, c, d, a, words[i + 8], 20, 0x455A14ED);
            a = funcG(a, b, c, d, words[i + 13], 5, 0xA9E3E905);
            d = funcG(d, a, b, c, words[i + 2], 9, 0xFCEFA3F8);
            c = funcG(c, d, a, b, words[i + 7], 14, 0x676F02D9);
            b = funcG(b, c, d, a, words[i + 12], 20, 0x8D2A4C8A);
            a = funcH(a, b, c, d, words[i + 5], 4, 0xFFFA3942);
            d = funcH(d, a, b, c, words[i + 8], 11, 0x8771F681);
            c = funcH(c, d, a, b, words[i + 11], 16, 0x6D9D6122);
            b = funcH(b, c, d, a, words[i + 14], 23, 0xFDE5380C);
            a = funcH(a, b, c, d, words[i + 1], 4, 0xA4BEEA44);
            d = funcH(d, a, b, c, words[i + 4], 11, 0x4BDECFA9);
            c = funcH(c, d, a, b, words[i + 7], 16, 0xF6BB4B60);
            b = funcH(b, c, d, a, words[i + 10], 23, 0xBEBFBC70);
            a = funcH(a, b, c, d, words[i + 13], 4, 0x289B7EC6);
            d = funcH(d, a, b, c, words[i], 11, 0xEAA127FA);
            c = funcH(c, d, a, b, words[i + 3], 16, 0xD4EF3085);
            b = funcH(b, c, d, a, words[i + 6], 23, 0x04881D05);
            a = funcH(a, b, c, d, words[i + 9], 4, 0xD9D4D039);
            d = funcH(d, a, b, c, words[i + 12], 11, 0xE6DB99E5);
            c = funcH(c, d, a, b, words[i + 15], 16, 0x1FA27CF8);
            b = funcH(b, c, d, a, words[i + 2], 23, 0xC4AC5665);
            a = funcI(a, b, c, d, words[i], 6, 0xF4292244);
            d = funcI(d, a, b, c, words[i + 7], 10, 0x432AFF97);
            c = funcI(c, d, a, b, words[i + 14], 15, 0xAB9423A7);
            b = funcI(b, c, d, a, words[i + 5], 21, 0xFC93A039);
            a = funcI(a, b, c, d, words[i + 12], 6, 0x655B59C3);
            d = funcI(d, a, b, c, words[i + 3], 10, 0x8F0CCC92);
            c = funcI(c, d, a, b, words[i + 10], 15, 0xFFEFF47D);
            b = funcI(b, c, d, a, words[i + 1], 21, 0x85845DD1);
            a = funcI(a, b, c, d, words[i + 8], 6, 0x6FA87E4F);
            d = funcI(d, a, b, c, words[i + 15], 10, 0xFE2CE6E0);
            c = funcI(c, d, a, b, words[i + 6], 15, 0xA3014314);
            b = funcI(b, c, d, a, words[i + 13], 21, 0x4E0811A1);
            a = funcI(a, b, c, d, words[i + 4], 6, 0xF7537E82);
            d = funcI(d, a, b, c, words[i + 11], 10, 0xBD3AF235);
            c = funcI(c, d, a, b, words[i + 2], 15, 0x2AD7D2BB);
            b = funcI(b, c, d, a, words[i + 9], 21, 0xEB86D391);
            a = addUnsigned(a, a2);
            b = addUnsigned(b, b2);
            c = addUnsigned(c, c2);
            d = addUnsigned(d, d2);
        }

        // Writes each state word lowest byte first into out[0] to out[15], the same byte order
        // that hash prints in hex.
        int idx = 0;
        for (int i = 0; i < 4; i++) {
            out[idx++] = (byte)(a >> (i << 3));
        }
        for (int i = 0; i < 4; i++) {
            out[idx++] = (byte)(b >> (i << 3));
        }
        for (int i = 0; i < 4; i++) {
            out[idx++] = (byte)(c >> (i << 3));
        }
        for (int i = 0; i < 4; i++) {
            out[idx++] = (byte)(d >> (i << 3));
        }
    }
}
