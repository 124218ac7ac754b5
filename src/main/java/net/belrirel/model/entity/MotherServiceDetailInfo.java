/*
 * Holds one maternal service order parsed from a JSONObject. It carries the package type, progress
 * as current and total counts, the price, the validity in days, a status code, the start, end and
 * creation dates, a day difference from today, the mother and doctor ids, an order number and a
 * display status. The constructor reads all eighteen keys, logs them, and rethrows any
 * JSONException as DataParseException. A null object leaves every field null. Every value stays a
 * string, so comparisons and arithmetic are left to callers.
 */
package net.belrirel.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 关于产服务的信息
 */
public class MotherServiceDetailInfo extends XtomObject {
	private String id;// 服务编号
	private String client_id;// 客户编号
	private String packtype;
	private String currentcount;// 当前第几条
	private String totalcount;// 总共多少条
	private String needfee;// 服务价格
	private String validdays;// 有效天数
	private String status;// 服务状态 1.关闭中(未生效 2.生效中（正在开通） 3.暂停（正在开但时间暂停中） 4.已停（已停止的服务）
	private String startdate;// 开始时间
	private String enddate;// 结束时间
	private String regdate;// 创建时间
	private String client_infor;// 跟今天时间相差的天数
	private String avatar;// 头像
	private String description;// 描述
	private String mother_id;

	private String doctor_id;
	private String out_trade_no;// 订单编号
	private String statustype;// 流程的状态为空不显示 2 是绿色 3 是灰色（正在开但时间暂停中 “退款中”） 4 是红色（
								// 已经退款
								// 若订单状态为【取消】订单字样（红色）。提示：不满三个字补齐三个字，如不满8天，补"不满"

	public MotherServiceDetailInfo(JSONObject jso) throws DataParseException {
		if (jso != null) {
			try {
				id = get(jso, "id");
				client_id = get(jso, "client_id");
				packtype = get(jso, "packtype");
				currentcount = get(jso, "currentcount");
				totalcount = get(jso, "totalcount");
				needfee = get(jso, "needfee");
				validdays = get(jso, "validdays");
				status = get(jso, "status");
				startdate = get(jso, "startdate");
				enddate = get(jso, "enddate");
				regdate = get(jso, "regdate");
				avatar = get(jso, "avatar");
				client_infor = get(jso, "client_infor");
				description = get(jso, "description");
				mother_id = get(jso, "mother_id");
				doctor_id = get(jso, "doctor_id");
				out_trade_no = get(jso, "out_trade_no");
				statustype = get(jso, "statustype");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Test for null and for empty before matching the codes 2 to 4, because an empty value means
	 * no status label is shown.
	 */
	public String getStatustype() {
		return statustype;
	}

	/**
	 * Status is one of the codes 1 to 4 in string form, so compare it with equals. A null source
	 * object leaves it null.
	 */
	public String getStatus() {
		return status;
	}

	public String getMother_id() {
		return mother_id;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	@Override
	public String toString() {
		return "MotherServiceDetailInfo [id=" + id
				+ ", client_id="
				+ client_id + ", packtype=" + packtype + ", currentcount="
				+ currentcount + ", totalcount=" + totalcount + ", needfee="
				+ needfee + ", validdays=" + validdays + ", status=" + status
				+ ", startdate=" + startdate + ", enddate=" + enddate
				+ ", regdate=" + regdate + ", client_infor=" + client_infor
				+ ", avatar=" + avatar + ", mother_id" + "=" + mother_id
				+ ", doctor_id" + "=" + doctor_id + ", description"
				+ "=" + description + ", out_trade_no" + "=" + out_trade_no
				+ ", statustype" + "=" + statustype + "]";
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getPacktype() {
		return packtype;
	}

	public String getTotalcount() {
		return totalcount;
	}

	public String getNeedfee() {
		return needfee;
	}

	/**
	 * validdays is a day count in string form. This class does no date arithmetic, so enddate is
	 * taken as read, not computed.
	 */
	public String getValiddays() {
		return validdays;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getClient_infor() {
		return client_infor;
	}

	/**
	 * currentcount and totalcount together give progress: for example, 3 and 10 mean the third of
	 * ten items. Both must be parsed to numbers before any division.
	 */
	public String getCurrentcount() {
		return currentcount;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getRegdate() {
		return regdate;
	}
}
