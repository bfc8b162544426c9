// A raw symmetric key (16 bytes for AES-128).
package finance.util.crypto;

public class CipherKey implements CipherParameters {
    private byte[] key;

    public CipherKey(byte[] key) {
        this.key = new byte[key.length];
        System.arraycopy(key, 0, this.key, 0, key.length);
    }

    public byte[] getKey() {
        return key;
    }
}
