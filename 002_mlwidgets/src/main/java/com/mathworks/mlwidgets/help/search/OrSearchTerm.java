package com.mathworks.mlwidgets.help.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents terms joined by OR: a result needs to match one of the components.
 */
public class OrSearchTerm implements SearchTerm {

    private final List<SearchTerm> fComponents = new ArrayList<SearchTerm>();

    public void addComponent(SearchTerm component) {
        fComponents.add(component);
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this term.
     */
    public List<SearchTerm> getComponents() {
        return fComponents;
    }

    /**
     * An OR group as a whole is never negated; only its components can be.
     */
    public boolean isNegated() {
        return false;
    }

    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Components are joined by " OR ", for example a OR NOT b. A group with no components
        // prints as an empty string.
        for (SearchTerm component : fComponents) {
            if (sb.length() > 0) {
                sb.append(" OR ");
            }
            sb.append(component);
        }
        return sb.toString();
    }
}
