/*
 * Checked exception that wraps the underlying cause of a failed data parse.
 */
package xtom.frame.exception;

/**
 * 数据解析异常
 */
public class DataParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataParseException(Throwable cause) {
		super(cause);
	}
}
