/*
 * Supplies TypeListAdapter with each time period's name and its own isfinal value, passed through
 * unchanged.
 */
package net.belrirel.adapter;

import android.content.Context;

import java.util.ArrayList;

import net.belrirel.model.entity.GroupType_Time;

/**
 * 预产期/宝宝生日时间段列表
 */
public class GroupTypeTimeAdapter extends TypeListAdapter<GroupType_Time> {

	public GroupTypeTimeAdapter(Context context, ArrayList<GroupType_Time> list) {
		super(context, list);
	}

	@Override
	protected String getName(GroupType_Time type) {
		return type.getName();
	}

	@Override
	protected String getIsfinal(GroupType_Time type) {
		return type.getIsfinal();
	}
}
