// Stand-in for the platform's MLint (com.mathworks.widgets.text.mcode), written from its callers.
package com.mathworks.widgets.text.mcode;

public class MLint {
    public static class Category<T0> {
        private final String fTag, fName;
        public Category(String tag, String name) { fTag = tag; fName = name; }
        public java.lang.String getTag() { return fTag; }
        public java.lang.String getName() { return fName; }
    }
    public static class MessageDefinition {
        public java.lang.String getTag() { return null; }
    public java.lang.String getCategoryTag() { return null; }
    public java.lang.Integer getSeverity() { return null; }
    public java.lang.String getMessage() { return null; }
}
    public static class CodeAnalyzerContentType {
    }
    /** The code analyzer's message categories and messages: the engine stand-in has no code analyzer, so there are none. */
    public static java.util.List<com.mathworks.widgets.text.mcode.MLint.Category> getCategories() { return new java.util.ArrayList<Category>(); }
    public static java.util.List<com.mathworks.widgets.text.mcode.MLint.MessageDefinition> getMessageDefinitions() { return new java.util.ArrayList<MessageDefinition>(); }
}
