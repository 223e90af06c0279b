// Stand-in for the platform's accessories classes (com.mathworks.toolstrip.accessories), written from its callers.
package com.mathworks.toolstrip.accessories;

public interface TSContextMenuContributor {
}
