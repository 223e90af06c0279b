package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.reference.ReferenceData;

import java.util.List;

/**
 * Helper class that determines the argument to pass to a doc command, prefixing the item name
 * with its product when several products contain the same item.
 */
public class DocCommandArgumentBuilder
{
    private DocCommandArgumentBuilder() {
    }

    /**
     * Returns null when there is no reference data; a single entry, or a null source product,
     * needs no prefix.
     */
    public static String buildDocCommandArgument(List<ReferenceData> referenceDataList, String sourceProduct, String docCommandItemName)
    {
        if (referenceDataList == null || referenceDataList.isEmpty()) {
            return null;
        }

        if (sourceProduct == null || referenceDataList.size() == 1) {
            return docCommandItemName;
        }

        // Only a product found after the first position gets a prefix; index 0 and not-found (-1)
        // both give the bare name.
        final int numberOfPreceedingProducts = getProdPosition(referenceDataList, sourceProduct);
        if (numberOfPreceedingProducts > 0) {
            // For example, "signal" and "fft" become "signal/fft".
            return sourceProduct + '/' + docCommandItemName;
        }
        return docCommandItemName;
    }

    private static int getProdPosition(List<ReferenceData> referenceDataList, String productName) {
        int i = 0;
        for (ReferenceData referenceData : referenceDataList) {
            if (referenceData.getDocSetItem().getShortName().equals(productName)) {
                return i;
            }
            i++;
        }
        return -1;
    }
}
