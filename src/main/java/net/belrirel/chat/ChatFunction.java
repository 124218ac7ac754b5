/*
 * Static chat helpers that make random message ids and convert files to and from Base64 text.
 */
package net.belrirel.chat;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 聊天工具：消息包标识，文件与base64字串的互转
 */
public class ChatFunction {

	/**
	 * 生成新的消息包标识(也用作文件名)
	 */
	public static String getPackIdStr() {
		// Removing the dashes from a random UUID leaves 32 hex characters, which can be used
		// directly as a file name.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 读取文件，返回其base64字串
	 */
	public static String GetStrFromFile(String path) throws IOException {
		File file = new File(path);
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			int n;
			// read may return fewer bytes than asked for, so the loop continues until the buffer
			// is full or the stream ends.
			while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
				off += n;
			}
		} finally {
			in.close();
		}
		// NO_WRAP produces a single line with no line breaks.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * 把base64字串保存为文件
	 * @return 是否保存成功
	 */
	public static boolean SaveFileFromStr(String base64, String path) {
		try {
			// Malformed Base64 throws IllegalArgumentException, and like any IO error it makes the
			// method return false.
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			File file = new File(path);
			File dir = file.getParentFile();
			// Missing parent folders are created first. If mkdirs fails, the open below fails and
			// the method returns false.
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
