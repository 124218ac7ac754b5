/*
 * Supplies the shared step-by-step type list with hospital entries: the base TypeListAdapter gets
 * each entry's display name and its isfinal value through these two hooks.
 */
package net.belrirel.mother.adapter;

import android.content.Context;

import java.util.ArrayList;

import net.belrirel.adapter.TypeListAdapter;
import net.belrirel.mother.model.entity.HospitalInfo;

/**
 * 医院列表(逐级选择)
 */
public class HospitalTypeInfpAdapter extends TypeListAdapter<HospitalInfo> {

	public HospitalTypeInfpAdapter(Context context, ArrayList<HospitalInfo> list) {
		super(context, list);
	}

	@Override
	protected String getName(HospitalInfo type) {
		return type.getName();
	}

	@Override
	protected String getIsfinal(HospitalInfo type) {
		return type.getIsfinal();
	}
}
