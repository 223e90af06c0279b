/*
 * Named sets of RefEntityType values. MUPAD holds every type whose toString, lowercased with the
 * English locale, starts with "mupad", and EXCLUDE_MUPAD is its complement. CLASS_ENTITY holds
 * four fixed types and ALL holds every type. Each constant stores its own EnumSet copy and hands
 * out only a read-only view.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.reference.RefEntityType;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Represent a group of MATLAB reference types.
 */
public enum RefTypeGroup
{
    EXCLUDE_MUPAD(getNonMupadRefEntityTypes()), CLASS_ENTITY(EnumSet.of(RefEntityType.FUNCTION, RefEntityType.CLASS, RefEntityType.METHOD, RefEntityType.PROPERTY)), MUPAD(getMupadRefEntityTypes()), ALL(EnumSet
            .allOf(RefEntityType.class));

    private final Collection<RefEntityType> fTypes;

    private RefTypeGroup(Collection<RefEntityType> types)
    {
        // EnumSet.copyOf rejects an empty collection unless that collection is itself an EnumSet.
        // Every argument here is an EnumSet, so an empty MUPAD set is still accepted.
        fTypes = EnumSet.copyOf(types);
    }

    public Collection<RefEntityType> getTypes()
    {
        return Collections.unmodifiableCollection(fTypes);
    }

    private static Collection<RefEntityType> getMupadRefEntityTypes()
    {
        Set<RefEntityType> entities = EnumSet.noneOf(RefEntityType.class);
        for (RefEntityType entity : RefEntityType.values()) {
            // The ENGLISH locale keeps the lowercase conversion independent of the default locale,
            // which could change how letters like 'I' are lowered.
            if (entity.toString().toLowerCase(Locale.ENGLISH).startsWith("mupad")) {
                entities.add(entity);
            }
        }
        return entities;
    }

    private static Collection<RefEntityType> getNonMupadRefEntityTypes()
    {
        Set<RefEntityType> entities = EnumSet.allOf(RefEntityType.class);
        // Because this is built by removing the MUPAD set from all types, this group and MUPAD
        // together cover every type exactly once.
        entities.removeAll(getMupadRefEntityTypes());
        return entities;
    }
}
