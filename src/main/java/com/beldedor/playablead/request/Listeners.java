/*
 * Two callback interfaces: a typed result callback and a failure signal that carries no details.
 */
package com.beldedor.playablead.request;

public class Listeners {

    public interface ResultListener<T> {
        void onResult(T response);
    }

    public interface ErrorListener {
        void onFailure();
    }
}
