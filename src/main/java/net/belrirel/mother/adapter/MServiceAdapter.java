/*
 * Reuses the expert-side service list, passing the fixed third argument "0" with the given item
 * strings.
 */
package net.belrirel.mother.adapter;

import android.content.Context;

import net.belrirel.expert.adapter.ServiceAdapter;

/**
 * 签约套餐包含的服务项目(只读文字列表)
 */
public class MServiceAdapter extends ServiceAdapter {

	public MServiceAdapter(Context context, String[] items) {
		super(context, items, "0");
	}
}
