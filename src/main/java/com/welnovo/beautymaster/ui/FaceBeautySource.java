/*
 * Keeps the app-wide beauty state in one eagerly created instance. That state is the effect lists
 * built from the beauty_config.json asset, the selected mode, the selected category for each mode,
 * the selected list index for each category, and a JSON of beauty parameter values. Selection
 * setters save each change through SharedPreferencesUtil and pass the chosen entry's key to
 * AppEffectManager. Beauty sliders instead write into effectValues, and the whole object goes to
 * AppEffectManager.applyBeautyParams. Because the category is stored per mode and the position per
 * category, callers set the mode first, then the category, then the position.
 */
package com.welnovo.beautymaster.ui;

import android.text.TextUtils;

import com.elrozo.virtual.beauty.camera1.AppEffectManager;
import com.elrozo.virtual.helper.utils.VLog;
import com.elrozo.virtual.util.DoubleUtil;
import com.elrozo.virtual.util.SharedPreferencesUtil;
import com.welnovo.beautymaster.MainApp;
import com.welnovo.beautymaster.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceBeautySource {

    /**
     * Created when the class initializes, so preferences and the config are read on first use of
     * the class.
     */
    private static FaceBeautySource INSTANCE = new FaceBeautySource();
    /**
     * Maps each type constant to its parsed list. It stays empty if loadConfig fails, since the
     * puts run only after every array has parsed.
     */
    private HashMap<Integer, ArrayList<EffectInfo>> effectsByType = new HashMap<>();
    private ArrayList<EffectInfo> beautyEffects;
    private ArrayList<EffectInfo> looksEffects;
    private ArrayList<EffectInfo> hairsEffects;
    private ArrayList<EffectInfo> lipsEffects;
    private ArrayList<EffectInfo> eyesEffects;
    private ArrayList<EffectInfo> backdropsEffects;
    private ArrayList<EffectInfo> filtersEffects;
    /**
     * Maps beauty parameter keys to values; slider changes update it and the whole object is sent
     * to AppEffectManager.
     */
    public JSONObject effectValues;

    private int currentMode;
    private JSONObject selectedCategories;
    private JSONObject selectedPositions = null;
    /**
     * Category types group by range: 1 for beauty, 101 to 104 for makeup categories, 1001 and 1002
     * for backdrops and filters.
     */
    public static final int TYPE_BEAUTY = 1;

    public static final int TYPE_LOOKS = 101;
    public static final int TYPE_HAIRS = 102;
    public static final int TYPE_LIPS = 103;
    public static final int TYPE_EYES = 104;

    public static final int TYPE_BACKDROPS = 1001;
    public static final int TYPE_FILTERS = 1002;

    public static final int MODE_MAKEUP = 2;
    public static final int MODE_EFFECTS = 3;
    public static final int MODE_BEAUTY = 1;

    /**
     * Preference keys; changing one loses whatever was stored under the old key.
     */
    private static final String KEY_MODE = "0xcbbadfe3421fefdc7==";
    private static final String KEY_SELECTIONS = "0xadcfefdc63921==";
    private static final String KEY_SELECTED_POSITIONS = "0xadcfecbad3dc65==";
    private static final String KEY_AUTO_VALUE = "feagefveaeat==";

    public static FaceBeautySource getInstance() {
        return INSTANCE;
    }

    /**
     * loadPreferences must run first, because parseEffects reads effectValues for each beauty
     * slider's starting value.
     */
    private FaceBeautySource() {
        if (looksEffects == null) {
            loadPreferences();
            loadConfig();
        }
    }

    private void loadPreferences() {
        try {
            // The starting parameter values come from AppEffectManager, not from preferences. A
            // string that is not JSON throws and leaves the fields below unset.
            String params = AppEffectManager.getBeautyParams();
            effectValues = new JSONObject(params);
            // Mode numbers key selectedCategories: "1" holds TYPE_BEAUTY, "2" TYPE_LOOKS and "3"
            // TYPE_BACKDROPS by default.
            currentMode = SharedPreferencesUtil.getInstance().getInt(KEY_MODE, MODE_BEAUTY);
            String selectedStr = SharedPreferencesUtil.getInstance().getString(KEY_SELECTIONS);
            // The default categories live only in memory; they reach preferences on the first
            // setSelectedCategory call.
            if (TextUtils.isEmpty(selectedStr)) {
                selectedCategories = new JSONObject();
                selectedCategories.put(String.valueOf(MODE_BEAUTY), TYPE_BEAUTY);
                selectedCategories.put(String.valueOf(MODE_MAKEUP), TYPE_LOOKS);
                selectedCategories.put(String.valueOf(MODE_EFFECTS), TYPE_BACKDROPS);
            } else {
                selectedCategories = new JSONObject(selectedStr);
            }
            // selectedPositions maps each category to the selected index in its list; 0 is the
            // "reset" entry.
            String positionsStr = SharedPreferencesUtil.getInstance().getString(KEY_SELECTED_POSITIONS);
            if (TextUtils.isEmpty(positionsStr)) {
                selectedPositions = new JSONObject();
                selectedPositions.put(String.valueOf(TYPE_BEAUTY), 0);
                selectedPositions.put(String.valueOf(TYPE_LOOKS), 0);
                selectedPositions.put(String.valueOf(TYPE_HAIRS), 0);
                selectedPositions.put(String.valueOf(TYPE_LIPS), 0);
                selectedPositions.put(String.valueOf(TYPE_EYES), 0);
                selectedPositions.put(String.valueOf(TYPE_BACKDROPS), 0);
                selectedPositions.put(String.valueOf(TYPE_FILTERS), 0);
                SharedPreferencesUtil.getInstance().putString(KEY_SELECTED_POSITIONS, selectedPositions.toString());
            } else {
                selectedPositions = new JSONObject(positionsStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void applyEffect(int indexInDisplay) {
        // Uses the category of the current mode, so any mode or category change must come before
        // this call.
        ArrayList<EffectInfo> effects = effectsByType.get(getSelectedCategory());
        if (effects == null) {
            return;
        }
        // An out-of-range index throws; setSelectedPosition catches it before storing the index.
        EffectInfo effect = effects.get(indexInDisplay);
        if (effect == null) {
            return;
        }
        // TYPE_BEAUTY has no case, so selecting a beauty entry applies nothing here; sliders go
        // through applyEffectValue instead. Index 0, the reset entry, passes the key "reset" to
        // the same call as any other entry.
        switch (getSelectedCategory()) {
            case TYPE_LOOKS:
                AppEffectManager.applyMakeup(effect.key);
                break;
            case TYPE_HAIRS:
                AppEffectManager.applyHairColor(effect.key);
                break;
            case TYPE_LIPS:
                AppEffectManager.applyLipsColor(effect.key);
                break;
            case TYPE_EYES:
                AppEffectManager.applyEyesColor(effect.key);
                break;
            case TYPE_BACKDROPS:
                AppEffectManager.applyBackground(effect.key);
                break;
            case TYPE_FILTERS:
                AppEffectManager.applyLut(effect.key);
                break;
        }
    }

    public int getSelectedCategory() {
        try {
            // Returns 0 when selectedCategories is null or has no entry for the current mode.
            return selectedCategories.getInt(String.valueOf(getCurrentMode()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void restoreDefaults() {
        // Walks each mode and its categories and selects index 0, the reset entry, in each one,
        // then restores the mode and category that were current. Level 50 puts every beauty entry
        // at the middle of its own range.
        int savedMode = getCurrentMode();
        int savedType = getSelectedCategory();
        setCurrentMode(MODE_BEAUTY);
        setSelectedCategory(TYPE_BEAUTY);
        setSelectedPosition(0);
        applyBeautyLevel(50);
        setCurrentMode(MODE_MAKEUP);
        setSelectedCategory(TYPE_LOOKS);
        setSelectedPosition(0);
        setSelectedCategory(TYPE_HAIRS);
        setSelectedPosition(0);
        setSelectedCategory(TYPE_LIPS);
        setSelectedPosition(0);
        setSelectedCategory(TYPE_EYES);
        setSelectedPosition(0);
        setCurrentMode(MODE_EFFECTS);
        setSelectedCategory(TYPE_BACKDROPS);
        setSelectedPosition(0);
        setSelectedCategory(TYPE_FILTERS);
        setSelectedPosition(0);
        setCurrentMode(savedMode);
        setSelectedCategory(savedType);
    }

    public void setEffectsEnabled(boolean enabled) {
        AppEffectManager.restoreAll(enabled);
    }

    /**
     * Returns -1 for any key not listed. parseEffects drops beauty entries whose key gets -1, so
     * only these keys can appear as beauty sliders.
     */
    public int getSelectorResource(String key) {
        switch (key) {
            case "morph_eyes_str":
                return R.drawable.selector_param_morph_eyes;
            case "morph_nose_str":
                return R.drawable.selector_param_morph_nose;
            case "morph_cheeks_str":
                return R.drawable.selector_param_morph_cheeks;
            case "skin_soft_str":
                return R.drawable.selector_param_skin_soft;
            case "teeth_whitening_str":
                return R.drawable.selector_param_teeth_whitening;
            case "softlight_alpha":
                return R.drawable.selector_param_softlight_alpha;
            case "final_color_correction_str":
                return R.drawable.selector_param_final_color_correction;
        }
        return -1;
    }

    /**
     * Unlike getSelectorResource, a -1 here does not drop the entry; it is simply stored as
     * selectedIconRes.
     */
    public int getSelectedIconResource(String key) {
        switch (key) {
            case "morph_eyes_str":
                return R.drawable.ic_param_morph_eyes_selected;
            case "morph_nose_str":
                return R.drawable.ic_param_morph_nose_selected;
            case "morph_cheeks_str":
                return R.drawable.ic_param_morph_cheeks_selected;
            case "skin_soft_str":
                return R.drawable.ic_param_skin_soft_selected;
            case "teeth_whitening_str":
                return R.drawable.ic_param_teeth_whitening_selected;
            case "softlight_alpha":
                return R.drawable.ic_param_softlight_alpha_selected;
            case "final_color_correction_str":
                return R.drawable.ic_param_final_color_correction_selected;
        }
        return -1;
    }

    public ArrayList<EffectInfo> getEffects(int type) {
        // Returns null for a type that has no list, which covers every type when loadConfig
        // failed.
        return effectsByType.get(type);
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * 获取当前分类选中的位置
     */
    public int getSelectedPosition() {
        try {
            // Reads the index for the current mode's category; a missing entry or a null map gives
            // 0.
            return selectedPositions.getInt(String.valueOf(getSelectedCategory()));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * bean 数据计算公式
     *
     * @param level      0-100
     */
    public double computeEffectValue(EffectInfo effectInfo, int level) {
        // Maps level linearly onto the effect's range: min + (max - min) * level / 100. Example:
        // min 0.2, max 0.8 and level 75 give 0.6 * 75 / 100 + 0.2 = 0.65. Levels outside 0 to 100
        // are not clamped, so 150 gives 1.1.
        DoubleUtil doubleUtil = DoubleUtil.fromDouble(effectInfo.maxValue);
        return doubleUtil.subtract(effectInfo.minValue).multiply(level).divide(100.0).add(effectInfo.minValue).doubleValue();
    }

    //解析初始化数据
    public void loadConfig() {
        InputStream configInputStream;
        try {
            // Any failure while reading or parsing is printed, and effectsByType keeps its
            // previous content.
            configInputStream = MainApp.getInstance().getAssets().open("beauty_config.json");
            StringBuffer configAsStringBuf = new StringBuffer();
            Scanner input = new Scanner(configInputStream);
            while (input.hasNextLine()) {
                configAsStringBuf.append(input.nextLine() + "\n");
            }
            input.close();
            JSONObject configAsJSONObject = new JSONObject(configAsStringBuf.toString());
            JSONArray effects = configAsJSONObject.getJSONArray("effects");
            // Only the first element of "effects" is read, and it must hold all seven arrays; a
            // missing one throws before any list is put into effectsByType.
            final JSONObject category = effects.getJSONObject(0);
            JSONArray beauty = category.getJSONArray("beauty");
            JSONArray looks = category.getJSONArray("looks");
            JSONArray hairs = category.getJSONArray("hairs");
            JSONArray lips = category.getJSONArray("lips");
            JSONArray eyes = category.getJSONArray("eyes");
            JSONArray backdrops = category.getJSONArray("backdrops");
            JSONArray filters = category.getJSONArray("filters");
            beautyEffects = parseEffects(beauty, TYPE_BEAUTY, true);
            looksEffects = parseEffects(looks, TYPE_LOOKS, false);
            hairsEffects = parseEffects(hairs, TYPE_HAIRS, false);
            lipsEffects = parseEffects(lips, TYPE_LIPS, false);
            eyesEffects = parseEffects(eyes, TYPE_EYES, false);
            backdropsEffects = parseEffects(backdrops, TYPE_BACKDROPS, false);
            filtersEffects = parseEffects(filters, TYPE_FILTERS, false);
            effectsByType.put(TYPE_BEAUTY, beautyEffects);
            effectsByType.put(TYPE_LOOKS, looksEffects);
            effectsByType.put(TYPE_HAIRS, hairsEffects);
            effectsByType.put(TYPE_LIPS, lipsEffects);
            effectsByType.put(TYPE_EYES, eyesEffects);
            effectsByType.put(TYPE_BACKDROPS, backdropsEffects);
            effectsByType.put(TYPE_FILTERS, filtersEffects);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ArrayList<EffectInfo> parseEffects(JSONArray json, int category, boolean isBeauty) {
        ArrayList<EffectInfo> effectsList = new ArrayList<>();
        // Every list starts with a reset entry at index 0, so config entry i shows at index i + 1.
        // In the beauty list it shows at i + 2, because the auto entry takes index 1.
        EffectInfo reset = new EffectInfo("reset",
                R.string.effect_ic_reset_beauty,
                R.drawable.ic_reset_beauty,
                category);
        effectsList.add(reset);
        if (isBeauty) {
            EffectInfo auto = new EffectInfo("auto",
                    R.string.effect_beauty_auto,
                    R.drawable.ic_param_auto,
                    category
            );
            auto.selectedIconRes = R.drawable.ic_param_auto_selected;
            // The auto entry keeps 0.5 unless applyEffectValue has saved a value.
            String initAutoValue = SharedPreferencesUtil.getInstance().getString(KEY_AUTO_VALUE);
            if (!TextUtils.isEmpty(initAutoValue)) {
                auto.value = Double.valueOf(initAutoValue);
            }
            effectsList.add(auto);
        }
        // A malformed entry throws and ends the loop; entries parsed before it are kept.
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject effect = json.getJSONObject(i);
                String strIdTitle = effect.getString("title");
                int titleId = MainApp.getInstance().getResources().getIdentifier(strIdTitle, "string", MainApp.getInstance().getPackageName());
                // A missing title resource is only logged, and the entry is still added with
                // titleId 0.
                if (titleId <= 0) {
                    VLog.w("11111", "title:" + strIdTitle + " not found title id...");
                }
                EffectInfo info = null;
                if (isBeauty) {
                    String key = effect.getString("key");
                    double minValue = effect.getDouble("min");
                    double maxValue = effect.getDouble("max");
                    int icon = getSelectorResource(key);
                    // A beauty key without a selector drawable is skipped instead of added.
                    if (icon <= 0) {
                        continue;
                    }
                    int selectedIcon = getSelectedIconResource(key);
                    // The value comes from effectValues, not the config; a missing key takes the
                    // default the effect starts from.
                    double value = effectValues.optDouble(key, new JSONObject(AppEffectManager.DEFAULT_PARAMS).optDouble(key, minValue));
                    info = new EffectInfo(key, titleId, icon, category, minValue, maxValue, value);
                    info.selectedIconRes = selectedIcon;
                } else {
                    String strId = effect.getString("id");
                    String strIdDrawable = effect.getString("drawable");
                    // getIdentifier gives 0 for an unknown drawable name, and the entry is still
                    // added.
                    int iconId = MainApp.getInstance().getResources().getIdentifier(strIdDrawable, "drawable", MainApp.getInstance().getPackageName());
                    info = new EffectInfo(strId, titleId, iconId, category);
                }
                effectsList.add(info);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return effectsList;
    }

    public void applyBeautyLevel(int level) {
        // Sets every beauty entry, reset and auto included, to the given level of its own range,
        // but writes only real parameter keys into effectValues. applyEffectValue then saves the
        // auto value and sends all parameters in one call. Example: level 50 on a 0 to 1 entry
        // gives 0.5.
        try {
            EffectInfo auto = null;
            ArrayList<EffectInfo> effects = getEffects(TYPE_BEAUTY);
            for (EffectInfo effect : effects) {
                double value = computeEffectValue(effect, level);
                effect.value = value;
                if (effect.key.equals("auto")) {
                    auto = effect;
                } else if (effect.key.equals("reset")) {
                } else {
                    effectValues.put(effect.key, value);
                }
            }
            applyEffectValue(auto, auto.value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCurrentMode(int currentMode) {
        // Saved on every call, even when the mode has not changed.
        this.currentMode = currentMode;
        SharedPreferencesUtil.getInstance().putInt(KEY_MODE, this.currentMode);
    }

    public void setSelectedPosition(int position) {
        try {
            // The position is keyed by the current mode's category, so the category must be set
            // first.
            applyEffect(position);
            selectedPositions.put(String.valueOf(getSelectedCategory()), position);
            SharedPreferencesUtil.getInstance().putString(KEY_SELECTED_POSITIONS, selectedPositions.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectedCategory(int category) {
        try {
            // Keyed by the current mode, so setCurrentMode must come first, as in restoreDefaults.
            selectedCategories.put(String.valueOf(getCurrentMode()), category);
            SharedPreferencesUtil.getInstance().putString(KEY_SELECTIONS, selectedCategories.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyEffectValue(EffectInfo effectInfo, Double value) {
        try {
            effectInfo.value = value;
            // The auto and reset entries are not parameters for AppEffectManager, so they are not
            // written into effectValues here.
            if (!effectInfo.key.equals("auto") && !effectInfo.key.equals("reset")) {
                effectValues.put(effectInfo.key, value);
            }
            // Eye morphing also sets eyes_coloring_str and eyes_sharping_str to the same value.
            if (effectInfo.key.equals("morph_eyes_str")) {
                effectValues.put("eyes_coloring_str", value);
                effectValues.put("eyes_sharping_str", value);
            }
            if (effectInfo.key.equals("auto")) {
                SharedPreferencesUtil.getInstance().putString(KEY_AUTO_VALUE, String.valueOf(effectInfo.value));
            }
            // The full parameter set is sent on each call, not just the key that changed.
            AppEffectManager.applyBeautyParams(effectValues.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
