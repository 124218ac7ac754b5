/*
 * Pulls resultStatus and memo out of a payment result string and turns the status into a message
 * the user can read.
 */
package net.belrirel.alipay;

/**
 * 支付宝返回串 resultStatus={..};memo={..};result={..} 的解析
 */
public class Result {

	private String resultStatus;
	private String memo;

	public Result(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
	}

	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		// A null input or a missing key gives null. The value runs up to the next closing brace,
		// so "resultStatus={6001};memo={x}" gives "6001" and "x".
		int start = raw == null ? -1 : raw.indexOf(prefix);
		if (start < 0)
			return null;
		start += prefix.length();
		int end = raw.indexOf("}", start);
		return end < 0 ? null : raw.substring(start, end);
	}

	/**
	 * 可显示的支付结果
	 */
	public String getResult() {
		if ("9000".equals(resultStatus))
			return "支付成功";
		if ("8000".equals(resultStatus))
			return "支付结果确认中";
		if ("6001".equals(resultStatus))
			return "支付已取消";
		if ("6002".equals(resultStatus))
			return "网络连接出错";
		// For any other status, the memo is shown if it has text; otherwise a generic failure
		// message is shown.
		if (memo != null && memo.length() > 0)
			return memo;
		return "支付失败";
	}
}
