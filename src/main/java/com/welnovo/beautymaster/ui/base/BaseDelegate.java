package com.welnovo.beautymaster.ui.base;

import android.view.View;

/**
 * Supplies binding and click handling for BaseListAdapter. One delegate serves every view type of
 * the list.
 */
public abstract class BaseDelegate<T> {
    /**
     * 绑定holder
     */
    public abstract void bindItem(int type, BaseViewHolder holder, T item, int position);

    /**
     * 获取viewType
     */
    public int getItemViewType(T item, int position) {
        // The returned type indexes the adapter's layout array, so it must lie in
        // 0..layouts.length-1.
        return 0;
    }

    /**
     * 点击事件回调
     *
     * @param view     点击的view
     * @param item     所属item数据
     * @param position 点击的位置
     */
    public void onItemClick(View view, T item, int position) {
    }

    /**
     * 长按事件回调
     *
     * @param view     长按的view
     * @param item     所属item数据
     * @param position 长按的位置
     * @return 返回true时长按事件会被消费掉, 触发完长按事件后不会再触发点击事件
     */
    public boolean onItemLongClick(View view, T item, int position) {
        return false;
    }
}
