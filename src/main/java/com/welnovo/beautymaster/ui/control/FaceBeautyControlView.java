/*
 * Builds a face-beauty control panel from an inflated layout. Three top tabs (beauty, effects,
 * makeup) switch one horizontal list between a beauty adapter and an effects adapter. Up to four
 * sub-tabs choose which effect category fills the effects list. Mode, category and selected
 * position live in the FaceBeautySource singleton, which the tab, item, seek bar and button
 * handlers all read and write. Because only restoreSelectedTab assigns that source and loads the
 * beauty items, it has to run after construction and before any handler. The seek bar shows the
 * selected beauty item's value on a 0–100 scale and sends user changes back to the source.
 */
package com.welnovo.beautymaster.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elrozo.virtual.beauty.camera1.AppEffectManager;
import com.elrozo.virtual.util.DoubleUtil;
import com.welnovo.beautymaster.R;
import com.welnovo.beautymaster.ui.EffectInfo;
import com.welnovo.beautymaster.ui.FaceBeautySource;
import com.welnovo.beautymaster.ui.base.BaseDelegate;
import com.welnovo.beautymaster.ui.base.BaseListAdapter;
import com.welnovo.beautymaster.ui.base.BaseViewHolder;
import com.welnovo.beautymaster.ui.checkbox.CheckBoxCompat;
import com.welnovo.beautymaster.ui.checkbox.CheckGroup;
import com.welnovo.beautymaster.ui.seekbar.DiscreteSeekBar;
import com.welnovo.beautymaster.ui.widget.TouchStateImageView;
import com.welnovo.beautymaster.util.HandlerUtil;

import static com.welnovo.beautymaster.ui.FaceBeautySource.MODE_BEAUTY;
import static com.welnovo.beautymaster.ui.FaceBeautySource.MODE_EFFECTS;
import static com.welnovo.beautymaster.ui.FaceBeautySource.MODE_MAKEUP;
import static com.welnovo.beautymaster.ui.FaceBeautySource.TYPE_BACKDROPS;
import static com.welnovo.beautymaster.ui.FaceBeautySource.TYPE_BEAUTY;
import static com.welnovo.beautymaster.ui.FaceBeautySource.TYPE_EYES;
import static com.welnovo.beautymaster.ui.FaceBeautySource.TYPE_FILTERS;
import static com.welnovo.beautymaster.ui.FaceBeautySource.TYPE_HAIRS;
import static com.welnovo.beautymaster.ui.FaceBeautySource.TYPE_LIPS;
import static com.welnovo.beautymaster.ui.FaceBeautySource.TYPE_LOOKS;

import java.util.ArrayList;

public class FaceBeautyControlView extends BaseControlView {
    /**
     * Assigned only in restoreSelectedTab. Holds the mode, category and selected position shared
     * by both adapters and all handlers.
     */
    private FaceBeautySource source;
    private Context viewContext;
    /**
     * Divider that is visible only while the beauty tab is active.
     */
    private View line;
    private DiscreteSeekBar beautySeekBar;
    /**
     * Its checked box id is compared with the beauty tab's id before seek bar changes are applied.
     */
    private CheckGroup beautyRadioGroup;
    private ImageView beautyRecoverImage;
    private TextView beautyRecoverText;
    private TouchStateImageView compareImage;
    private TouchStateImageView resetAllButton;
    private RecyclerView recyclerView;
    /**
     * Container of the sub-tab boxes; it is shown for the effects and makeup tabs and hidden for
     * beauty.
     */
    private CheckGroup subsGroup;
    /**
     * Lists the beauty items; it gets its items in restoreSelectedTab.
     */
    private BaseListAdapter<EffectInfo> beautyAdapter;
    /**
     * Shared by the effects and makeup tabs; a sub-tab click replaces its items with one
     * category's list.
     */
    private BaseListAdapter<EffectInfo> effectsAdapter;

    public FaceBeautyControlView(@NonNull Context context) {
        this(context, null, 0);
    }

