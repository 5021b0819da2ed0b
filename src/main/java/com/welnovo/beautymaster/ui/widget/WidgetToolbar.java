/*
 * Builds a toolbar from the widget_toolbar layout, with a title text and an icon that finishes the
 * hosting activity when tapped. The constructors inflate the layout into this view and wire the
 * icon click. They then apply any android:title and android:icon values from XML, and setTitle can
 * change the text later.
 */
package com.welnovo.beautymaster.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnovo.beautymaster.R;

public class WidgetToolbar extends ConstraintLayout {

    private View rootView = null;

    public WidgetToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public WidgetToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // With attachToRoot set to true, inflate adds the layout's views to this ConstraintLayout
        // and returns this view, so rootView is the toolbar itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_toolbar, this, true);
        if (rootView != null) {
            ImageView icon = rootView.findViewById(R.id.icon);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity(v);
                }
            });
        }

        // Attributes that are not set are never visited.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WidgetToolbar);
        for (int i = 0; i < typedArray.getIndexCount(); ++i) {
            final int index = typedArray.getIndex(i);
            switch (index) {
                case R.styleable.WidgetToolbar_android_title: {
                    if (rootView != null) {
                        TextView textView = rootView.findViewById(R.id.title);
                        textView.setText(typedArray.getText(index));
                    }
                    break;
                }
                // The drawable becomes the icon view's background rather than its image source, so
                // it is stretched to the view's bounds.
                case R.styleable.WidgetToolbar_android_icon: {
                    if (rootView != null) {
                        ImageView imageView = rootView.findViewById(R.id.icon);
                        imageView.setBackground(typedArray.getDrawable(index));
                    }
                    break;
                }
            }
        }
        // The TypedArray must be recycled once it has been read and must not be used after this.
        typedArray.recycle();
    }

    /**
     * The cast requires the view's context to be the Activity itself, so a context that only wraps
     * an activity fails the cast.
     */
    private void finishActivity(View v) {
        Activity activity = (Activity) v.getContext();
        activity.finish();
    }

    /**
     * Can be called any time after construction, because rootView is assigned in the constructor.
     */
    public void setTitle(String title) {
        TextView textView = rootView.findViewById(R.id.title);
        textView.setText(title);
    }
}
