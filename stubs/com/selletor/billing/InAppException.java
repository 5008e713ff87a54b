package com.selletor.billing;

/**
 * Stand-in for the billing service's error.
 */
public class InAppException extends Exception {
    public InAppException(String message) {
        super(message);
    }
}
