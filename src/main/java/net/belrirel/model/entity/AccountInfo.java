/*
 * Holds fee and bank-card fields copied as strings from one JSON object; the constructor fills
 * them once and the getters read them back unchanged.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class AccountInfo extends XtomObject{
	private String blockfee;
	private String withdrawfee;
	private String cashingfee;
	private String bankname;
	private String bankcard;
	private String openbank;
	private String bankauthor;
    /**
     * A null object leaves all seven fields null. Otherwise each key is read in turn, and a
     * JSONException from any lookup aborts construction as DataParseException.
     */
    public AccountInfo(JSONObject json) throws DataParseException{
    	if (null != json) {
			try {
					  blockfee = get(json, "blockfee");
				   withdrawfee = get(json, "withdrawfee");
				   cashingfee = get(json, "cashingfee");
				   bankname = get(json, "bankname");
				   bankcard = get(json, "bankcard");
				   openbank = get(json, "openbank");
				   bankauthor = get(json, "bankauthor");
				   // This logs the fee fields only.
				   log_i("AccountInfo [blockfee=" + blockfee + ", withdrawfee=" + withdrawfee + ", cashingfee=" + cashingfee + "]");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
    }
    @Override
	public String toString() {
		// Unlike the constructor's log line, this string includes the bank fields as well as the
		// fees.
		return "AccountInfo [blockfee=" + blockfee + ", withdrawfee=" + withdrawfee + ", cashingfee=" + cashingfee
				+ ", bankname=" + bankname + ", bankcard=" + bankcard + ", openbank=" + openbank + ", bankauthor="
				+ bankauthor + "]";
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
