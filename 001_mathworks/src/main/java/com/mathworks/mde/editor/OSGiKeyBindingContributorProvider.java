/*
 * Supplies ActionManager with the KeyBindingContributor implementations that
 * ImplementorsCacheFactory's shared instance reports.
 */
package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.actions.KeyBindingContributor;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.Collection;

/**
 * Provides any {@link KeyBindingContributor}s that are registered
 * as OSGi services.
 */
class OSGiKeyBindingContributorProvider implements ActionManager.KeyBindingContributorProvider {
    @Override
    public Collection<KeyBindingContributor> getContributors () {
        // Each call queries the factory's shared instance again.
        return ImplementorsCacheFactory.getInstance().getImplementors(KeyBindingContributor.class);
    }
}
