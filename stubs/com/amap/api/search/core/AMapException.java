// Stand-in for AMap's com.amap.api.search.core.AMapException (old search API).
package com.amap.api.search.core;

public class AMapException extends Exception {

	public AMapException(String message) {
		super(message);
	}
}
