/*
 * Callback interface that receives a MultimediaEvent with its file and medium code.
 */
package com.mathworks.mde.dataimport;

public interface MultimediaListener {
  public void multimediaEvent(MultimediaEvent event);
}
