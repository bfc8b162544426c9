// Buffers input for a block cipher and passes on whole blocks; the last block waits for doFinal.
package finance.util.crypto;

public abstract class CipherBase {
    protected BlockCipher cipher;
    protected byte[] buf;
    protected int bufOff;
    protected boolean encrypting;

    protected CipherBase(BlockCipher cipher) {
        this.cipher = cipher;
        this.buf = new byte[cipher.getBlockSize()];
    }

    public void init(boolean encrypting, CipherParameters params) {
        this.encrypting = encrypting;
        reset();
        cipher.init(encrypting, params);
    }

    /**
     * Processes len bytes of in and returns the number of bytes written to out. A full buffered
     * block is only passed on when more input follows, so the last block is always left for
     * doFinal (while decrypting it holds the padding).
     */
    public int processBlock(byte[] in, int inOff, int len, byte[] out, int outOff) {
        int resultLen = 0;
        int gap = buf.length - bufOff;
        if (len > gap) {
            System.arraycopy(in, inOff, buf, bufOff, gap);
            resultLen += cipher.processBlock(buf, 0, out, outOff);
            bufOff = 0;
            len -= gap;
            inOff += gap;
            while (len > buf.length) {
                resultLen += cipher.processBlock(in, inOff, out, outOff + resultLen);
                len -= buf.length;
                inOff += buf.length;
            }
        }
        System.arraycopy(in, inOff, buf, bufOff, len);
        bufOff += len;
        return resultLen;
    }

    public abstract int getOutputSize(int len);

    /** Processes the buffered block and resets the chain, also when it fails. */
    public abstract int doFinal(byte[] out, int outOff);

    protected void reset() {
        for (int i = 0; i < buf.length; i++) {
            buf[i] = 0;
        }
        bufOff = 0;
        cipher.reset();
    }
}
