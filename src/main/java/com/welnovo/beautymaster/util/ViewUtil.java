/*
 * Adds a divider decoration, drawn from a drawable resource, between the items of a vertical or
 * horizontal RecyclerView list.
 */
package com.welnovo.beautymaster.util;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class ViewUtil {
    public static void addVerticalDivider(RecyclerView recyclerView, int drawableId) {
        DividerItemDecoration dd = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable entryDivider = ContextCompat.getDrawable(recyclerView.getContext(), drawableId);
        // If the drawable resolves to null, the decoration keeps its default divider from the
        // theme's listDivider attribute.
        if (entryDivider != null) {
            dd.setDrawable(entryDivider);
        }
        // Each call adds another decoration, so repeated calls stack both the item offsets and the
        // drawn dividers.
        recyclerView.addItemDecoration(dd);
    }

    public static void addHorizontalDivider(RecyclerView recyclerView, int drawableId) {
        // HORIZONTAL places the dividers between the columns of a horizontally laid-out list.
        DividerItemDecoration dd = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.HORIZONTAL);
        Drawable entryDivider = ContextCompat.getDrawable(recyclerView.getContext(), drawableId);
        if (entryDivider != null) {
            dd.setDrawable(entryDivider);
        }
        recyclerView.addItemDecoration(dd);
    }
}
