// Stand-in for the comparison framework's side utilities (com.mathworks.comparisons.difference), written from its callers.
package com.mathworks.comparisons.difference;

import java.util.EnumSet;

public class SideUtil {
    private SideUtil() { }

    public static <E extends Enum<E>> EnumSet<E> allOf(Class<E> sides) {
        return EnumSet.allOf(sides);
    }
}
