// A block cipher or mode working on one block at a time.
package finance.util.crypto;

public interface BlockCipher {
    void init(boolean encrypting, CipherParameters params);

    int getBlockSize();

    int processBlock(byte[] in, int inOff, byte[] out, int outOff);

    void reset();
}
