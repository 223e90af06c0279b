/*
 * Displays a TeX string in a 400 by 150 window through a TexDraw placed at offset 30,30 with font
 * size 30; setString passes the string on from the calling thread and queues a repaint on the
 * Swing event dispatch thread.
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
	setSize(400,150);
	setBackground(new Color(1.0f,1.0f,1.0f));

	fTexDraw = new TexDraw(this);
	fTexDraw.setXOffset(30);
	fTexDraw.setYOffset(30);
	fTexDraw.setFontSize(30);

	setVisible(true);
    }

    public void setString(String texString) {
	fTexDraw.setTexStringMatlabThread( texString );
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    repaint();
		}
	    });
    }

    public void paint(Graphics g) {
	Rectangle rect = getBounds();
	// Clears the full frame bounds before drawing, so a shorter new string leaves nothing of the
	// previous one behind.
	g.clearRect(0,0,rect.width,rect.height);
	if ( fTexDraw != null )
	    fTexDraw.drawEventThread(g);
    }

}
