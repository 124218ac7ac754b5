/*
 * Parses a bank from JSON by handing it straight to the shared Bank model.
 */
package net.belrirel.expert.entity;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 银行（与妈咪端同一数据）
 */
public class Bank extends net.belrirel.model.entity.Bank {

	public Bank(JSONObject json) throws DataParseException {
		super(json);
	}
}
