/*
 * Holds app-wide fixed values: a message attribute key checked by CommonUtils, a default screen
 * width, corner radii and a payment environment code.
 */
package net.belrirel.constant;

/**
 * 该类是关于本应用的常量信息
 */
public class MConstant {

	//消息扩展属性：语音通话
	 public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	
	//屏幕默认宽度
	public static final int WIDTH = 640;
	// 圆角半径
	public static final float ROUNDPX = 10;
	public static final float ROUNDPX1 = 90;
	public static final float ROUNDPX2 = 20;
	
	
	//银联
		//接口类型，00为正式环境，01为测试环境。
		public static final String UNIONPAY_TESTMODE = "00";
	public MConstant() {
		super();
	}

	
}
