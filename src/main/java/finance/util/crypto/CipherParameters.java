// Marker for anything handed to a cipher's init: a key, or a key with an IV.
package finance.util.crypto;

public interface CipherParameters {
}
