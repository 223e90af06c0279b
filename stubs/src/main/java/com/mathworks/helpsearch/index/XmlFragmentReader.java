// Stand-in for the platform's com.mathworks.helpsearch.index class XmlFragmentReader, written from its callers.
package com.mathworks.helpsearch.index;

public interface XmlFragmentReader {
}
