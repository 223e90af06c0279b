/*
 * Holds one constant whose doSearch passes a fixed query string to FileExchangeServices.search.
 */
package com.mathworks.mlwidgets.prefs.binding;

import com.mathworks.mlservices.FileExchangeServices;

enum FileExchangeEntry {
    ALL_SETS;

    private final String fSearchText = "keyboard shortcuts configurable";
    private final String fResourceKey = "keybinding.fixim.allSets";

    void doSearch() {
        FileExchangeServices.search(fSearchText);
    }

    @Override
    public String toString() {
        // Shows the text looked up by resource key instead of the constant name ALL_SETS.
        return KeyBindingPanelUtils.lookup(fResourceKey);
    }
}
