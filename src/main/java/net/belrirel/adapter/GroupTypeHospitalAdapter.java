/*
 * Supplies TypeListAdapter with each hospital's name and a fixed isfinal value of "1" for every
 * entry.
 */
package net.belrirel.adapter;

import android.content.Context;

import java.util.ArrayList;

import net.belrirel.model.entity.GroupType_Hospital;

/**
 * 医院列表(按医院筛选专题)
 */
public class GroupTypeHospitalAdapter extends TypeListAdapter<GroupType_Hospital> {

	public GroupTypeHospitalAdapter(Context context, ArrayList<GroupType_Hospital> list) {
		super(context, list);
	}

	@Override
	protected String getName(GroupType_Hospital type) {
		// Each row is labelled with the hospital's name.
		return type.getName();
	}

	@Override
	protected String getIsfinal(GroupType_Hospital type) {
		// 医院为最终项，不显示箭头
		return "1";
	}
}
