/*
 * Shows a TeX string in a 400 by 150 window: setString has TexDraw turn the text into DVI bytes on
 * the calling thread and then queues a repaint, and paint clears the frame and replays those
 * bytes.
 */
package com.mathworks.mlwidgets.tex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class TestTexDraw extends JFrame {

  TexDraw fTexDraw = null;
  TestTexDraw fThis = null;

  public TestTexDraw() {      
      super();
      setTitle("Java TeX Drawing!");
      setSize(400, 150);
      setBackground(new Color(1.0f,1.0f,1.0f));
    
      fTexDraw = new TexDraw(this);  
      fTexDraw.setXOffset(30); // how many pixels to offset the text
      fTexDraw.setYOffset(30); // how many pixels to offset the text
      fTexDraw.setFontSize(30);
      this.setVisible(true);
  }
    
  
  public void setString(String str) {
      // Runs tex on the calling thread, which must be the MATLAB thread; the repaint is queued
      // only after the DVI has been replaced.
      fTexDraw.setTexStringMatlabThread(str);
      SwingUtilities.invokeLater(new Runnable() {
          public void run() {
              repaint();
          }
      });
  }
  
    public void paint(Graphics g) {
        Rectangle rect = getBounds();
        g.clearRect(0,0,rect.width,rect.height);
        if(fTexDraw!=null) {
            fTexDraw.drawEventThread(g);
        }
    }
    
    
}
