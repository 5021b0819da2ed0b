/*
 * Mutable holder for one selectable beauty item: its key, category, title and icon resources, and
 * a value meant to lie between minValue and maxValue.
 */
package com.welnovo.beautymaster.ui;

/**
 * 美颜属性进行简单的bean 对象定义
 *
 */
public class EffectInfo {
    public String key;        //id 或者 Effect key
    public int iconRes;
    public int selectedIconRes;
    public int category;
    public int titleRes;
    public double minValue = 0;
    public double maxValue = 1;
    public double value = 0.5;

    /**
     * Keeps the default range of 0 to 1 and the value 0.5; selectedIconRes stays 0 until it is
     * set.
     */
    public EffectInfo(String key, int titleRes, int iconRes, int category) {
        this.key = key;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.category = category;
    }

    public EffectInfo(String key, int titleRes, int iconRes, int category, double minValue, double maxValue, double value) {
        this.key = key;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.category = category;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.value = value;
    }
}
