package ms.callback;

public class ServerSelection {
    /** Picks the message-center server address; given the app's own setting. */
    public interface Selector {
        /**
         * Returns the address to use, given the default one.
         */
        String select(String defaultServer);
    }
}
