package com.google.firebase.a;

/**
 * Stand-in for Firebase's event: a payload published under its class.
 */
public class a<T> {

    private final Class<T> type;
    private final T payload;

    public a(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    /** The class the event is published under. */
    public Class<T> a() {
        return type;
    }

    /** The payload. */
    public T b() {
        return payload;
    }
}
