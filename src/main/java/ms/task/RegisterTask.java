/*
 * Runs on whichever thread calls run: it POSTs the client id, reg id and package name as JSON to
 * "push/register" on the server the selector picks, then calls exactly one of the listener's
 * onRegistered or onRegisterFailed.
 */
package ms.task;

import android.content.Context;

import org.json.JSONObject;
import org.zeus.RequestExecutor;

import ms.callback.RegisterListener;
import ms.callback.ServerSelection;
import ms.error.PushException;
import ms.request.RequestTask;
import ms.response.ResponseParser;

/** Registers the client with the message-center server and tells the listener the outcome. */
public class RegisterTask extends RequestTask implements Runnable {
    private final Context context;
    private final String clientId;
    private final String regId;
    private final RegisterListener listener;
    private final ServerSelection.Selector selector;

    public RegisterTask(Context context, String clientId, String regId, RegisterListener listener,
                        ServerSelection.Selector selector) {
        this.context = context;
        this.clientId = clientId;
        this.regId = regId;
        this.listener = listener;
        this.selector = selector;
    }

    @Override
    public String getPath() {
        return "push/register";
    }

    @Override
    public String getBody() {
        try {
            // A null client id is sent as "": with reg id "r1" the body starts
            // {"client_id":"","reg_id":"r1".
            return new JSONObject().put("client_id", clientId == null ? "" : clientId).put("reg_id", regId)
                    .put("package", context.getPackageName()).toString();
        } catch (Exception e) {
            // A null body makes the request a GET by RequestTask's rule.
            return null;
        }
    }

    @Override
    public String getServer() {
        String server = super.getServer();
        // The selector receives the "server_url" address and may return another.
        return selector == null ? server : selector.select(server);
    }

    @Override
    public void run() {
        try {
            new RequestExecutor(context, this, new ResponseParser() {
                @Override
                public Object parse(String body) throws Exception {
                    JSONObject answer = new JSONObject(body);
                    // A missing or false "ok" fails registration, with the whole answer in the
                    // message.
                    if (!answer.optBoolean("ok")) {
                        throw new PushException("Registration refused: " + body);
                    }
                    return null;
                }
            }).execute();
        } catch (Exception e) {
            if (listener != null) {
                // Other errors, such as a network failure, are wrapped with their toString as
                // message.
                listener.onRegisterFailed(e instanceof PushException ? (PushException) e : new PushException(e.toString()));
            }
            return;
        }
        // Outside the try, so an exception from onRegistered propagates out of run and never
        // reaches onRegisterFailed.
        if (listener != null) {
            listener.onRegistered(clientId, regId);
        }
    }
}
