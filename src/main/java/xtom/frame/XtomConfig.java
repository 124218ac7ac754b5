/*
 * Holds public, mutable static settings for logging, retry counts, text encoding, timeout and
 * image cache sizes; any code may reassign them at runtime.
 */
package xtom.frame;

public class XtomConfig {

	/** 是否开启Log */
	public static boolean LOG = true;

	/** HTTP访问尝试次数 */
	public static int TRYTIMES_HTTP = 3;

	/** IMAGE访问尝试次数 */
	public static int TRYTIMES_IMAGE = 3;

	/** HTTP数据编码格式 */
	public static String ENCODING = "UTF-8";

	/** HTTP超时 */
	public static int TIMEOUT = 10 * 1000;

	/** 外存缓存大小 */
	public static int IMAGES_EXTERNAL = 200;

	/** 内存缓存大小 */
	public static int IMAGES_INTERNAL = 100;

}
