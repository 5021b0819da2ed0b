package com.welnovo.beautymaster.ui.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;

/**
 * CheckGroup.java
 */
public class CheckGroup extends LinearLayout {
    private static final String TAG = "CheckGroup";

    // holds the checked id; the selection is empty by default
    private int checkedId = View.NO_ID;
    // tracks children checkbox checked state changes
    private CompoundButton.OnCheckedChangeListener checkedListener;
    // when true, checkedListener discards events
    private boolean ignoreCheckChange = false;
    private OnCheckedChangeListener checkedChangeListener;
    private PassThroughHierarchyChangeListener passThroughListener;
    private OnDispatchActionUpListener dispatchActionUpListener;

    public CheckGroup(Context context) {
        super(context);
        // Only this constructor forces vertical orientation. Inflated groups keep the XML or
        // LinearLayout default.
        setOrientation(LinearLayout.VERTICAL);
        init();
    }

    public CheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        checkedListener = new CheckedStateTracker();
        passThroughListener = new PassThroughHierarchyChangeListener();
        // Set through super so this pass-through listener stays installed. The overridden setter
        // only swaps the wrapped listener.
        super.setOnHierarchyChangeListener(passThroughListener);
    }

    /**
     * <p>Sets the selection to the checkbox whose identifier is passed in
     * parameter. Using -1 as the selection identifier clears the
     * selection; such an operation is equivalent to invoking
     * {@link #clearCheck()}.</p>
     *
     * @param id the unique id of the checkbox to select in this group
     * @see #getCheckedCheckBoxId()
     * @see #clearCheck()
     */
    public void check(@IdRes int id) {
        // don't even bother
        if (id != -1 && (id == checkedId)) {
            return;
        }

        // These box changes are not suppressed, so the tracker also reports them. Switching from A
        // to B notifies -1, then B, then B again below.
        if (checkedId != -1) {
            setCheckBoxChecked(checkedId, false);
        }

        if (id != -1) {
            setCheckBoxChecked(id, true);
        }

        setCheckedId(id);
    }

    /**
     * Always notifies, even when the id is unchanged.
     */
    private void setCheckedId(@IdRes int id) {
        checkedId = id;
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    private void setCheckBoxChecked(@IdRes int id, boolean checked) {
        // Searches the whole subtree, though only direct children carry the tracker. Missing ids
        // and non-CheckBox views are ignored.
        View checkBox = findViewById(id);
        if (checkBox != null && checkBox instanceof CheckBox) {
            ((CheckBox) checkBox).setChecked(checked);
        }
    }

    /**
     * <p>Clears the selection. When the selection is cleared, no checkbox
     * in this group is selected and {@link #getCheckedCheckBoxId()} returns
     * -1.</p>
     *
     * @see #check(int)
     * @see #getCheckedCheckBoxId()
     */
    public void clearCheck() {
        check(-1);
    }

    /**
     * <p>Register a callback to be invoked when the checked checkbox
     * changes in this group.</p>
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setOnDispatchActionUpListener(OnDispatchActionUpListener listener) {
        dispatchActionUpListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A box added already checked becomes the selection. The previous box is unchecked with
        // tracking suppressed. An id-less box is recorded as -1 here, because its id is generated
        // only later in onChildViewAdded.
        if (child instanceof CheckBox) {
            final CheckBox box = (CheckBox) child;
            if (box.isChecked()) {
                ignoreCheckChange = true;
                if (checkedId != -1) {
                    setCheckBoxChecked(checkedId, false);
                }
                ignoreCheckChange = false;
                setCheckedId(box.getId());
            }
        }

        // Triggers onChildViewAdded, which assigns the id and the tracker.
        super.addView(child, index, params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports the x position in this group's coordinates, truncated to int, before children
        // get the event. The event is not consumed.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (dispatchActionUpListener != null) {
                dispatchActionUpListener.onActionUp((int) ev.getX());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * <p>Returns the identifier of the selected checkbox in this group.
     * Upon empty selection, the returned value is -1.</p>
     *
     * @return the unique id of the selected checkbox in this group
     * @see #check(int)
     * @see #clearCheck()
     */
    public
    @IdRes
    int getCheckedCheckBoxId() {
        return checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the appropriate checkbox according to the selected id
        if (checkedId != -1) {
            // Suppression keeps the tracker silent, so setCheckedId below notifies exactly once.
            ignoreCheckChange = true;
            setCheckBoxChecked(checkedId, true);
            ignoreCheckChange = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // the user listener is delegated to our pass-through listener
        passThroughListener.wrappedListener = listener;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return CheckGroup.class.getName();
    }

    /**
     * <p>Interface definition for a callback to be invoked when the checked
     * checkbox changed in this group.</p>
     */
    public interface OnCheckedChangeListener {
        /**
         * <p>Called when the checked checkbox has changed. When the
         * selection is cleared, checkedId is -1.</p>
         *
         * @param group     the group in which the checked checkbox has changed
         * @param checkedId the unique identifier of the newly checked checkbox
         */
        public void onCheckedChanged(CheckGroup group, @IdRes int checkedId);
    }

    /**
     * Receives the x position of each ACTION_UP reaching this group.
     */
    public interface OnDispatchActionUpListener {
        void onActionUp(int x);
    }

    /**
     * <p>A pass-through listener acts upon the events and dispatches them
     * to another listener. This allows the group to set its own internal
     * hierarchy change listener without preventing the user to setup his.</p>
     */
    private class PassThroughHierarchyChangeListener implements
            ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener wrappedListener;

        /**
         * {@inheritDoc}
         */
        public void onChildViewAdded(View parent, View child) {
            // Only direct CheckBox children join the group. Boxes nested deeper are not tracked.
            if (parent == CheckGroup.this && child instanceof CheckBox) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // The group finds and records boxes by id, so every member needs one.
                    id = View.generateViewId();
                    child.setId(id);
                }
                ((CheckBox) child).setOnCheckedChangeListener(checkedListener);
            }

            if (wrappedListener != null) {
                wrappedListener.onChildViewAdded(parent, child);
            }
        }

        /**
         * {@inheritDoc}
         */
        public void onChildViewRemoved(View parent, View child) {
            // Detaching the tracker stops a removed box from changing the selection. checkedId is
            // left as it was even if this box was selected.
            if (parent == CheckGroup.this && child instanceof CheckBox) {
                ((CheckBox) child).setOnCheckedChangeListener(null);
            }

            if (wrappedListener != null) {
                wrappedListener.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * <p>A tracker for the checkbox checked state changes.</p>
     */
    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // prevents from infinite recursion
            if (ignoreCheckChange) {
                return;
            }

            // Suppression covers only unchecking the previous box, so that callback cannot
            // overwrite checkedId. It is lifted before notifying.
            ignoreCheckChange = true;

            int buttonId = buttonView.getId();
            if (checkedId != -1 && checkedId != buttonId) {
                setCheckBoxChecked(checkedId, false);
            }
            ignoreCheckChange = false;

            // Any uncheck sets the selection to -1, so tapping the checked box leaves the group
            // with nothing selected.
            setCheckedId(isChecked ? buttonId : -1);
        }
    }
}
