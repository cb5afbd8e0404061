/*
 * Receives a request's outcome: the Response on success, or the exception that stopped the
 * request.
 */
package org.zeus;

public interface ResultCallback<T> {
    void onSuccess(Response<T> result);

    void onError(Exception error);
}
