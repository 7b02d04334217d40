/*
 * Thrown by TypeProcessor when a class being parsed lacks @MessageType.
 */
package com.galsanix.mockingbirds.protocol;

public class ProcessClassException extends Exception {

    public ProcessClassException(String message) {
        super(message);
    }
}
