/*
 * Unchecked exception for storage failures, built from a message alone or from a message and its
 * underlying cause, such as an IOException.
 */
package me.kiwi.frwk.storage;

public class StorageException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
