/*
 * Provides two helpers for control panels. One sets up a RecyclerView as a fixed-size horizontal
 * list without change animations. The other moves the selected state from one item view to another
 * through the adapter's item-view lookup.
 */
package com.welnovo.beautymaster.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.welnovo.beautymaster.ui.base.BaseListAdapter;

public class BaseControlView extends FrameLayout {
    private Context context;
    public BaseControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    /**
     * A negative position is skipped, so -1 can stand for no selection. A position whose view the
     * adapter cannot find is also skipped, so that row's state must come from binding.
     */
    protected <T> void updateSelection(BaseListAdapter<T> adapter, int oldSelection, int newSelection) {
        if (oldSelection >= 0) {
            View oldView = adapter.findItemView(oldSelection);
            if (oldView != null) oldView.setSelected(false);
        }
        if (newSelection >= 0) {
            View newView = adapter.findItemView(newSelection);
            if (newView != null) newView.setSelected(true);
        }
    }
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false));
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
}
