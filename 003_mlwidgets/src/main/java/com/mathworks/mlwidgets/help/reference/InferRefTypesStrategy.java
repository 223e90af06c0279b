/*
 * Chooses which reference entity types a direct lookup accepts, from two flags given at
 * construction. The group is fixed once in the constructor, and getRefEntityTypes returns that
 * group's types on every call.
 */
package com.mathworks.mlwidgets.help.reference;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.mlwidgets.help.RefTypeGroup;

import java.util.Collection;

public class InferRefTypesStrategy extends DirectLookupStrategy
{
    private final RefTypeGroup fRefTypeGroup;

    public InferRefTypesStrategy(String topic, DocSetItem item, boolean isClass, boolean isMupadNotebook)
    {
        super(topic, item);
        fRefTypeGroup = getRefTypeGroup(isClass, isMupadNotebook);
    }

    @Override
    protected Collection<RefEntityType> getRefEntityTypes()
    {
        return fRefTypeGroup.getTypes();
    }

    /**
     * The notebook flag wins over the class flag: isMupadNotebook true with isClass true still
     * yields MUPAD, and both false yields EXCLUDE_MUPAD.
     */
    private static RefTypeGroup getRefTypeGroup(boolean isClass, boolean isMupadNotebook)
    {
        if (isMupadNotebook) {
            return RefTypeGroup.MUPAD;
        }
        else if (isClass) {
            return RefTypeGroup.CLASS_ENTITY;
        }
        else {
            return RefTypeGroup.EXCLUDE_MUPAD;
        }
    }
}
