/*
 * A checked exception that carries whatever failure SignEnc.sign met as its cause.
 */
package com.norvavel.ule.api.base.secret;

public class SignEncException extends Exception {

	private static final long serialVersionUID = 1L;

	public SignEncException(Throwable cause) {
		super(cause);
	}
}
