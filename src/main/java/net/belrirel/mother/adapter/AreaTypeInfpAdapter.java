/*
 * Plugs AreaTypeInfo into the generic TypeListAdapter by telling it how to read each entry's
 * display name and isfinal flag. The list itself goes straight to the base class.
 */
package net.belrirel.mother.adapter;

import android.content.Context;

import java.util.ArrayList;

import net.belrirel.adapter.TypeListAdapter;
import net.belrirel.mother.model.entity.AreaTypeInfo;

/**
 * 地区列表(逐级选择)
 */
public class AreaTypeInfpAdapter extends TypeListAdapter<AreaTypeInfo> {

	public AreaTypeInfpAdapter(Context context, ArrayList<AreaTypeInfo> list) {
		super(context, list);
	}

	@Override
	protected String getName(AreaTypeInfo type) {
		return type.getName();
	}

	@Override
	protected String getIsfinal(AreaTypeInfo type) {
		return type.getIsfinal();
	}
}
