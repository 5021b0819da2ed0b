/*
 * Caches child views of a list row by id and offers chainable setters for them. Each setter
 * resolves its view through findView, applies one property and returns this, so binding code can
 * write holder.setText(a, s).setVisible(b, true). findView searches the item view only on a cache
 * miss; the cache is kept for the holder's life, so the row's view tree is expected to stay the
 * same. The target type is chosen by the caller's assignment, not checked.
 */
package com.welnovo.beautymaster.ui.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pay.ad.manager.listener.OnMultiClickListener;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Child view by id; the first lookup walks the itemView tree, later ones are a map read. A
     * null result is stored too, but reads back as null so the tree is searched again next time.
     */
    private SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder setImageResource(int viewId, int resId) {
        ImageView view = this.findView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: a wrong type shows up as a ClassCastException where the caller assigns
        // it, e.g. ImageView v = findView(id) on a TextView.
        return (T) view;
    }

    public BaseViewHolder setBackgroundColor(int viewId, int color) {
        View view = this.findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public BaseViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        View view = this.findView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseViewHolder setChecked(int viewId, boolean checked) {
        View view = this.findView(viewId);
        // Views that are not Checkable are left unchanged.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        return this;
    }

    public BaseViewHolder setVisible(int viewId, Boolean isVisible) {
        View view = this.findView(viewId);
        // A null Boolean fails on unboxing here; false uses GONE, which also frees the view's
        // space, unlike setInvisible.
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public BaseViewHolder setEnabled(int viewId, boolean enabled) {
        View view = this.findView(viewId);
        view.setEnabled(enabled);
        return this;
    }

    public BaseViewHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = this.findView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    public BaseViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = this.findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public BaseViewHolder setProgressMax(int viewId, int max) {
        ProgressBar pb = this.findView(viewId);
        pb.setMax(max);
        return this;
    }

    public BaseViewHolder setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton cb = this.findView(viewId);
        cb.setOnCheckedChangeListener(listener);
        return this;
    }

    /**
     * Takes only an OnMultiClickListener, not a plain View.OnClickListener.
     */
    public BaseViewHolder setOnClickListener(int viewId, OnMultiClickListener listener) {
        View view = this.findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public BaseViewHolder setProgress(int viewId, int progress) {
        ProgressBar pb = this.findView(viewId);
        pb.setProgress(progress);
        return this;
    }

    public BaseViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = this.findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

    /**
     * Max goes first because ProgressBar clamps progress to the current max: with an old max of
     * 100, setting progress 150 before max 200 would leave 100.
     */
    public BaseViewHolder setProgressAndMax(int viewId, int progress, int max) {
        ProgressBar pb = this.findView(viewId);
        pb.setMax(max);
        pb.setProgress(progress);
        return this;
    }

    public BaseViewHolder setRating(int viewId, float rating) {
        RatingBar rb = this.findView(viewId);
        rb.setRating(rating);
        return this;
    }

    /**
     * Android requires the key to be an app resource id; other keys make setTag throw
     * IllegalArgumentException.
     */
    public BaseViewHolder setTagWithKey(int viewId, int key, Object tag) {
        View view = this.findView(viewId);
        view.setTag(key, tag);
        return this;
    }

    /**
     * Same order as setProgressAndMax, so the rating is applied against the new max rather than
     * the old one.
     */
    public BaseViewHolder setRatingAndMax(int viewId, float rating, int max) {
        RatingBar rb = this.findView(viewId);
        rb.setMax(max);
        rb.setRating(rating);
        return this;
    }

    public BaseViewHolder setTag(int viewId, Object tag) {
        View view = this.findView(viewId);
        view.setTag(tag);
        return this;
    }

    public BaseViewHolder setText(int viewId, String text) {
        TextView view = this.findView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * Takes a string resource id; setText(String) is the overload for literal text.
     */
    public BaseViewHolder setTextRes(int viewId, int resId) {
        TextView view = this.findView(viewId);
        view.setText(resId);
        return this;
    }

    public BaseViewHolder setTextColor(int viewId, int textColor) {
        TextView view = this.findView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    // true shows the view, false makes it invisible while keeping its space
    public BaseViewHolder setInvisible(int viewId, Boolean isVisible) {
        View view = this.findView(viewId);
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        return this;
    }
}
