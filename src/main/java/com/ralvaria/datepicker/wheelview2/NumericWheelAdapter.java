/*
 * Supplies the decimal text of each integer from minValue to maxValue, in order, one per row.
 */
package com.ralvaria.datepicker.wheelview2;

/**
 * The numbers from min to max.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // For example, 1 to 12 gives 12 items; a max below the min gives 0.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public String getItem(int index) {
        // An index out of range gives null, which WheelView skips.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return Integer.toString(minValue + index);
    }

    @Override
    public int getMaximumLength() {
        // The longer of the two ends written out, minus sign included: -5 to 10 gives 2.
        return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
    }
}
