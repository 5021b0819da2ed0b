package com.elrozo.virtual.beauty.camera1;

import android.content.Context;
import android.text.TextUtils;

import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.elrozo.virtual.util.SharedPreferencesUtil;

import java.io.File;

/**
 * Static facade over one loaded effect. Each feature has an apply/reset pair and stores its last
 * value under its own preference key so restoreAll can replay it. initEffect must run first,
 * because every call goes through the effect field.
 */
public class AppEffectManager {
    public static final String RESET="reset";
    public static final String AUTO="auto";
    /**
     * Neutral values that resetBeautyParams sends and that getBeautyParams returns when nothing is
     * stored.
     */
    public static final String DEFAULT_PARAMS="{\"morph_cheeks_str\":0.5,\"eyes_coloring_str\":0.5,\"eyes_coloring_tex\":3.0,\"skin_soft_str\":0.5,\"morph_eyes_str\":0.5,\"eyes_sharping_str\":0.5,\"teeth_whitening_str\":0.5,\"morph_nose_str\":0.5,\"softlight_alpha\":0.5,\"makeup_alpha\":0.0,\"eye_flare_alpha\":0.0,\"eyebrows_tex\":0.0,\"remove_bags_intensity\":0.0,\"makeup_tex\":0.0,\"softlight_tex\":0.0,\"eyebrows_alpha\":0.0}";
    private static final String beautyParamsKey="cfddbac34332=";
    private static String makeupKey="ffcabbdeac623=";
    private static String lipsColorKey="dacccdebbadecb5372=";
    private static String eyesColorKey="bdeffdaeccbed75473=";
    private static String hairColorKey="bcedzdecz95843=";
    private static String lutKey="fealkgjelaifeanve";
    private static String backgroundKey="bcadecbedsfwfw";
    private static Effect effect;

    public static void initEffect(EffectPlayer effectPlayer, Context context) {
        effect
                = effectPlayer
                .effectManager()
                .loadAsync(
                        new File(
                                context.getFilesDir()
                                        + "/fenriro/effects"
                                        + "/Beauty")
                                .getAbsolutePath());
    }

    /**
     * With clearStatus true, each stored value is also blanked, so a later restoreAll(true)
     * replays nothing. With false, features are only removed from the effect and their stored
     * values stay.
     */
    public static void resetAll(boolean clearStatus) {
        resetBeautyParams(clearStatus);
        resetMakeup(clearStatus);
        resetHairColor(clearStatus);
        resetLipsColor(clearStatus);
        resetEyesColor(clearStatus);
        resetBackground(clearStatus);
        resetLut(clearStatus);
    }

    /**
     * All apply methods follow this pattern. RESET clears both the effect and the stored value.
     * Any other value first removes the current feature without touching storage, then
     * re-initialises and saves, so applying twice does not stack. A null argument throws
     * NullPointerException.
     */
    public static void applyLipsColor(String lipsColor) {
        if (lipsColor.equals(RESET)) {
            resetLipsColor(true);
            return;
        }
        resetLipsColor(false);
        effect.callJsMethod("initLipsColoring", "true");
        effect.callJsMethod("setLipsColor", lipsColor);
        savePreference(lipsColorKey,lipsColor);
    }

    public static void applyHairColor(String hairColor) {
        if (hairColor.equals(RESET)) {
            resetHairColor(true);
            return;
        }
        resetHairColor(false);
        effect.callJsMethod("deleteHairColorGradient", "true");
        effect.callJsMethod("initHairColoring", "true");
        effect.callJsMethod("setHairColor", hairColor);
        savePreference(hairColorKey,hairColor);
    }

    public static void applyEyesColor(String eyesColor) {
        if (eyesColor.equals(RESET)) {
            resetEyesColor(true);
            return;
        }
        resetEyesColor(false);
        effect.callJsMethod("initEyesColoring", "true");
        effect.callJsMethod("setEyesColor", eyesColor);
        savePreference(eyesColorKey,eyesColor);
    }

    public static void applyMakeup(String makeup) {
        if (makeup.equals(RESET)) {
            resetMakeup(true);
            return;
        }
        resetMakeup(false);
        effect.callJsMethod("initMakeupChanging", "");
        effect.callJsMethod("changeMakeup", makeup);
        savePreference(makeupKey,makeup);
    }

    public static void applyBackground(String bgId) {
        if (bgId.equals(RESET)) {
            resetBackground(true);
            return;
        }
        resetBackground(false);
        // A background replaces any blur. Scale 1.0 and rotation 0.0 make every new texture start
        // untransformed.
        effect.callJsMethod("deleteBlurBackground", "true");
        effect.callJsMethod("initBackground", "true");
        effect.callJsMethod("setBackgroundTexture", bgId);
        effect.callJsMethod("setBgScale", "1.0");
        effect.callJsMethod("setBgRotation", "0.0");
        savePreference(backgroundKey,bgId);
    }

