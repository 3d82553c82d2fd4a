/*
 * Checked exception that carries an integer error code with its message, read back through
 * getCode.
 */
package com.alsara.msn;

@SuppressWarnings("serial")
public final class ErrorCodeException extends Exception {
    private final int code;

    public ErrorCodeException(final int code, final String msg) {
        super(msg);
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
