/*
 * Contract for views that reload their displayed data on request.
 */
package com.mathworks.mlwidgets.array;

public interface UpdatableData
{
    public void updateData();
}
