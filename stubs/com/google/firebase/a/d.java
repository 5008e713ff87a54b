package com.google.firebase.a;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase's event bus: each published event reaches every handler subscribed to
 * its class, through the executor given with the handler.
 */
public class d {

    private final List<Subscription> subscriptions = new ArrayList<>();

    /** Subscribes the handler to the events published under the class. */
    public synchronized <T> void a(Class<T> type, Executor executor, b<? super T> handler) {
        subscriptions.add(new Subscription(type, executor, handler));
    }

    /** Publishes the event to the subscribers of its class. */
    @SuppressWarnings("unchecked")
    public void a(final a<?> event) {
        List<Subscription> current;
        synchronized (this) {
            current = new ArrayList<>(subscriptions);
        }
        for (final Subscription subscription : current) {
            if (subscription.type.equals(event.a())) {
                subscription.executor.execute(() -> ((b<Object>) subscription.handler).a((a<Object>) event));
            }
        }
    }

    private static class Subscription {
        final Class<?> type;
        final Executor executor;
        final b<?> handler;

        Subscription(Class<?> type, Executor executor, b<?> handler) {
            this.type = type;
            this.executor = executor;
            this.handler = handler;
        }
    }
}
