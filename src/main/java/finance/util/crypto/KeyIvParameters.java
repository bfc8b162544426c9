// Cipher parameters plus an initialisation vector, as taken by the CBC mode.
package finance.util.crypto;

public class KeyIvParameters implements CipherParameters {
    private CipherParameters parameters;
    private byte[] iv;

    public KeyIvParameters(CipherParameters parameters, byte[] iv) {
        this.parameters = parameters;
        this.iv = new byte[iv.length];
        System.arraycopy(iv, 0, this.iv, 0, iv.length);
    }

    public byte[] getIv() {
        return iv;
    }

    public CipherParameters getParameters() {
        return parameters;
    }
}
