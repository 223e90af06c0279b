/*
 * Describes a document for the unsaved-changes diff: its current text, backing file, dirty flag
 * and buffer flag.
 */
package com.mathworks.mde.difftool;

import java.io.File;

public interface UnsavedChangesDiffToolInfo 
{
	public String getText();
	public File getFile();
    public boolean isDirty();
    public boolean isBuffer();
}
