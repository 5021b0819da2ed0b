/*
 * Styles an activity's status bar: its colour, whether its icons are dark, and whether content is
 * laid out behind it. Dark icons are set through the standard light-status-bar flag. On Flyme or
 * MIUI builds, detected at call time, they are also set through each vendor's own window flag,
 * reached by reflection. setTranslucentView makes the bar transparent, lets content draw beneath
 * it and pads one view by the bar's height.
 */
package com.welnovo.beautymaster.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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
     * Zero means darkenColor returns the color untouched, so setStatusBarColor applies
     * statusColor exactly.
     */
    private static final int DEFAULT_ALPHA = 0;

    public static void setDarkStatusBar(@NonNull Activity activity) {
        setStatusBarMode(activity.getWindow(), true);
    }

    // Darkens the color by the given amount; the result is always fully opaque
    private static int darkenColor(@ColorInt int color, @IntRange(from = 0, to = 255) int amount) {
        if (amount == 0) {
            return color;
        }
        final float alphaFloat = 1.0f - (amount / 255f);
        final int r = (int) (((color >> 16) & 0xff) * alphaFloat + 0.5);
        final int g = (int) (((color >> 8) & 0xff) * alphaFloat + 0.5);
        final int b = (int) (((color >> 0) & 0xff) * alphaFloat + 0.5);
        return 0xff000000 | (r << 16) | (g << 8) | (b << 0);
    }

    @TargetApi(23)
    private static void setStatusBarMode(Window window, final boolean dark) {
        if (isFlyme()) {
            setFlymeDarkIcon(window, dark);
        } else if (isMiui()) {
            setMiuiDarkIcon(window, dark);
        }
        setLightStatusBarFlag(window, dark);
    }

    @RequiresApi(23)
    private static void setLightStatusBarFlag(Window window, boolean dark) {
        int oldVis = window.getDecorView().getSystemUiVisibility();
        // Only the light-status-bar bit changes, and all other visibility bits already on the
        // decor view are kept.
        int newVis = dark ? oldVis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : oldVis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(newVis);
    }

    private static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    private static boolean isMiui() {
        boolean result = false;
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getMethod("get", String.class);
            // Removing v or V turns a name such as V12 into 12, which meets the threshold of 6. A
            // value that is not a plain number after this throws, and the result stays false.
            String val = (String) mtd.invoke(null, "ro.miui.ui.version.name");
            val = val.replaceAll("[vV]", "");
            int version = Integer.parseInt(val);
            result = version >= 6;
        } catch (Exception e) {
            // ignore exception
        }
        return result;
    }

    private static boolean isFlyme() {
        // Checks the build fingerprint and incremental version first, then falls back to a
        // case-insensitive match against the display string.
        boolean result = Build.FINGERPRINT.contains("Flyme_OS_4")
                || Build.VERSION.INCREMENTAL.contains("Flyme_OS_4");
        if (result) return true;
        result = Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find();
        return result;
    }

    public static void setStatusBarColor(@NonNull Activity activity, @ColorInt int statusColor) {
        setStatusBarColorWithAlpha(activity, statusColor, DEFAULT_ALPHA);
    }

    public static void setStatusBarColorWithAlpha(@NonNull Activity activity, @ColorInt int statusColor, @IntRange(from = 0, to = 255) int statusBarAlpha) {
        // The translucent flag must be cleared and the draw-system-bar-backgrounds flag added for
        // the colour set through setStatusBarColor to show.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(darkenColor(statusColor, statusBarAlpha));
    }


    public static void setTranslucentView(@NonNull Activity activity, View view) {
        ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
        View fakeStatusBarView = parent.findViewById(android.R.id.custom);
        if (fakeStatusBarView != null) {
            parent.removeView(fakeStatusBarView);
        }
        // Direct content children stop reserving space for the status bar, so they start at the
        // top of the screen.
        setChildFitsSystemWindows(activity, false);
        // This replaces every system UI visibility bit and clears any light-status-bar flag set
        // earlier, so setDarkStatusBar must be called after this method to keep dark icons.
        setTransparentStatusBar(activity);
        applyStatusBarPadding(activity, view);
    }

    public static void clearDarkStatusBar(@NonNull Activity activity) {
        setStatusBarMode(activity.getWindow(), false);
    }

    private static void setFlymeDarkIcon(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The bit comes from a static field and the current flags come from this window's
            // attributes. Only that one bit is set or cleared.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // Changes made to the LayoutParams take effect only after they are written back to the
            // window.
            window.setAttributes(lp);
        } catch (Exception e) {
            Log.e("StatusBar", "darkIcon: failed");
        }
    }

    public static void applyStatusBarPadding(Context activity, @NonNull View root) {
        ViewGroup.LayoutParams params = root.getLayoutParams();
        if (params == null) return;
        // Only a fixed positive height qualifies, because MATCH_PARENT and WRAP_CONTENT are
        // negative. The zero-top-padding check stops repeated calls from adding the bar height
        // twice. Height and top padding grow by the same amount, so a 56px view under a 24px bar
        // becomes 80px tall with 24px of top padding, leaving its content area unchanged.
        if (params.height > 0 && root.getPaddingTop() == 0) {
            params.height += getStatusBarHeight(activity);
            root.setPadding(
                    root.getPaddingLeft(),
                    root.getPaddingTop() + getStatusBarHeight(activity),
                    root.getPaddingRight(),
                    root.getPaddingBottom()
            );
        }
    }

    private static void setMiuiDarkIcon(Window window, boolean dark) {
        Class<? extends Window> clazz = window.getClass();
        try {
            // The MIUI dark-mode flag and the window's setExtraFlags method are found by
            // reflection. The flag is always passed as the second argument, with either the flag
            // itself or 0 as the first. On other builds the class lookup throws and only a log
            // line results.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            Log.e("StatusBar", "darkIcon: failed");
        }
    }

    private static void setChildFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        // Only direct children of the content frame that are ViewGroups are changed.
        // Clip-to-padding takes the same value, so when it is false their children can draw inside
        // the padding.
        ViewGroup content = activity.findViewById(android.R.id.content);
        int childCount = content.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = content.getChildAt(i);
            if (child instanceof ViewGroup) {
                child.setFitsSystemWindows(fitSystemWindows);
                ((ViewGroup) child).setClipToPadding(fitSystemWindows);
            }
        }
    }

    private static void tintStatusBarView(ViewGroup decor, @ColorInt int statusColor, @IntRange(from = 0, to = 255) int statusBarAlpha) {
        statusColor = darkenColor(statusColor, statusBarAlpha);
        View statusBarView = decor.findViewById(android.R.id.custom);
        if (statusBarView == null) {
            if (statusColor != 0) {
                statusBarView = new View(decor.getContext());
                statusBarView.setId(android.R.id.custom);
                statusBarView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(decor.getContext())));
                decor.addView(statusBarView);
            }
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(statusColor);
        }
    }

    public static void setTransparentStatusBar(@NonNull Activity activity) {
        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets the decor view lay content out under
        // the status bar.
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

}
