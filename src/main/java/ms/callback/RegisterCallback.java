package ms.callback;

import ms.error.PushException;

/** What a caller of PushMessageStore.register hands in. */
public interface RegisterCallback {
    /**
     * A registration that fails comes here with the error.
     */
    void onFailure(PushException error);

    RegisterListener getRegisterListener();

    ServerSelection.Selector getSelector();
}
