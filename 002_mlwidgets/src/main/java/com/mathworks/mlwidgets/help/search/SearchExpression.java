package com.mathworks.mlwidgets.help.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Title: SearchExpression.java
 * </p>
 * A SearchExpression represents a boolean list of search terms such as
 * "running AND MATLAB".
 * 
 * @hidden  
 */
public class SearchExpression implements Visitable {

    private List fSearchTerms = new ArrayList();

    /**
     * Construct an empty expression.
     */
    SearchExpression() {
    }

    void addSearchTerm( SearchTerm term) {
        fSearchTerms.add( term);
    }
    
    public List getSearchTerms() {
        return fSearchTerms;
    }
    
    /**
     * The search terms are AND-ed together.
     */
    public String toString() {
        // Terms are joined in insertion order; a single term prints with no " AND ", and an empty
        // expression prints "".
        Iterator iter = getSearchTerms().iterator();
        StringBuffer toStringBuffer = new StringBuffer();
        while (iter.hasNext()) {
            Object term = iter.next();
            toStringBuffer.append(term.toString());
            if (iter.hasNext())
                toStringBuffer.append(" AND ");
        }
        return toStringBuffer.toString();
    }
    
    public void accept(SearchVisitor sv) throws SearchException {
        sv.visit( this);
    }
    
    /**
     * Run a test to see if this SearchExpression is equal to another object.
     * @param object the object to test against.
     * @return true if this expression and the passed in object are exactly the same.
     */
    public boolean equals(Object object) {
        // Equality depends on the terms and their order. hashCode is not overridden, so equal
        // expressions may hash differently.
        if (object instanceof SearchExpression) {
            return equals((SearchExpression)object);
        }
        return false;
    }
    
    /**
     * Run a test to see if this SearchExpression is equal to another.
     * This is a useful alternative to the equals(Object) method for dealing with SearchExpressions.
     * @param expression the object to test against.
     * @return true if this and the passed in expression are exactly the same.
     */
    public boolean equals(SearchExpression expression) {
        // A null argument throws NullPointerException instead of returning false.
        return getSearchTerms().equals(expression.getSearchTerms());
    }
}
