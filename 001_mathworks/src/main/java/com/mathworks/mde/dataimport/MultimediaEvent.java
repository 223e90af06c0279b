/*
 * Event carrying a file and a medium code, which may be one of the three MEDIUM constants, for
 * MultimediaListener callbacks.
 */
package com.mathworks.mde.dataimport;

import java.io.File;
import java.util.EventObject;

public class MultimediaEvent extends EventObject {
  private File fFile;
  private int fMedium;
  
  public static final int MEDIUM_MOVIE = 1;
  public static final int MEDIUM_IMAGE = 2;
  public static final int MEDIUM_SOUND = 3;
  
  MultimediaEvent(Object source, File file, int medium) {
    super(source);
    fFile = file;
    fMedium = medium;
  }

  public File getFile() {
    return fFile;
  }

  public int getMedium() {
    return fMedium;
  }
}
