package net.belrirel.chat;

/**
 * 聊天功能相关设置
 */
public class ChatConfig {
	
    /**
     * Slice size in KB for file messages.
     */
    public final static int     PACKAGE_SIZE 	 	= 60; 		// 聊天消息包大小单位(KB)
    public static final Boolean OFFLINE_MODE 	= false;
}
