// Stand-in for the comparison utilities' value retriever (com.mathworks.toolbox.shared.computils.types), written from its callers.
package com.mathworks.toolbox.shared.computils.types;

public interface Retriever<T> {
    T get();
}
