/*
 * Supplies TypeListAdapter with each group type's name and its own isfinal value.
 */
package net.belrirel.adapter;

import android.content.Context;

import java.util.ArrayList;

import net.belrirel.model.entity.GroupType;

/**
 * 专题类型列表
 */
public class GroupTypeAdapter extends TypeListAdapter<GroupType> {

	public GroupTypeAdapter(Context context, ArrayList<GroupType> list) {
		super(context, list);
	}

	@Override
	protected String getName(GroupType type) {
		return type.getGrouptype_name();
	}

	@Override
	protected String getIsfinal(GroupType type) {
		// The isfinal value is passed through unchanged from the group type.
		return type.getIsfinal();
	}
}
