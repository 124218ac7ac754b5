/*
 * Parses a JSON object into an account's fee amounts and bank details, keeping every value as a
 * string. A null object leaves every field null. A JSONException from the inherited get helper is
 * wrapped in DataParseException, so callers handle a single exception type.
 */
package net.belrirel.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * Fields are set only by the constructor; the class exposes getters and no setters.
 */
public class AccountInfo extends XtomObject {
	
	private String blockfee;

	private String withdrawfee;

	private String cashingfee;

	private String bankname;
	private String bankcard;

	// 开户行
	private String openbank;

	// 开户人
	private String bankauthor;

	public AccountInfo(JSONObject jsonObject) throws DataParseException {
		super();
		if (jsonObject != null) {
			try {
				blockfee = get(jsonObject, "blockfee");
				withdrawfee = get(jsonObject, "withdrawfee");
				cashingfee = get(jsonObject, "cashingfee");
				bankname = get(jsonObject, "bankname");
				bankcard = get(jsonObject,"bankcard");
				openbank = get(jsonObject, "openbank");
				
				bankauthor = get(jsonObject, "bankauthor");
				
				// This logs the fee fields only.
				log_i("AccountInfo [blockfee=" + blockfee + ", withdrawfee=" + withdrawfee + ", cashingfee=" + cashingfee + "]");
			} catch (JSONException e) {
				// Wrapping aborts the whole object, so a failure on any key leaves the caller with
				// no instance.
				throw new DataParseException(e);
			}
		}
	}

	
	
	@Override
	public String toString() {
		// Unlike the constructor's log line, this includes bankname, bankcard, openbank and
		// bankauthor.
		return "AccountInfo [blockfee=" + blockfee + ", withdrawfee="
				+ withdrawfee + ", cashingfee=" + cashingfee + ", bankname="
				+ bankname + ", bankcard=" + bankcard + ", openbank=" + openbank
				+ ", bankauthor=" + bankauthor + "]";
	}



	public String getBlockfee() {
		return blockfee;
	}

	public String getWithdrawfee() {
		return withdrawfee;
	}

	public String getCashingfee() {
		return cashingfee;
	}

	public String getBankname() {
		return bankname;
	}

	public String getBankcard() {
		return bankcard;
	}

	public String getOpenbank() {
		return openbank;
	}

	public String getBankauthor() {
		return bankauthor;
	}

	
	
	
	
}
