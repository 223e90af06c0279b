// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class SimpleNodeList {

    private final java.util.List<SimpleElement> fItems = new java.util.ArrayList<SimpleElement>();

    void add(SimpleElement e) {
        fItems.add(e);
    }

    public int getLength() {
        return fItems.size();
    }

    public Object item(int index) {
        return fItems.get(index);
    }

    public Object elementAt(int index) {
        return fItems.get(index);
    }

    public Object get(int index) {
        return fItems.get(index);
    }

    public boolean isEmpty() {
        return fItems.isEmpty();
    }
}
