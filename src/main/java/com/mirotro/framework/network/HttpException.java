/*
 * The single checked failure the market managers throw, built from either a message or the
 * underlying cause.
 */
package com.mirotro.framework.network;

/**
 * A request to the book market failed: no connection, an error status or an unreadable answer.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
