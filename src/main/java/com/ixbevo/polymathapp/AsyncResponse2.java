package com.ixbevo.polymathapp;

/**
 * Callback interface for the async task to post back its result.  The activity or fragment
 * needing access to the result will implement this interface and provide a method for use
 * when the async task is executed.
 */
public interface AsyncResponse2 {
    /**
     * Signup result callback carrying a numeric status code and a message.
     */
    void processFinishSignup(int statusCode, String message);
}
