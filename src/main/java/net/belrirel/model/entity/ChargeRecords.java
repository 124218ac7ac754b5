/*
 * Holds one payment record read from a JSON object, one string field per key of the same name via
 * the inherited get helper. A null object leaves every field null. A JSONException from any key
 * becomes a DataParseException. Each parsed record is logged through toString.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class ChargeRecords extends XtomObject {
	/**
	 * Amounts, statuses and times are all kept as the server's strings; total_fee is not converted
	 * to a number here.
	 */
	private String	id,				nickname,
					mother_id,		out_trade_no,
					regdate,		trade_no,
					total_fee,		trade_status,
					notify_reg_time,typename;
	public ChargeRecords(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				nickname = get(jsonObject, "nickname");
				mother_id = get(jsonObject, "mother_id");
				out_trade_no = get(jsonObject, "out_trade_no");
				regdate = get(jsonObject, "regdate");
				trade_no = get(jsonObject, "trade_no");
				total_fee = get(jsonObject, "total_fee");
				trade_status = get(jsonObject, "trade_status");
				notify_reg_time = get(jsonObject, "notify_reg_time");
				typename = get(jsonObject, "typename");
				// Logs all fields after parsing, including the trade numbers and amount.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}
	/**
	 * Used by the constructor's log line; lists every field.
	 */
	@Override
	public String toString() {
		return "ChargeRecords [id=" + id + ", nickname=" + nickname
				+ ", mother_id=" + mother_id + ", out_trade_no="
				+ out_trade_no + ", regdate=" + regdate + ", trade_no="
				+ trade_no + ", total_fee=" + total_fee + ", trade_status="
				+ trade_status + ", notify_reg_time=" + notify_reg_time
				+ ", typename=" + typename + "]";
	}
	/**
	 * Getters only, so a record does not change after it is built.
	 */
	public String getId() {
		return id;
	}
	public String getNickname() {
		return nickname;
	}
	public String getMother_id() {
		return mother_id;
	}
	public String getOut_trade_no() {
		return out_trade_no;
	}
	public String getRegdate() {
		return regdate;
	}
	public String getTrade_no() {
		return trade_no;
	}
	public String getTotal_fee() {
		return total_fee;
	}
	public String getTrade_status() {
		return trade_status;
	}
	public String getNotify_reg_time() {
		return notify_reg_time;
	}
	public String getTypename() {
		return typename;
	}
	
}
