/* Stand-in for the Freshchat SDK's checked exception (see Freshchat). */
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {
    public MethodNotAllowedException(String message) {
        super(message);
    }
}
