/*
 * Progress counters for one download, synchronized because downloader threads add bytes while the
 * main thread reads them; reset zeroes the count for each attempt.
 */
package xtom.frame.fileload;

/**
 * 下载进度信息
 */
public class FileInfo {

	private int contentLength;

	private int currentLength;

	synchronized void reset(int contentLength) {
		this.contentLength = contentLength;
		this.currentLength = 0;
	}

	synchronized void add(int length) {
		currentLength += length;
	}

	/**
	 * 已下载字节数
	 */
	public synchronized int getCurrentLength() {
		return currentLength;
	}

	/**
	 * 文件总字节数，未知时为-1
	 */
	public synchronized int getContentLength() {
		return contentLength;
	}
}
