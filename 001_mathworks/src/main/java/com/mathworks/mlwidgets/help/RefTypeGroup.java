/*
 * Groups RefEntityType values into named sets. MUPAD holds the types whose names start with
 * "mupad" in any case, EXCLUDE_MUPAD holds all the others, and ALL holds every type. Each constant
 * keeps its own EnumSet copy and hands out only a read-only view.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.reference.RefEntityType;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

public enum RefTypeGroup
{
    EXCLUDE_MUPAD(getNonMupadRefEntityTypes()),
    CLASS_ENTITY(EnumSet.of(RefEntityType.FUNCTION, RefEntityType.CLASS, RefEntityType.METHOD, RefEntityType.PROPERTY)),
    CLASS_PAGE(EnumSet.of(RefEntityType.CLASS, RefEntityType.OBJECT, RefEntityType.SYSTEM_OBJECT, RefEntityType.CONSTRUCTOR, RefEntityType.PROPERTIES)),
    MUPAD(getMupadRefEntityTypes()),
    ALL(EnumSet.allOf(RefEntityType.class));

    private final Collection<RefEntityType> fTypes;

    RefTypeGroup(final Collection<RefEntityType> types)
    {
        // The argument is copied, so no constant shares the set passed in; every argument here is
        // an EnumSet, so copyOf also works when it is empty.
        fTypes = EnumSet.copyOf(types);
    }

    public Collection<RefEntityType> getTypes()
    {
        return Collections.unmodifiableCollection(fTypes);
    }

    private static Collection<RefEntityType> getMupadRefEntityTypes()
    {
        final Set<RefEntityType> types = EnumSet.noneOf(RefEntityType.class);
        for( RefEntityType type: RefEntityType.values() ) {
            // Lowercasing with Locale.ENGLISH keeps the prefix test independent of the default
            // locale.
            if( type.toString().toLowerCase(Locale.ENGLISH).startsWith("mupad") ) {
                types.add(type);
            }
        }
        return types;
    }

    private static Collection<RefEntityType> getNonMupadRefEntityTypes()
    {
        final Set<RefEntityType> types = EnumSet.allOf(RefEntityType.class);
        types.removeAll(getMupadRefEntityTypes());
        return types;
    }
}
