/*
 * Wraps a mutable BigDecimal for chained decimal arithmetic. Each operation replaces the held
 * value and returns the same object, so fromDouble(0.1).add(0.2).doubleValue() gives 0.3 instead
 * of the binary floating-point sum 0.30000000000000004.
 */
package com.elrozo.virtual.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DoubleUtil {
    private BigDecimal decimal;

    private DoubleUtil(BigDecimal b) {
        decimal = b;
    }

    public static DoubleUtil fromDouble(double value) {
        // Going through Double.toString turns 0.1 into exactly 0.1, not the long binary expansion
        // that new BigDecimal(0.1) would keep.
        return new DoubleUtil(new BigDecimal(Double.toString(value)));
    }

    public static DoubleUtil fromString(String value) {
        return new DoubleUtil(new BigDecimal(value));
    }

    public DoubleUtil multiply(String value) {
        this.decimal = this.decimal.multiply(new BigDecimal(value));
        return this;
    }

    public DoubleUtil add(double value) {
        this.decimal = this.decimal.add(new BigDecimal(Double.toString(value)));
        return this;
    }

    public DoubleUtil add(String value) {
        this.decimal = this.decimal.add(new BigDecimal(value));
        return this;
    }

    public DoubleUtil divide(double value) {
        return this.divide(value, 4);
    }

    public DoubleUtil divide(double value, int scale) {
        // Rounds half up to the given scale, so 1 divided by 3 at scale 4 gives 0.3333 and 2
        // divided by 3 gives 0.6667; a zero divisor throws ArithmeticException.
        this.decimal = this.decimal.divide(new BigDecimal(Double.toString(value)), scale, RoundingMode.HALF_UP);
        return this;
    }

    public double doubleValue() {
        return this.decimal.doubleValue();
    }

    public DoubleUtil divide(String value) {
        // The string is parsed as a double first, so it takes the Double.toString path and the
        // default scale of 4.
        return this.divide(Double.valueOf(value), 4);
    }

    public String toPlainString() {
        return this.decimal.toPlainString();
    }

    public DoubleUtil multiply(double value) {
        this.decimal = this.decimal.multiply(new BigDecimal(Double.toString(value)));
        return this;
    }

    public DoubleUtil subtract(double value) {
        this.decimal = this.decimal.subtract(new BigDecimal(Double.toString(value)));
        return this;
    }

    public DoubleUtil subtract(String value) {
        this.decimal = this.decimal.subtract(new BigDecimal(value));
        return this;
    }
}
