package ms.request;

import ms.common.Constants;

/** One request to the app's server: where it goes and what it sends. */
public abstract class RequestTask {
    /** Path and query under the server address, e.g. "config?m=name". */
    public abstract String getPath();

    /** The body of a POST, or null for a GET. */
    public String getBody() {
        return null;
    }

    /** The server address, from the app's "server_url" setting. */
    public String getServer() {
        // Never null: "" when the setting is absent or is not a string.
        return Constants.get("server_url");
    }
}
