package ms.callback;

import ms.error.PushException;

/** Hears the outcome of a registration with the message center. */
public interface RegisterListener {
    /**
     * Gets both ids when the registration succeeds.
     */
    void onRegistered(String clientId, String regId);

    void onRegisterFailed(PushException error);
}
