/*
 * Styles an Activity's status bar. setStatusBarColor paints the bar with a color, optionally
 * darkened by blendColorWithAlpha. setTranslucentStatus instead lets content draw under a
 * transparent bar and pads a given view by the bar height so the bar does not cover it. Icon color
 * is switched through setDarkStatusIcon, which tries a vendor reflection path on matching ROMs and
 * then always sets the standard flag. makeStatusBarTransparent replaces all system UI flags, so
 * icon color must be set after it.
 */
package com.pay.ad.manager.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class StatusBarUtil {

    /**
     * With alpha 0, blendColorWithAlpha returns the color unchanged, so setStatusBarColor applies
     * statusColor as given.
     */
    private static final int DEFAULT_ALPHA = 0;

    /**
     * 设置状态栏深色图标
     */
    public static void enableLightStatusBar(@NonNull Activity activity){
        // 设置状态栏黑色前景
        setDarkStatusIcon(activity.getWindow(), true);

    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(@NonNull Activity activity, @ColorInt int statusColor) {
        setStatusBarColorWithAlpha(activity, statusColor, DEFAULT_ALPHA);
    }

    public static void setStatusBarColorWithAlpha(@NonNull Activity activity, @ColorInt int statusColor, @IntRange(from = 0, to = 255) int statusBarAlpha) {
        // A translucent-status flag would override the color, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for Window.setStatusBarColor to take
        // effect.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(blendColorWithAlpha(statusColor, statusBarAlpha));

    }

    public static void setTranslucentStatus(@NonNull Activity activity, View view) {
        ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
        // Removes any android.R.id.custom view from the decor view, the id addStatusBarColorView
        // gives its colored bar, so no solid bar shows over the transparent one.
        View fakeStatusBarView = contentView.findViewById(android.R.id.custom);
        if (fakeStatusBarView != null) {
            contentView.removeView(fakeStatusBarView);
        }
        // Children stop fitting system windows so the system does not add its own inset padding on
        // top of the padding applied below.
        setChildFitsSystemWindows(activity, false);
        makeStatusBarTransparent(activity);
        applyStatusBarPadding(activity, view);
    }


    public static void disableLightStatusBar(@NonNull Activity activity){
        // 设置状态栏白色前景
        setDarkStatusIcon(activity.getWindow(), false);
    }

    public static void applyStatusBarPadding(Context context, @NonNull View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only fixed heights grow, because MATCH_PARENT and WRAP_CONTENT are negative. A nonzero
        // top padding is taken as already applied, so repeat calls do not add it twice. Example: a
        // height of 150 px with a 60 px bar becomes 210 px with 60 px top padding.
        if (layoutParams != null && layoutParams.height > 0) {
            if (view.getPaddingTop() == 0) {
                layoutParams.height += getStatusBarHeight(context);
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context), view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }

    private static void setChildFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        int childCount = contentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = contentView.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                childAt.setFitsSystemWindows(fitSystemWindows);
                ((ViewGroup) childAt).setClipToPadding(fitSystemWindows);
            }
        }
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // The framework dimen is looked up by name; an id of 0 makes getDimensionPixelSize throw
        // Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }


    private static void addStatusBarColorView(ViewGroup contentView, @ColorInt int statusBarColor, @IntRange(from = 0, to = 255) int statusBarAlpha) {
        int mixtureColor = blendColorWithAlpha(statusBarColor, statusBarAlpha);
        View fakeStatusBarView = contentView.findViewById(android.R.id.custom);
        // The bar view is created only when it is missing and the blended color is nonzero; an
        // existing bar is always recolored, even to 0.
        if (fakeStatusBarView == null) {
            if (mixtureColor != 0) {
                View statusBarView = new View(contentView.getContext());
                statusBarView.setId(android.R.id.custom);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(contentView.getContext()));
                contentView.addView(statusBarView, layoutParams);
                fakeStatusBarView = statusBarView;
            }
        }
        if (fakeStatusBarView != null) {
            fakeStatusBarView.setBackgroundColor(mixtureColor);
        }
    }

    /**
     * 按透明度将颜色调暗，结果不透明
     */
    private static int blendColorWithAlpha(@ColorInt int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        // Scales each RGB channel by 1 - alpha/255 with rounding, drops the input alpha and
        // returns an opaque color. Example: 0xFF804020 with alpha 128 gives a factor of 0.498 and
        // the result 0xFF402010; alpha 255 gives opaque black.
        float a = 1f - alpha / 255f;
        int b = (int) ((color & 0xff) * a + 0.5);
        int g = (int) ((color >> 8 & 0xff) * a + 0.5);
        int r = (int) ((color >> 16 & 0xff) * a + 0.5);
        return 0xff << 24 | r << 16 | g << 8 | b;
    }

    /**
     * 使状态栏透明
     */
    public static void makeStatusBarTransparent(@NonNull Activity activity) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Replaces every flag, which clears an earlier light-status-bar flag; LAYOUT_STABLE with
        // LAYOUT_FULLSCREEN lets content draw behind the bar.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }


    /**
     * 设置状态栏文字及图标颜色，并兼容魅族和MIUI的设置方式
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     */
    @TargetApi(23)
    private static void setDarkStatusIcon(Window window, boolean dark) {
        if (isFlyme()) {
            setFlymeDarkIcon(window, dark);
        } else if (isMiui()) {
            setMiuiDarkIcon(window, dark);
        }

        // Runs on every device after any vendor call.
        setDarkSystemUiFlag(window, dark);
    }

    /**
     * 设置Android M的状态栏icon为深色还是白色
     */
    @RequiresApi(23)
    private static void setDarkSystemUiFlag(Window window, boolean dark) {
        // Reads the current flags and changes only the light-status-bar bit, keeping the layout
        // flags set by makeStatusBarTransparent.
        int vis = window.getDecorView().getSystemUiVisibility();
        if (dark) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(vis);
    }

    /**
     * 设置MIUI的状态栏icon为深色还是白色
     */
    private static void setMiuiDarkIcon(Window window, boolean darkmode) {
        Class<? extends Window> clazz = window.getClass();
        try {
            int darkModeFlag = 0;
            // The vendor class and flag are looked up by name; where they are absent, the lookup
            // throws and the catch logs the failure.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // Called as setExtraFlags(value, mask) with the flag as the mask: passing the flag
            // sets the bit, and passing 0 clears it.
            extraFlagField.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            Log.e("StatusBar", "darkIcon: failed");
        }
    }

    /**
     * 检测是否是魅族手机
     */
    private static boolean isFlyme() {
        // Looks for the vendor OS marker in the build fingerprint, the incremental version or the
        // display string.
        return Build.FINGERPRINT.contains("Flyme_OS_4")
                || Build.VERSION.INCREMENTAL.contains("Flyme_OS_4")
                || Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find();
    }

    /**
     * 设置魅族手机的状态栏字体图标为深色还是白色
     */
    private static void setFlymeDarkIcon(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The bit is a static field, hence getInt(null); the flag word belongs to each
            // LayoutParams instance.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // The edited attributes only take effect once set back on the window.
            window.setAttributes(lp);
        } catch (Exception e) {
            Log.e("StatusBar", "darkIcon: failed");
        }
    }

    /**
     * 检测是否是小米手机
     */
    private static boolean isMiui() {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getMethod("get", String.class);
            String val = (String) mtd.invoke(null, "ro.miui.ui.version.name");
            // Strips v or V, so a value like V12 parses as 12; an empty or non-numeric value
            // throws and gives false.
            val = val.replaceAll("[vV]", "");
            int version = Integer.parseInt(val);
            return version >= 6;
        } catch (Exception e) {
            return false;
        }
    }
}
