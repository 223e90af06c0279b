/*
 * Event that carries a file alongside the standard event source.
 */
package com.mathworks.mde.dataimport;

import java.io.File;
import java.util.EventObject;

public class FilePreviewEvent extends EventObject{
	private File fFile;

	FilePreviewEvent(Object aSource, 
					 File aFile){
		super(aSource);
		fFile = aFile;
	}

	/**
	 * @return the file
	 */
	public File getFile() {
		return fFile;
	}

}