    public FaceBeautyControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews inflates and wires every view, but source stays null until restoreSelectedTab.
     */
    public FaceBeautyControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewContext = context;
        initViews();
    }

    /**
     * A single listener serves all three tabs. It checks and disables the clicked tab so that tab
     * cannot be clicked again, and unchecks and enables the other two. It then sets visibility
     * and, in a second switch, the mode and adapter.
     */
    private void setupEffectTabs() {
        OnClickListener tabClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> tab = new ArrayList<>();
                tab.add(R.id.effect_beauty);
                tab.add(R.id.effect_effects);
                tab.add(R.id.effect_makeup);
                for (int i = 0; i < tab.size(); i++) {
                    if (tab.get(i) == v.getId()) {
                        ((CheckBoxCompat)findViewById(tab.get(i))).setEnabled(false);
                        ((CheckBoxCompat)findViewById(tab.get(i))).setChecked(true);
                    } else {
                        ((CheckBoxCompat)findViewById(tab.get(i))).setEnabled(true);
                        ((CheckBoxCompat)findViewById(tab.get(i))).setChecked(false);
                    }
                }
                switch(v.getId()) {
                    case R.id.effect_beauty:
                        compareImage.setVisibility(View.VISIBLE);
                        beautySeekBar.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        subsGroup.setVisibility(View.GONE);
                        break;
                    case R.id.effect_effects:
                    case R.id.effect_makeup:
                        compareImage.setVisibility(View.VISIBLE);
                        beautySeekBar.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                        subsGroup.setVisibility(View.VISIBLE);
                        break;
                    case View.NO_ID:
                        compareImage.setVisibility(View.INVISIBLE);
                        source.setEffectsEnabled(true);
                        break;
                    default:
                        break;
                }
                // The mode is set and the adapter swapped before updateSubItems runs. For beauty,
                // that method reads the selected position from the beauty adapter.
                switch (v.getId()) {
                    case R.id.effect_beauty:
                        source.setCurrentMode(MODE_BEAUTY);
                        recyclerView.setAdapter(beautyAdapter);
                        updateSubItems(v.getId());
                        break;
                    case R.id.effect_effects:
                    case R.id.effect_makeup:
                        // Makeup and effects share the effects adapter; only the stored mode
                        // differs, and updateSubItems picks their sub-tabs from the view id.
                        if (v.getId() == R.id.effect_makeup) {
                            source.setCurrentMode(MODE_MAKEUP);
                        } else {
                            source.setCurrentMode(MODE_EFFECTS);
                        }
                        recyclerView.setAdapter(effectsAdapter);
                        updateSubItems(v.getId());
                        break;
                    case View.NO_ID:
                        source.setEffectsEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        };
        findViewById(R.id.effect_beauty).setOnClickListener(tabClickListener);
        findViewById(R.id.effect_makeup).setOnClickListener(tabClickListener);
        findViewById(R.id.effect_effects).setOnClickListener(tabClickListener);
    }
    private void setupSeekBarListener() {
        beautySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnSimpleProgressChangeListener() {

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                // updateSeekBarProgress also moves the bar through setProgress. fromUser filters
                // out those calls, so selecting an item does not apply its value again.
                if (!fromUser) {
                    return;
                }
                // Changes are applied only while the group's checked box is the beauty tab.
                if (beautyRadioGroup.getCheckedCheckBoxId() == R.id.effect_beauty) {
                    // The "auto" item goes through applyBeautyLevel and every other item through
                    // computeEffectValue.
                    EffectInfo item = beautyAdapter.getItem(source.getSelectedPosition());
                    if (item.key.equals("auto")) {
                        source.applyBeautyLevel(progress);
                    } else {
                        // computeEffectValue turns the 0–100 progress into the item's own value
                        // range before it is applied.
                        double realValue = source.computeEffectValue(item, progress);
                        source.applyEffectValue(item, realValue);
                    }
                }
            }
        });
    }
    private void setupListeners() {
        setupEffectTabs();
        setupSeekBarListener();

        compareImage.setOnTouchStateListener(new TouchStateImageView.OnTouchStateListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the compare image is held down, effects are disabled so the unprocessed
                // image shows. Release or cancel turns them back on and restores full opacity.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        source.setEffectsEnabled(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1.0f);
                        source.setEffectsEnabled(true);
                        break;
                }
                return true;
            }
        });
        resetAllButton.setOnTouchStateListener(new TouchStateImageView.OnTouchStateListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The reset runs on press, not on release. Every other action, including moves,
                // only restores the button's opacity.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.7f);
                    source.restoreDefaults();
                    if (source.getCurrentMode() == MODE_BEAUTY) {
                        beautySeekBar.setVisibility(View.INVISIBLE);
                    }
                    // Both lists are rebound so that their icons and selected rows reflect the
                    // source after restoreDefaults.
                    beautyAdapter.notifyDataSetChanged();
                    effectsAdapter.notifyDataSetChanged();
                } else {
                    v.setAlpha(1.0f);
                }
                return true;
            }

        });
    }
    private void bindViews() {
        beautyRadioGroup = findViewById(R.id.beauty_radio_group);
        beautySeekBar = findViewById(R.id.beauty_seek_bar);
        beautyRecoverImage = findViewById(R.id.iv_beauty_recover);
        compareImage = findViewById(R.id.iv_compare);
        resetAllButton = findViewById(R.id.iv_reset_all);
        line = findViewById(R.id.iv_line);
        beautyRecoverText = findViewById(R.id.tv_beauty_recover);
        recyclerView = findViewById(R.id.recycler_view);
        subsGroup = findViewById(R.id.subs);
    }

    /**
     * Maps real from [min, max] onto the bar's 0–100 range, truncating to an int, then shows the
     * bar. Example: real 0.3 in [0, 1] gives 0.3 / 1 × 100 = 30. Example: real -0.5 in [-1, 1]
     * gives 0.5 / 2 × 100 = 25.
     */
    private void updateSeekBarProgress(double real, double min, double max) {
        double seekMax = 100;
        double seekMin = 0;
        double distance = DoubleUtil.fromDouble(max).subtract(min).doubleValue();
        int progress = (int) DoubleUtil.fromDouble(real).subtract(min).divide(distance).multiply(seekMax - seekMin).doubleValue();
        beautySeekBar.setMin((int) seekMin);
        beautySeekBar.setMax((int) seekMax);
        beautySeekBar.setProgress(progress);
        beautySeekBar.setVisibility(View.VISIBLE);
    }
    /**
     * Both adapters start empty and use the same square title-and-image row layout. Their click
     * handlers keep the source's selected position in step with the highlighted row.
     */
    private void createAdapters() {
        effectsAdapter = new BaseListAdapter<>(new ArrayList<EffectInfo>(), new BaseDelegate<EffectInfo>() {
            @Override
            public void onItemClick(View v, EffectInfo item, int position) {
                super.onItemClick(v, item, position);
                // Tapping the row that is already selected does nothing.
                if (source.getSelectedPosition() == position) {
                    return;
                }
                // The row views are toggled before the source is updated, because updateSelection
                // needs the old position from the source.
                FaceBeautyControlView.this.updateSelection(effectsAdapter, source.getSelectedPosition(), position);
                source.setSelectedPosition(position);
                // The reset item clears only the category whose sub-tab is active.
                if (item.key.equals("reset")) {
                    // Categories not listed here take no reset action.
                    switch (source.getSelectedCategory()) {
                        case TYPE_LOOKS:
                            AppEffectManager.resetMakeup(true);
                            break;
                        case TYPE_HAIRS:
                            AppEffectManager.resetHairColor(true);
                            break;
                        case TYPE_LIPS:
                            AppEffectManager.resetLipsColor(true);
                            break;
                        case TYPE_EYES:
                            AppEffectManager.resetEyesColor(true);
                            break;
                        case TYPE_FILTERS:
                            AppEffectManager.resetLut(true);
                            break;
                        case TYPE_BACKDROPS:
                            AppEffectManager.resetBackground(true);
                            break;
                    }
                }
            }
            @Override
            public void bindItem(int itemViewType, BaseViewHolder viewHolder, EffectInfo item, int position) {
                viewHolder.setTextRes(R.id.tv_control, item.titleRes);
                viewHolder.setImageResource(R.id.iv_control, item.iconRes);
                // Selection is taken from the source on every bind, so recycled rows show the
                // right state.
                viewHolder.itemView.setSelected(source.getSelectedPosition() == position);
            }
        }, R.layout.list_item_control_title_image_square);
        beautyAdapter = new BaseListAdapter<>(new ArrayList<EffectInfo>(), new BaseDelegate<EffectInfo>() {
            @Override
            public void onItemClick(View v, EffectInfo item, int position) {
                super.onItemClick(v, item, position);
                // Tapping the row that is already selected does nothing.
                if (source.getSelectedPosition() == position) {
                    return;
                }
                FaceBeautyControlView.this.updateSelection(beautyAdapter, source.getSelectedPosition(), position);
                source.setSelectedPosition(position);
                // Position 0 hides the bar. Any other row loads its value, min and max into the
                // bar.
                if (position == 0) {
                    beautySeekBar.setVisibility(View.INVISIBLE);
                } else {
                    FaceBeautyControlView.this.updateSeekBarProgress(item.value, item.minValue, item.maxValue);
                }
                // The reset row moves the selection back to 0 and applies level 50 through
                // applyBeautyLevel. The full rebind below then clears the highlight that
                // updateSelection put on the reset row.
                if (item.key.equals("reset")) {
                    source.setSelectedPosition(0);
                    source.applyBeautyLevel(50);
                }
                beautyAdapter.notifyDataSetChanged();
            }

            @Override
            public void bindItem(int itemViewType, BaseViewHolder viewHolder, EffectInfo item, int position) {
                viewHolder.setTextRes(R.id.tv_control, item.titleRes);
                // The alternate icon is used only for the selected row and only when
                // selectedIconRes is positive.
                if (position == source.getSelectedPosition() && item.selectedIconRes > 0) {
                    viewHolder.setImageResource(R.id.iv_control, item.selectedIconRes);
                } else {
                    viewHolder.setImageResource(R.id.iv_control, item.iconRes);
                }
                viewHolder.itemView.setSelected(source.getSelectedPosition() == position);
            }
        }, R.layout.list_item_control_title_image_square);
    }
    /**
     * The order matters: bindViews must run first, because the list setup and the listeners use
     * the views it finds. The adapters are created before the listeners that refer to them are
     * attached.
     */
    private void initViews() {
        LayoutInflater.from(viewContext).inflate(R.layout.layout_face_beauty_control, this);
        bindViews();
        setupRecyclerView();
        createAdapters();
        setupListeners();
    }
    private void setupRecyclerView() {
        initRecyclerView(recyclerView);
    }
    /**
     * Jumps to the start, then smooth-scrolls so the selection is in view with about two rows
     * after it. Example with 20 items: selection 3 scrolls to 4, selection 10 scrolls to 12, and
     * selection 17 (not below 15) scrolls to 20, the item count.
     */
    private void scrollToSelected(BaseListAdapter<EffectInfo> adapter) {
        int selection = this.source.getSelectedPosition();
        this.recyclerView.scrollToPosition(0);
        if (selection < 5) {
            this.recyclerView.smoothScrollToPosition(4);
        } else if (selection < adapter.getItemCount() - 5) {
            this.recyclerView.smoothScrollToPosition(this.source.getSelectedPosition() + 2);
        } else {
            this.recyclerView.smoothScrollToPosition(adapter.getItemCount());
        }
    }
    /**
     * Builds matching lists of titles, categories and effect lists for the tab: none for beauty,
     * two for effects, four for makeup. Index i in each list belongs to sub-tab box i.
     */
    private void updateSubItems(int viewId) {
        final ArrayList<Integer> category = new ArrayList<>();
        ArrayList<Integer> title = new ArrayList<>();
        final ArrayList<ArrayList<EffectInfo>> effects = new ArrayList<>();
        switch (viewId) {
            case R.id.effect_beauty:
                break;
            case R.id.effect_effects:
                title.add(R.string.effect_effects_backdrop);
                title.add(R.string.effect_effects_filters);
                effects.add(source.getEffects(TYPE_BACKDROPS));
                effects.add(source.getEffects(TYPE_FILTERS));
                category.add(TYPE_BACKDROPS);
                category.add(TYPE_FILTERS);
                break;
            case R.id.effect_makeup:
                title.add(R.string.effect_makeup_looks);
                title.add(R.string.effect_makeup_hair);
                title.add(R.string.effect_makeup_lips);
                title.add(R.string.effect_makeup_eyes);
                effects.add(source.getEffects(TYPE_LOOKS));
                effects.add(source.getEffects(TYPE_HAIRS));
                effects.add(source.getEffects(TYPE_LIPS));
                effects.add(source.getEffects(TYPE_EYES));
                category.add(TYPE_LOOKS);
                category.add(TYPE_HAIRS);
                category.add(TYPE_LIPS);
                category.add(TYPE_EYES);
                break;
        }
        final CheckBoxCompat sub1 = findViewById(R.id.sub1);
        final CheckBoxCompat sub2 = findViewById(R.id.sub2);
        final CheckBoxCompat sub3 = findViewById(R.id.sub3);
        final CheckBoxCompat sub4 = findViewById(R.id.sub4);
        final ArrayList<CheckBoxCompat> subs = new ArrayList<>();
        subs.add(sub1);
        subs.add(sub2);
        subs.add(sub3);
        subs.add(sub4);
        // Every box is first reset to enabled and unchecked. Boxes past the number of titles are
        // hidden, so the beauty tab hides all four.
        for (int i = 0; i < subs.size(); i++) {
            subs.get(i).setEnabled(true);
            subs.get(i).setChecked(false);
            if (i >= title.size()) {
                subs.get(i).setVisibility(View.GONE);
            } else {
                subs.get(i).setVisibility(View.VISIBLE);
                subs.get(i).setText(title.get(i));
                final int index = i;
                // A sub-tab click stores its category and loads that category's list into the
                // effects adapter. It then scrolls to the selection and marks only the clicked box
                // as checked and disabled.
                subs.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        source.setSelectedCategory(category.get(index));
                        effectsAdapter.setItems(effects.get(index));
                        effectsAdapter.notifyDataSetChanged();
                        scrollToSelected(effectsAdapter);
                        for (int j = 0; j < subs.size(); j++) {
                            if (subs.get(j).getId() == v.getId()) {
                                subs.get(j).setChecked(true);
                                subs.get(j).setEnabled(false);
                            } else {
                                subs.get(j).setChecked(false);
                                subs.get(j).setEnabled(true);
                            }
                        }
                    }
                });
                // The sub-tab for the stored category is clicked through a posted runnable, so the
                // click runs after this method and the tab listener return. If no category
                // matches, no sub-tab is checked and the effects list keeps its previous items.
                if (source.getSelectedCategory() == category.get(i)) {
                    HandlerUtil.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            subs.get(index).performClick();
                        }
                    });
                }
            }
        }
        // For beauty, the bar follows the selected row, as in the beauty item click handler, and
        // the list scrolls to that row.
        if (viewId == R.id.effect_beauty) {
            int selection = source.getSelectedPosition();
            if (selection == 0) {
                beautySeekBar.setVisibility(source.getSelectedPosition() == 0 ? View.INVISIBLE : View.VISIBLE);
            } else {
                // Needs the beauty items loaded by restoreSelectedTab, so that getItem can return
                // the selected row.
                EffectInfo effectInfo = beautyAdapter.getItem(selection);
                updateSeekBarProgress(effectInfo.value, effectInfo.minValue, effectInfo.maxValue);
            }
            scrollToSelected(beautyAdapter);
        }
    }
    /**
     * Public entry point after construction. It fetches the shared source and loads the beauty
     * items. It then replays a click on the tab for the stored mode, which rebuilds visibility,
     * the adapter and the sub-tabs. A mode outside the three cases leaves the panel unchanged.
     */
    public void restoreSelectedTab() {
        source = FaceBeautySource.getInstance();
        beautyAdapter.setItems(source.getEffects(TYPE_BEAUTY));
        switch (source.getCurrentMode()) {
            case MODE_BEAUTY:
                findViewById(R.id.effect_beauty).performClick();
                break;
            case MODE_MAKEUP:
                findViewById(R.id.effect_makeup).performClick();
                break;
            case MODE_EFFECTS:
                findViewById(R.id.effect_effects).performClick();
                break;
        }
    }
}
