// Stand-in for the platform's tree classes (com.mathworks.util.tree), written from their callers.
package com.mathworks.util.tree;

import java.awt.Component;
import java.awt.Container;

/** The tree of AWT components: a container's children are its components. */
public class ComponentTree {
    /** The component tree that holds the component, rooted at its topmost ancestor. */
    public static Tree<Component> getInstance(Component component) {
        return TreeUtils.createWithUnknownRoot(component, new Tree<Component>() {
            public int getChildCount(Component node) {
                return node instanceof Container ? ((Container) node).getComponentCount() : 0;
            }
            public Component getChild(Component node, int index) { return ((Container) node).getComponent(index); }
            public Component getParent(Component node) { return node.getParent(); }
        });
    }
}
