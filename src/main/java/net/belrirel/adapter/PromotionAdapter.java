/*
 * Shows promotions as rows built from listitem_promotion, each with a title, a date and an image,
 * and opens the promotion's detail screen on tap. When the list is null or empty, getCount still
 * reports one row, and getView returns the inherited empty view for it, so the list is never
 * blank.
 */
package net.belrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.BaseImageTask;
import net.belrirel.R;
import net.belrirel.SalePromotionDetailActivity;
import net.belrirel.model.entity.PromotionInfo;

import xtom.frame.XtomActivity;

public class PromotionAdapter extends BaseAdapter {
	private ArrayList<PromotionInfo> promotions;
	
	public PromotionAdapter(Context mContext, ArrayList<PromotionInfo> promotions) {
		super(mContext);
		this.promotions = promotions;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as one row so the empty placeholder can be drawn; zero
		// promotions gives a count of 1.
		int count = promotions == null ? 1 : promotions.size();
		if (count == 0) count = 1;
		return count;
	}

	@Override
	public boolean isEmpty() {
		// Reports the real size, unlike getCount, so getView can tell the placeholder row apart
		// from data rows.
		int size = promotions == null ? 0 : promotions.size();
		return size == 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This check must come before promotions.get, which would fail at the placeholder
		// position.
		if (this.isEmpty()) {
			return this.getEmptyView(parent);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_promotion, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.m_textview_0);
			holder.regdate = (TextView) convertView.findViewById(R.id.m_textview_1);
			holder.image = (ImageView) convertView.findViewById(R.id.imageview);
			holder.btn_detail = (Button) convertView.findViewById(R.id.m_button_0);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		// 设置数据
		final PromotionInfo infor = promotions.get(position);
		holder.title.setText(infor.getTitle());
		// Takes the date, its first 10 characters (yyyy-MM-dd); a shorter date throws.
		holder.regdate.setText(infor.getRegdate().subSequence(0, 10));
		try {
			// mContext must be an XtomActivity for the image-loader cast to succeed, and a
			// malformed URL clears the image instead.
			URL url = new URL(infor.getImgurl());
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(holder.image, url, mContext));
		} catch (MalformedURLException e) {
			holder.image.setImageBitmap(null);
		}
		// The listener reads the promotion from this tag at click time, so a recycled row opens
		// its current item rather than the one it was first built for.
		convertView.setTag(R.id.action_settings, infor);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromotionInfo infor = (PromotionInfo) v.getTag(R.id.action_settings);
				Intent it = new Intent(mContext, SalePromotionDetailActivity.class);
				// Only the promotion id is passed to the detail screen, under the key "id".
				it.putExtra("id", infor.getId());
				mContext.startActivity(it);
			}
		});
		holder.btn_detail.setTag(R.id.authorrule, infor);
		return convertView;
	}
	private static class ViewHolder {
		TextView title;
		TextView regdate;
		ImageView image;
		Button btn_detail;
	}

}
