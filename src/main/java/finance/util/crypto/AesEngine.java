// AES with 16-byte blocks; the block step is Bouncy Castle's AESEngine.
package finance.util.crypto;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

public class AesEngine implements BlockCipher {
    private AESEngine engine = new AESEngine();

    public void init(boolean encrypting, CipherParameters params) {
        if (!(params instanceof CipherKey)) {
            throw new IllegalArgumentException("invalid parameter passed to AES init");
        }
        engine.init(encrypting, new KeyParameter(((CipherKey) params).getKey()));
    }

    public int getBlockSize() {
        return 16;
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        return engine.processBlock(in, inOff, out, outOff);
    }

    // Legal before init: the engine keeps no state between blocks.
    public void reset() {
        engine.reset();
    }
}
