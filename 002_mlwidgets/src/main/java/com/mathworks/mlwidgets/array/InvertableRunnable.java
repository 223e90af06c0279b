/*
 * A Runnable that can return another runnable which reverses its effect.
 */
package com.mathworks.mlwidgets.array;

public interface InvertableRunnable extends Runnable
{
    public InvertableRunnable getInverse();
}
