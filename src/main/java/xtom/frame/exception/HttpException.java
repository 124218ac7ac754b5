/*
 * Checked exception wrapping the cause of a failed network request.
 */
package xtom.frame.exception;

/**
 * 网络请求异常
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(Throwable cause) {
		super(cause);
	}
}
