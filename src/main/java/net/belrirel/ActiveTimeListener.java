/*
 * One callback, saveTime, with no arguments or return value.
 */
package net.belrirel;

/**
 * 退出登录前上报本次使用时长
 */
public interface ActiveTimeListener {
	void saveTime();
}