    public static void resetBackground(boolean clearStatus) {
        effect.callJsMethod("deleteBlurBackground", "true");
        effect.callJsMethod("deleteBackground", "true");
        if(clearStatus) {
            savePreference(backgroundKey, "");
        }
    }

    public static void applyBeautyParams(String beautyParams) {
        if (beautyParams.equals(RESET)) {
            resetBeautyParams(true);
            return;
        }
        resetBeautyParams(false);
        // Defaults were sent just before, so the effect starts from DEFAULT_PARAMS ahead of this
        // update.
        effect.callJsMethod("onDataUpdate", beautyParams);
        savePreference(beautyParamsKey,beautyParams);
    }

    public static void resetBeautyParams(boolean clearStatus) {
        effect.callJsMethod("onDataUpdate", DEFAULT_PARAMS);
        if(clearStatus) {
            savePreference(beautyParamsKey, "");
        }
    }

    public static void applyLut(String lutId) {
        if (lutId.equals(RESET)) {
            resetLut(true);
            return;
        }
        resetLut(false);
        effect.callJsMethod("initLutSlider", "");
        effect.callJsMethod("setLutSliderTex", lutId);
        savePreference(lutKey,lutId);
    }

    public static void resetLut(boolean clearStatus) {
        //reset to default 'no lut'
        effect.callJsMethod("setLutSliderTex", "0");
        effect.callJsMethod("deleteLutSlider", "");
        if(clearStatus) {
            savePreference(lutKey, "");
        }
    }

    /**
     * An absent or empty stored value falls back to DEFAULT_PARAMS. RESET is never stored, because
     * applyBeautyParams returns before saving it.
     */
    public static String getBeautyParams() {
        String params=readPreference(beautyParamsKey);
        if(TextUtils.isEmpty(params)){
            params=DEFAULT_PARAMS;
        }
        return params;
    }

    public static void resetHairColor(boolean clearStatus) {
        effect.callJsMethod("deleteHairColorGradient", "true");
        effect.callJsMethod("deleteHairColoring", "true");
        if(clearStatus) {
            savePreference(hairColorKey, "");
        }
    }

    public static void resetEyesColor(boolean clearStatus) {
        effect.callJsMethod("deleteEyesColoring", "true");
        if(clearStatus) {
            savePreference(eyesColorKey, "");
        }
    }

    public static void resetLipsColor(boolean clearStatus) {
        effect.callJsMethod("deleteLipsColoring", "true");
        if(clearStatus) {
            savePreference(lipsColorKey, "");
        }
    }

    public static void resetMakeup(boolean clearStatus) {
        effect.callJsMethod("deleteMakeupChanging", "");
        if(clearStatus) {
            savePreference(makeupKey, "");
        }
    }

    /**
     * With useCache true, each non-empty stored value is replayed in a fixed order: beauty,
     * makeup, hair, lips, eyes, background, lut. An empty value means cleared and is skipped. With
     * false, all features are removed but stored values are kept.
     */
    public static void restoreAll(boolean useCache) {
        if(useCache) {
            String beautyParams = readPreference(beautyParamsKey);
            if (!TextUtils.isEmpty(beautyParams)) {
                applyBeautyParams(beautyParams);
            }
            String makeup = readPreference(makeupKey);
            if (!TextUtils.isEmpty(makeup)) {
                applyMakeup(makeup);
            }
            String hairColor = readPreference(hairColorKey);
            if (!TextUtils.isEmpty(hairColor)) {
                applyHairColor(hairColor);
            }
            String lipColor = readPreference(lipsColorKey);
            if (!TextUtils.isEmpty(lipColor)) {
                applyLipsColor(lipColor);
            }
            String eyesColor = readPreference(eyesColorKey);
            if (!TextUtils.isEmpty(eyesColor)) {
                applyEyesColor(eyesColor);
            }
            String background = readPreference(backgroundKey);
            if (!TextUtils.isEmpty(background)) {
                applyBackground(background);
            }
            String lut = readPreference(lutKey);
            if (!TextUtils.isEmpty(lut)) {
                applyLut(lut);
            }
        }else{
            resetAll(false);
        }
    }
    private static String readPreference(String key){
        return SharedPreferencesUtil.getInstance().getString(key);
    }

    private static void savePreference(String key,String value){
        SharedPreferencesUtil.getInstance().putString(key,value);
    }
}
