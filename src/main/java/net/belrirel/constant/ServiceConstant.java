/*
 * Fixed request source, store label, success and failure status codes, and chat page size.
 */
package net.belrirel.constant;

public class ServiceConstant {
	public static final String APPFROM = "1";

	
	public static final String STORE_NAME="应用宝";
	public static final int STATUS_SUCCESS=1;
	public static final int STATUS_FAILED=0;
	
	public static final int CHATPAGE_COUNT=10;
}
