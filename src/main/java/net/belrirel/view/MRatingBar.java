/*
 * Draws a level indicator as a row of one to four icons picked from a score: star icons for low
 * scores, then green, then yellow as the score grows.
 */
package net.belrirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.belrirel.R;

public class MRatingBar extends LinearLayout
{
	private Context mContext;
	public MRatingBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext=context;
	}
	public MRatingBar(Context context)
	{
		super(context);
		this.mContext=context;
	}
	/**
	 * Appends i copies of image resource resId.
	 */
	private void add(int i,int resId)
	{
		for (int j = 0; j < i; j++)
		{
			ImageView mImageView = new ImageView(mContext);
			mImageView.setImageResource(resId);
			addView(mImageView);
		}
	}
	/**
	 * Old icons are cleared first so repeated calls don't stack, and scores below 4 leave the bar
	 * empty. Each colour has four ranges; for example, 700 falls in 601 to 2000 and gives two
	 * green icons, and anything over 100000 gives four yellow ones.
	 */
	public void init(int i)
	{
		removeAllViews();
		if(i>=4)
		{
			if(i>=4&&i<=10)
				add(1, R.drawable.star1);
			else if(i>=11&&i<=60)
				add(2, R.drawable.star1);
			else if(i>=61&&i<=150)
				add(3, R.drawable.star1);
			else if(i>=151&&i<=300)
				add(4, R.drawable.star1);
			else if(i>=301&&i<=600)
				add(1, R.drawable.green1);
			else if(i>=601&&i<=2000)
				add(2, R.drawable.green1);
			else if(i>=2001&&i<=5000)
				add(3, R.drawable.green1);
			else if(i>=5001&&i<=10000)
				add(4, R.drawable.green1);
			else if(i>=10001&&i<=20000)
				add(1, R.drawable.yellow1);
			else if(i>=20001&&i<=50000)
				add(2, R.drawable.yellow1);
			else if(i>=50001&&i<=100000)
				add(3, R.drawable.yellow1);
			else if(i>100000)
				add(4, R.drawable.yellow1);
		}
	}
}
