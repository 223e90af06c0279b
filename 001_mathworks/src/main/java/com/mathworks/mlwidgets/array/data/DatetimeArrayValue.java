/*
 * A dataset variant that forces quoting of every edited right-hand side.
 */
package com.mathworks.mlwidgets.array.data;

public class DatetimeArrayValue extends DatasetArrayValue {
    protected String getRHSValue(String value, boolean quote, boolean leftTrim) {
        return super.getRHSValue(value, true, leftTrim);
    }
}
