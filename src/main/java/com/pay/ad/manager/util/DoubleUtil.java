/*
 * Wraps one mutable BigDecimal for chained arithmetic: each operation replaces the held value and
 * returns the same instance. A chain like fromDouble(10).divideByDouble(3) yields 3.3333, and any
 * other holder of that reference sees the later changes too.
 */
package com.pay.ad.manager.util;

import java.math.BigDecimal;

/**
 * 基于 BigDecimal 的链式计算。
 * double 先转换为字符串再构造 BigDecimal，避免 double 无法精确表示的问题。
 * 计算完成后通过 doubleValue() 或 toPlainString() 输出结果。
 */
public class DoubleUtil {
    private BigDecimal value;

    private DoubleUtil(BigDecimal value){
        this.value = value;
    }

    public static DoubleUtil fromDouble(double v){
        // Double.toString gives the shortest decimal form, so 0.1 becomes exactly 0.1 rather than
        // the long binary expansion that new BigDecimal(0.1) would hold.
        return new DoubleUtil(new BigDecimal(Double.toString(v)));
    }
    public static DoubleUtil fromString(String s){
        return new DoubleUtil(new BigDecimal(s));
    }

    /**
     * 乘以一个数
     */
    public DoubleUtil multiplyByString(String s){
        value = value.multiply(new BigDecimal(s));
        return this;
    }

    /**
     * 加一个数
     */
    public DoubleUtil addDouble(double v) {
        value = value.add(new BigDecimal(Double.toString(v)));
        return this;
    }

    public DoubleUtil addString(String s) {
        value = value.add(new BigDecimal(s));
        return this;
    }

    /**
     * 除以一个数（保留四位小数，四舍五入）
     */
    public DoubleUtil divideByDouble(double v) {
        return divideByDoubleWithScale(v, 4);
    }
    public DoubleUtil divideByDoubleWithScale(double v, int scale) {
        // Rounds the quotient to scale digits half-up, e.g. 2 / 3 at scale 4 gives 0.6667; a zero
        // divisor throws ArithmeticException.
        value = value.divide(new BigDecimal(Double.toString(v)), scale, BigDecimal.ROUND_HALF_UP);
        return this;
    }
    public double doubleValue() {
        return value.doubleValue();
    }

    public DoubleUtil divideByString(String s) {
        // The string is parsed as a double first, so it goes through the double path and the fixed
        // scale of 4.
        return divideByDoubleWithScale(Double.valueOf(s), 4);
    }

    public String toPlainString(){
        return value.toPlainString();
    }

    public DoubleUtil multiplyByDouble(double v) {
        value = value.multiply(new BigDecimal(Double.toString(v)));
        return this;
    }

    public DoubleUtil subtractDouble(double v) {
        value = value.subtract(new BigDecimal(Double.toString(v)));
        return this;
    }

    public DoubleUtil subtractString(String v) {
        value = value.subtract(new BigDecimal(v));
        return this;
    }
}
