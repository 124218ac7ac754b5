package net.belrirel.alipay;

/**
 * 字符串常量，主要用来存储支付宝秘钥信息。
 * 
 */

public final class Keys {
	/** 商户公钥 */
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCrmWqfQaenc4c1IGEYBU6ufwC/"
			+ "HQ11AI+h/Vbd MkArRTi2EGftFcmpt5ow1LwfVxLSRNaGY7eCh7jVZpFSE7qrUJLI"
			+ "QOScz+MjSt9JrsfMAIluv+Ug +wPyB9OFJOiir3yfy2eYYz3+ZjqJLkin876yPdx1"
			+ "oedBRudAyt+HjMnKYQIDAQAB";
}
