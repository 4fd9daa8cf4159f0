package com.ixbevo.polymathapp;

/**
 * Callback interface for the async task to post back its result.  The activity or fragment
 * needing access to the result will implement this interface and provide a method for use
 * when the async task is executed.
 */
public interface AsyncResponse {
    /**
     * Implementers receive the finished task's result here as three strings.
     */
    void processFinish(String username, String token, String email);
}
