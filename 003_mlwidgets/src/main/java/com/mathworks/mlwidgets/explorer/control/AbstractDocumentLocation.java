/*
 * A base location holding a name, a parent link and an icon. The icon is either given directly or
 * loaded through a loader on the first getIcon call. getPath walks the parent links up to the root
 * and joins the names with the platform separator.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.util.ReturnRunnable;

import java.io.File;
import java.util.Stack;

import javax.swing.Icon;

public abstract class AbstractDocumentLocation implements DocumentLocation {
    private final String fName;
    private final DocumentLocation fParent;

    /**
     * Volatile, so an icon loaded on one thread is visible to others.
     */
    private volatile Icon fIcon;
    private ReturnRunnable<Icon> fLazyIconLoader;

    protected AbstractDocumentLocation(Icon icon, String name, DocumentLocation parent) {
        fIcon = icon;
        fName = name;
        fParent = parent;
        fLazyIconLoader = null;
    }

    protected AbstractDocumentLocation(ReturnRunnable<Icon> iconLoader, String name, DocumentLocation parent) {
        this((Icon) null, name, parent);
        fLazyIconLoader = iconLoader;
    }

    public Icon getIcon() {
        // The loader runs only while the icon is null, so a loader that returns null is run again
        // on the next call.
        if (fIcon == null && fLazyIconLoader != null) {
            fIcon = fLazyIconLoader.run();
        }
        return fIcon;
    }

    public String getName() {
        return fName;
    }

    public DocumentLocation getParent() {
        return fParent;
    }

    /**
     * On Unix, a root named "/" with a child "home" builds "//home", which is trimmed to "/home";
     * the literal "\\" is a single backslash, so any leading backslash is removed.
     */
    public String getPath() {
        // The stack turns the child-to-root walk into root-first order.
        Stack<String> path = new Stack<String>();

        DocumentLocation l = this;
        while (l != null) {
            path.push(l.getName());
            l = l.getParent();
        }

        StringBuilder sb = new StringBuilder();
        while (!path.empty()) {
            sb.append(path.pop());
            if (!path.empty()) {
                sb.append(File.separator);
            }
        }
        // Drop the extra leading separator when the path starts with a doubled one
        if (sb.toString().startsWith("\\") || sb.toString().startsWith("//")) {
            sb.deleteCharAt(0);
        }

        return sb.toString();
    }
}
