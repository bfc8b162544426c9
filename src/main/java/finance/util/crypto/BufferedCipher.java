// A buffered block cipher with PKCS#7 padding (1..blockSize pad bytes, each holding the count).
package finance.util.crypto;

/**
 * When encrypting, doFinal pads the bytes CipherBase holds back with PKCS#7 and ciphers the last
 * one or two blocks; when decrypting, it deciphers the held block, checks and strips its padding
 * and copies the data out.
 */
public class BufferedCipher extends CipherBase {
    public BufferedCipher(BlockCipher cipher) {
        super(cipher);
    }

    /**
     * Rounded to whole blocks: with 16-byte blocks a total of 20 gives 32, and a total of 32 gives
     * 48 when encrypting, for the extra pad block, and 32 when decrypting.
     */
    public int getOutputSize(int len) {
        int total = len + bufOff;
        int leftOver = total % buf.length;
        if (leftOver == 0) {
            return encrypting ? total + buf.length : total;
        }
        return total - leftOver + buf.length;
    }

    public int doFinal(byte[] out, int outOff) {
        int blockSize = buf.length;
        int resultLen = 0;
        try {
            if (encrypting) {
                // A full buffer goes out first and the padding then fills one whole block, so room
                // for two blocks is needed.
                if (bufOff == blockSize) {
                    if (outOff + 2 * blockSize > out.length) {
                        throw new DataLengthException("output buffer too short");
                    }
                    resultLen = cipher.processBlock(buf, 0, out, outOff);
                    bufOff = 0;
                }
                // With 5 of 16 bytes held, eleven bytes of value 11 follow.
                byte pad = (byte) (blockSize - bufOff);
                while (bufOff < blockSize) {
                    buf[bufOff++] = pad;
                }
                resultLen += cipher.processBlock(buf, 0, out, outOff + resultLen);
            } else {
                if (bufOff != blockSize) {
                    throw new DataLengthException("last block incomplete in decryption");
                }
                cipher.processBlock(buf, 0, buf, 0);
                // A count of 0 or above blockSize, or any pad byte that differs from it, is
                // rejected.
                int count = buf[blockSize - 1] & 0xff;
                if (count < 1 || count > blockSize) {
                    throw new DataLengthException("pad block corrupted");
                }
                for (int i = blockSize - count; i < blockSize; i++) {
                    if ((buf[i] & 0xff) != count) {
                        throw new DataLengthException("pad block corrupted");
                    }
                }
                resultLen = blockSize - count;
                if (outOff + resultLen > out.length) {
                    throw new DataLengthException("output buffer too short");
                }
                System.arraycopy(buf, 0, out, outOff, resultLen);
            }
            return resultLen;
        } finally {
            reset();
        }
    }
}
