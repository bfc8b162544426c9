// Unchecked error for a buffer that is too short or input that is not a whole, well-padded block.
package finance.util.crypto;

public class DataLengthException extends RuntimeException {
    public DataLengthException(String message) {
        super(message);
    }
}
