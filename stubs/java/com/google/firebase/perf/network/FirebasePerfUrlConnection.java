/*
 * Stand-in for Firebase Performance Monitoring's URL connection wrapper, which can't be had whole
 * here: performance monitoring is a service that is not rebuilt, so the connection goes back
 * unwrapped and unmeasured.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
