/*
 * Checked error with a message, handed by RegisterTask to its listener.
 */
package ms.error;

public class PushException extends Exception {
    public PushException(String message) {
        super(message);
    }
}
