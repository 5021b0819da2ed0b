/*
 * Adds divider decorations to a RecyclerView, using the given drawable resource when it resolves
 * and the default divider otherwise.
 */
package com.pay.ad.manager.util;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class ViewUtil {

	/**
	 * 为纵向排列的RecyclerView添加分割线
	 */
	public static void addVerticalDivider(RecyclerView recyclerView, int id) {
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
				DividerItemDecoration.VERTICAL);
		Drawable verticalDrawable = ContextCompat.getDrawable(recyclerView.getContext(), id);
		if (verticalDrawable != null) {
			dividerItemDecoration.setDrawable(verticalDrawable);
		}

		// Each call adds another decoration, so calling it twice on the same RecyclerView draws
		// two dividers in each gap.
		recyclerView.addItemDecoration(dividerItemDecoration);
	}

	public static void addHorizontalDivider(RecyclerView recyclerView, int id) {
		// HORIZONTAL suits items laid out side by side and draws dividers between columns.
		DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(),
				DividerItemDecoration.HORIZONTAL);
		Drawable drawable = ContextCompat.getDrawable(recyclerView.getContext(), id);
		if (drawable != null) {
			itemDecoration.setDrawable(drawable);
		}

		recyclerView.addItemDecoration(itemDecoration);
	}
}
