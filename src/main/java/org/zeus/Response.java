/*
 * Holds a status code and an optional payload; the one-argument constructor leaves data null.
 */
package org.zeus;

public class Response<T> {
    public final int code;
    public T data;

    public Response(int code) {
        this.code = code;
    }

    public Response(int code, T data) {
        this.code = code;
        this.data = data;
    }
}
