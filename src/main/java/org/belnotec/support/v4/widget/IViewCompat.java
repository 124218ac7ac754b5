/*
 * Declares two operations that each take a view group and an integer offset.
 */
package org.belnotec.support.v4.widget;

import android.view.ViewGroup;

interface IViewCompat {
	void offsetChildrenTopAndBottom(ViewGroup vg, int offset);
	
	void offsetChildrenLeftAndRight(ViewGroup vg, int offset);
}
