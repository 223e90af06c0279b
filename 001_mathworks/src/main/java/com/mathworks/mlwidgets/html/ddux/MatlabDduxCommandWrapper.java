/*
 * Sends each UI event to ddux.logUIEvent and then, if a test hook is installed, passes the same
 * arguments to the hook. The hook is one static Mock shared by all instances. setMock() installs a
 * TestMock that prints events to standard output, setMock(mock) installs any Mock, and resetMock
 * removes the hook. DummyMock ignores events and is the base class for TestMock.
 */
package com.mathworks.mlwidgets.html.ddux;

import com.mathworks.ddux.ddux;

import java.util.Map;

public class MatlabDduxCommandWrapper extends DummyMLDduxCommandWrapper {
    /**
     * Null means no hook is installed; because the field is static, setting it affects every
     * instance at once.
     */
    private static Mock sMock = null;

    public MatlabDduxCommandWrapper() {
    }

    @Override
    public void logUIEvent(String productName,
                           String uiScope,
                           String elementID,
                           ddux.ElementType elementType,
                           ddux.EventType eventType,
                           Map<String, String> values) {
        // log using ddux
        ddux.logUIEvent(productName, uiScope, elementID, elementType, eventType, values);

        // For testing
        if (sMock != null) {
            // The hook receives exactly the arguments just passed to ddux, after that call has
            // returned.
            sMock.logUIEvent(productName, uiScope, elementID, elementType, eventType, values);
        }
    }

    public interface Mock {
        void logUIEvent(String productName,
                        String uiScope,
                        String elementID,
                        ddux.ElementType elementType,
                        ddux.EventType eventType,
                        Map<String, String> values);
    }

    public static class DummyMock implements Mock {
        @Override
        public void logUIEvent(String productName,
                               String uiScope,
                               String elementID,
                               ddux.ElementType elementType,
                               ddux.EventType eventType,
                               Map<String, String> values) {
            // empty
        }
    }

    public static class TestMock extends DummyMock {
        /**
         * Prints each logged event to standard output so that tests can
         * inspect it. Install it with {@link MatlabDduxCommandWrapper#setMock()}
         * and remove it with {@link MatlabDduxCommandWrapper#resetMock()}.
         */
        @Override
        public void logUIEvent(String productName, String uiScope, String elementID, ddux.ElementType elementType, ddux.EventType eventType, Map<String, String> values) {
            // output is written on one line without embedded double quotes

            String mapString = getMapString(values);
            // The fields are tab-separated on one line, each preceded by its label; the element
            // and event types are printed with toString.
            String text = "logUIEvent:\t" + "productName " + productName + "\t" +
                    "uiScope " + uiScope + "\t" +
                    "elementId " + elementID + "\t" +
                    "elementType " + elementType.toString() + "\t" +
                    "eventType " + eventType.toString() + "\t" +
                    "values " + mapString;
            System.out.println(text);
        }

        @SuppressWarnings("WeakerAccess")
        protected String getMapString(Map<String, String> map) {
            StringBuilder sb = new StringBuilder();
            // Each entry becomes "key K value V " in the map's iteration order; for example,
            // {origination=web} gives "key origination value web ".
            for (Map.Entry<String, String> stringStringEntry : map.entrySet()) {
                StringBuilder entryStringBuilder = new StringBuilder();
                entryStringBuilder.append("key ").append(stringStringEntry.getKey()).append(" value ").append(stringStringEntry.getValue()).append(" ");
                sb.append(entryStringBuilder.toString());
            }
            return sb.toString();
        }
    }

    public static void resetMock() {
        // Installing null restores the state in which only ddux receives events.
        setMock(null);
    }

    public static void setMock() {
        setMock(new TestMock());
    }

    public static void setMock(Mock mock) {
        MatlabDduxCommandWrapper.sMock = mock;
    }
}
