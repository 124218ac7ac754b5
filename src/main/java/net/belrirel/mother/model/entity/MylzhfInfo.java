/*
 * Holds four strings read from a JSON object: sign, merchantId, merchantOrderId and
 * merchantOrderTime. They are exposed through read-only getters, and the class neither checks nor
 * combines them.
 */
package net.belrirel.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class MylzhfInfo extends XtomObject{
	private String sign;
	private String merchantId;
	private String merchantOrderId;//订单ID
	private String merchantOrderTime;
	/**
	 * A null object leaves all four fields null. Reading stops at the first key that raises a
	 * JSONException, and that exception is rethrown as DataParseException.
	 */
	public MylzhfInfo(JSONObject jsonObject)throws DataParseException {
		if (jsonObject!=null) {
			try {
				this.sign=get(jsonObject,"sign");
				this.merchantId=get(jsonObject, "merchantId");
				this.merchantOrderId=get(jsonObject, "merchantOrderId");
				this.merchantOrderTime=get(jsonObject,"merchantOrderTime");
			} catch (JSONException e) {
				throw new DataParseException(e);
				}
		   }
	    }
	@Override
	public String toString() {
		return "MylzhfInfo [merchantId=" + merchantId
				+ ",merchantOrderId=" + merchantOrderId
			   +",merchantOrderTime=" + merchantOrderTime + ",sign="
			        + sign + "]";
	  }
    public String getMerchantId() {
	    return merchantId;
      }
    public String getMerchantOrderId() {
	    return merchantOrderId;
      }
    public String getMerchantOrderTime() {
	    return merchantOrderTime;
      }
    public String getSign() {
	    return sign;
      }
}
