// Stand-in for the platform's copy-on-write list (com.mathworks.util.collections), written from its callers.
package com.mathworks.util.collections;

import java.util.concurrent.CopyOnWriteArrayList;

/** A list that copies itself on each change, so it can be iterated while it changes. */
public class CopyOnWriteList<E> extends CopyOnWriteArrayList<E> {
}
