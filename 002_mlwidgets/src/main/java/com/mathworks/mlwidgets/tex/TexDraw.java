/*
 * Renders TeX output by interpreting a DVI byte stream directly onto an AWT Graphics.
 * setTexStringMatlabThread asks MATLAB's tex function for the DVI bytes and must run on the MATLAB
 * thread; drawing then happens on the event dispatch thread through drawEventThread, which walks
 * the stream opcode by opcode. Positions are kept in DVI scaled points and converted to pixels
 * with a factor built from the magnification, the screen resolution and 72 points per inch, then
 * shifted by the pixel offsets at each page start. Font definitions in the stream are resolved
 * against a static table of TrueType fonts loaded once from the MATLAB root and cached per
 * instance by DVI font number.
 */
package com.mathworks.mlwidgets.tex;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

public final class TexDraw {
 
  /**
   * DVI bytes to replay, stored as given by setDVI or setTexStringMatlabThread; null makes drawing
   * return at once.
   */
  private byte[] fDVI = null;
  private int fXOffset = 0;
  private int fYOffset = 0;
  /**
   * Magnification applied both to the pixel scale and to the sizes of fonts defined in the stream;
   * 1 draws at the DVI's own size.
   */
  private double fMag = 1;
  /**
   * Bounds in pixels, written only by getBounds while a measuring pass parses a bounds special.
   */
  private int fWidth = 0;
  private int fHeight = 0;
  private boolean fSmoothFont = true;
  private boolean fIsDebug = false;
  /**
   * Kept as a field because getBounds, called mid-draw, converts point sizes with the value
   * computed at the start of that same draw.
   */
  private double pixels_per_pt; 

  /**
   * Push stack of six registers per level, so 1024 slots allow 170 nested pushes; it is not
   * cleared between draws because sp restarts at zero.
   */
  private final int fStack[] = new int[1024];
  /**
   * Fonts indexed by DVI font number 0 to 63, set by font definitions and read by the font-select
   * opcodes; entries persist between draws.
   */
  private final Font fFont[] = new Font[64];
  private Component fComponent = null;
  
  // fonts are loaded once for all instances
  private static boolean sDoLoadFonts = true;
  /**
   * Maps a font file name without its .ttf extension to the Font created from it; shared by every
   * instance and filled by loadFonts.
   */
  private static Hashtable sFontTable = new Hashtable();
 
  // define font path
  private static final String FONTDIR = "/sys/fonts/ttf/cm";
  private static final String FONTEXT = ".ttf";
    
  public TexDraw(Component comp)
  {
    fComponent = comp;
    // Only the first construction loads fonts; later instances reuse the static table even if
    // loading found nothing.
    if(sDoLoadFonts) 
    {
        // load all fonts into hashtable via a filename to font map
        loadFonts();
        sDoLoadFonts = false;
    }      
  }
  
  public void setDebug(boolean do_debug) 
  {
      fIsDebug = do_debug;
  }  
  
  public void requestFontSmoothing(boolean smooth)
  {
      //smoothing is applied when drawing; note that it is only ever
      //turned on, never turned off again
      fSmoothFont = smooth;
  }
  
  // set font size, the magnification is size/10
  public void setFontSize(int size)
  {
    // A size of 30 gives fMag 3, 25 gives 2.5 and 8 gives 0.8.
    fMag = (double)size/10.0;
  }
  
  public int getWidth() {
      return fWidth;
  }
  
  public int getHeight() {
      return fHeight;
  }
  
  public void setDVI(byte[] dvi) {
      fDVI = dvi;
  }

  public byte[] getDVI() {
      return fDVI;
  }

  /**
   * Sets a global X offset for all draws
   * @param xOffset offset in pixels
   */
  public void setXOffset(int xOffset) {
      fXOffset = xOffset;
  }

  /**
   * Sets a global Y offset for all draws
   * @param yOffset offset in pixels
   */
  public void setYOffset(int yOffset) {
      fYOffset = yOffset;
  }

  /**
   * Draws a string by mapping it as a DVI file. Calls the internal method drawDVIEventThread which 
   * assumes you are calling from a Java graphics event thread
   * @param graphicsHandle 
   */
  public void drawEventThread(Graphics graphicsHandle)
  {
      // Passes false, so bounds specials are skipped and getWidth and getHeight keep their earlier
      // values.
      drawDVIEventThread(graphicsHandle, false);
  }
  
  // This method calls the main Matlab tex function 
  public String setTexStringMatlabThread(String str) {
 
    // Checked only when Java assertions are enabled; callers are expected to be on the MATLAB
    // thread, as TestTexDraw.setString is.
    assert NativeMatlab.nativeIsMatlabThread();
      String error = null;
      try
      {
          // Requests two outputs from the tex function: the DVI bytes and an error message.
          Object[] retvals =  (Object[]) Matlab.mtFeval("tex", new Object[] { str }, 2);      
          // Any other first output clears fDVI, so a failed call leaves nothing to draw rather
          // than the previous string.
          if(retvals[0] instanceof byte[])
              fDVI = (byte[]) retvals[0];
          else
              fDVI = null;
          if(retvals[1] instanceof String) {
              String errortext = (String)retvals[1];
              // Messages of zero or one character count as no error, and the method returns null.
              if(errortext.length()>1) {
                  error = errortext;
              } 
          }
      }
      catch(java.lang.Exception e)
      {
        // If the call throws, the exception is printed, fDVI keeps its old value and null is
        // returned.
        System.out.println(e);
      }
      return error;
  }
  
  private void drawDVIEventThread(Graphics g, boolean doMeasure) {   
      assert SwingUtilities.isEventDispatchThread();
      if(fDVI==null) return;
      int x=0,y=0,h=0,v=0,z=0,w=0,width=0,height=0;
      int sp = 0;
      // Local aliases to the instance arrays; font slots still hold fonts defined by earlier draws
      // of this instance.
      int[] stack = fStack;  
      Font[] font = fFont;
      Font f = null; // draw using a font
    
      int value = 0; 
      Object bg = null;

      // pixels per point at screen resolution and magnification
      pixels_per_pt = ((float) fMag)*(float)fComponent.getToolkit().getScreenResolution()/( 72.0f );

      // map DVI units (scaled points) to pixels
      double pixels_per_sp = pixels_per_pt/(Math.pow(2.0,16.0));    

      // Sizes restart at zero so that only a bounds special found in this pass sets them.
      if(doMeasure) {
        fWidth = 0;
        fHeight = 0;
      }

      // Antialiasing is applied only to a Graphics2D; with smoothing off, whatever hint g already
      // has is left unchanged.
      if(fSmoothFont && g instanceof Graphics2D) 
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
  
      // open byte stream    
      ByteArrayInputStream bais = new ByteArrayInputStream(fDVI);

      if(fIsDebug) {
        System.out.println("**** FullTex Draw DVI Start ****\n");
        System.out.println("pixels_per_pt: "+ pixels_per_sp);
      }

      // Each pass consumes one opcode and its parameters; the loop ends when the bytes run out, at
      // post or post_post, or when a stack, font number or length check fails.
      while(bais.available()>0) {

        // read next opcode from the stream
        int dviop = bais.read(); 
        // chars 0->127
        if(dviop<128) 
        {
          // draw string
          int px = (int)(h*pixels_per_sp);
          // At 96 dpi and fMag 3, pixels_per_pt is 3*96/72 = 4 and pixels_per_sp is 4/65536, so h
          // = 655360 sp (10 pt) draws at x = 40.
          int py = (int)(v*pixels_per_sp);

          // The opcode is itself the character code, drawn as a one-character string in the
          // current font.
          char c = (char)dviop;
          String str = (new Character(c)).toString();

          if(fIsDebug) {
            System.out.println("**** Draw String ****");
            System.out.println("Code:"+dviop+" Draw String: "+((int)c)+" Position x: "+px+" y: "+py);
          }

          // With no Graphics nothing is drawn and h does not advance.
          if(g!=null) {
            // draw string before incrementing position, which is why we
            // do it last
            g.drawString(str,px,py);
            // The advance is the glyph's pixel width from the current font metrics turned back
            // into scaled points; a 12-pixel glyph at 4/65536 pixels per sp adds 196608.
            int charWidth = g.getFontMetrics().charWidth(c);
            h += (int)(((double)charWidth)/pixels_per_sp); 
          }

        } 
        // set font, 171: font 0, 234: font 63
        else if(dviop>170 && dviop<235) 
        {
          // Opcode 171 selects slot 0 and 234 selects slot 63, covering all 64 font slots.
          int fontnum = dviop-171;

          if(fIsDebug) {
            System.out.println("**** Set Font ****");
            System.out.println("Code:"+dviop+" setFont: "+fFont[fontnum].getName());
          }

          if(g!=null) {
            g.setFont(fFont[fontnum]);

          }
        }
        else switch(dviop) {

            case 128: // set1
            case 129: // set2
            case 130: // set3
            case 131: // set4
                int pos = readUnsignedNum(bais,dviop - (130-3));
                System.out.println("Error: DVI code "+dviop+" not implemented");
                if(fIsDebug) {
                    System.out.println("**** Draw String ****");
                    System.out.println("Code:"+dviop+" ...to be implemented");
                }
                break;
            case 132: // set_rule
            case 137: // put_rule
                if(fIsDebug) {
                  System.out.println("Code:"+dviop);
                }
                // The rule's height comes first, then its width, both signed scaled points
                // converted to pixels before drawing.
                height = (int)(pixels_per_sp*readNum(bais,4)); 
                width = (int)(pixels_per_sp*readNum(bais,4));

                // draw at least one pixel
                if(height == 0) height=1;
                if(width == 0) width=1;

                int px = (int)(h*pixels_per_sp);
                int py = (int)(v*pixels_per_sp);

                if(fIsDebug) {
                  System.out.println("**** Draw Rectangle ****");
                  System.out.println("Code:"+dviop+" x:"+px+" y:"+py+" width:"+width+" height:"+height);
                }

                if(g!=null) {
                  // The rectangle's top-left corner sits at the current position and it extends
                  // right and down.
                  g.fillRect(px, py, width, height);
                }

                if(dviop==132) h += (int)(width/pixels_per_sp); // set_rule advances h
                break;

            case 133: // put1
            case 134: // put2
            case 135: // put3
            case 136: // put4
                pos = readUnsignedNum(bais,dviop - 132);
                System.out.println("Error: DVI code "+dviop+" not implemented");

                if(fIsDebug) {
                    System.out.println("**** Draw String ****");
                    System.out.println("Code:"+dviop+" ...to be implemented");
                }
                break;

            case 139 : //bop - start of page
              if(fIsDebug) {
                System.out.println("Code:"+dviop);
              }
              // reset registers and stack depth, start at the offsets
              x = 0;
              y = 0;
              w = 0;
              width = 0;
              // Offsets are in pixels, so they are divided by the scale into scaled points; 30 px
              // at 4/65536 pixels per sp gives h = 491520.
              h = (int)(fXOffset/pixels_per_sp);
              v = (int)(fYOffset/pixels_per_sp);

              // Discards any pushes left over from an earlier page.
              sp = 0;
              // skip c0..c9 and the previous page pointer
              bais.skip(4*11);
              break;


             case 141 : //push - save the current values of (h,v,x,w,y,z)
              if(fIsDebug) {
                System.out.println("Code:"+dviop);
              }
              // A push that would overflow the 1024-slot stack ends the whole draw.
              if(sp + 6 > stack.length) return;
              stack[sp++] = h;
              stack[sp++] = v;
              stack[sp++] = x;
              stack[sp++] = w;
              stack[sp++] = y;
              stack[sp++] = z;
              break;

             case 142 : //pop - restore the saved values of (h,v,x,w,y,z)
              if(fIsDebug) {
                System.out.println("Code:"+dviop);
              }
              // A pop with fewer than six saved values ends the whole draw.
              if(sp < 6) return;
              z = stack[--sp];
              y = stack[--sp];
              w = stack[--sp];
              x = stack[--sp]; 
              v = stack[--sp];
              h = stack[--sp];
              break;

             // move h
             case 143 : 
             case 144 : 
             case 145 : 
             case 146 : // right[1-4]
                // Opcodes 143 to 146 carry a signed distance of 1 to 4 bytes, so dviop-142 gives
                // the byte count.
                pos = readNum(bais,dviop-142);
                h += pos;        
                if(fIsDebug) {
                  System.out.println("Code:"+dviop+" h+="+pos);
                }
                break;

             // In this code the variable x holds the spacing set by w1 to w4, so w0 repeats the
             // last such move.
             case 147 : // w0
                h += x;       
                if(fIsDebug) {
                  System.out.println("Code:"+dviop+" h+="+x);
                }
                break;

             case 148 : 
             case 149 : 
             case 150 : 
             case 151 : // w[1-4]
                // Stores the new spacing in x so that a later w0 can reuse it.
                x = readNum(bais,dviop-147);
                h += x;       
                if(fIsDebug) {
                  System.out.println("Code:"+dviop+" h+="+x);
                }
                break;

             // The variable w holds the spacing set by x1 to x4, so x0 repeats it.
             case 152 : // x0
                h += w;  
                if(fIsDebug) {
                  System.out.println("Code:"+dviop+" h+="+w);
                }
                break;

             case 153 : 
             case 154 : 
             case 155 : 
             case 156 : // x[1-4]
                w = readNum(bais,dviop-152);
                h += w; 
                if(fIsDebug) {
                  System.out.println("Code:"+dviop+" h+="+w);
                }
                break;

             // move v
             case 157 : 
             case 158 : 
             case 159 : 
             case 160 : // down[1-4]
                // Signed downward distance of 1 to 4 bytes, as dviop-156 gives 1 to 4.
                pos = readNum(bais,dviop-156);
                v += pos;   
                if(fIsDebug) {
                  System.out.println("Code:"+dviop+" v+="+pos);
                }
                break;

             // Repeats the vertical spacing last set by y1 to y4.
             case 161 : // y0
                v += y;         
                if(fIsDebug) {
                  System.out.println("Code:"+dviop+" v+="+y);
                }
                break;

             case 162 : 
             case 163 : 
             case 164 : 
             case 165 : // y[1-4]
                y = readNum(bais,dviop-161);
                v += y;    
                if(fIsDebug) {
                  System.out.println("Code:"+dviop+" v+="+y);
                }
                break;

             // Repeats the vertical spacing last set by z1 to z4.
             case 166 : // z0
                v += z;  
                if(fIsDebug) {
                  System.out.println("Code:"+dviop+" v+="+z);
                }
                break;

             case 167 : 
             case 168 : 
             case 169 : 
             case 170 : // z[1-4]
                z = readNum(bais,dviop-166);
                v += z;    
                if(fIsDebug) {
                  System.out.println("Code:"+dviop+" v+="+z);
                }
                break;

             // select font fnt[1-4]
             case 235 : 
             case 236 : 
             case 237 : 
             case 238 :
                 if(fIsDebug) {
                   System.out.println("**** SetFont **** ");
                   System.out.println("Code:"+dviop);
                 }
                 // The font number is unsigned and dviop-234 bytes long; a number outside 0 to 63
                 // ends the draw.
                 int fontIndex = readUnsignedNum(bais,dviop - 234);
                 if(fontIndex < 0 || fontIndex >= font.length) return;
                 g.setFont(font[fontIndex]);
                 break;

             // special  
             case 239 :
             case 240 :
             case 241 :
             case 242 :

                if(fIsDebug) {
                  System.out.println("Code:"+dviop);
                }

                // read command length
                int commandLen = readUnsignedNum(bais, dviop - 238); 
                // A negative length or one larger than the remaining bytes ends the draw instead
                // of reading past the special.
                if(commandLen < 0 || commandLen > bais.available()) return;

                // only read commands in measure
                if(doMeasure) {
                  // Only measuring reads the bytes; a special starting with bounds: sets fWidth
                  // and fHeight, and any other is read and ignored.
                  byte[] buf = new byte[commandLen];
                  bais.read(buf, 0, commandLen);
                  String specialCommand = new String(buf);
                  
                  if(specialCommand.startsWith("bounds:")) {
                    getBounds(specialCommand);
                  }
                } else {
                 // always skip if we are not measuring 
                 bais.skip(commandLen);
                } 
                break;

             // define new fnt
             case 243 :
             case 244 :
             case 245 :
             case 246 :
                if(fIsDebug) {
                  System.out.println("Code:"+dviop);
                }
                // Fields are read in order to keep the stream aligned: font number, checksum,
                // scale in scaled points, design size, then the area and name lengths.
                int numFont = readNum(bais,dviop - 242);
                int checksum = readNum(bais,4);
                int scalefactor = readUnsignedNum(bais,4);
                int designsize = readUnsignedNum(bais,4);
                int a = readUnsignedNum(bais,1);
                int l = readUnsignedNum(bais,1);
                // The font name is the area bytes followed by the name bytes, decoded with the
                // platform default charset.
                byte[] str = new byte[a+l];
                bais.read(str,0,a+l);
                String fontName = new String(str);

                // set font
                int fontSize = (int)(fMag*(scalefactor/Math.pow(2.0,16.0)));          

                // always use plain as default style
                Object fontType = sFontTable.get(fontName); 
                if(fontType instanceof Font) {
                  f = ((Font)fontType).deriveFont(Font.PLAIN, fontSize);
                }else{
                  System.out.println("Error in TexDraw.java, could not find font: "+fontName );
                  // fall back to a system font of that name
                  f = new Font(fontName, Font.PLAIN, fontSize);
                }
                // Numbers outside the 64 slots end the draw, after the font has already been
                // built.
                if(numFont < 0 || numFont >= fFont.length) return;
                fFont[numFont] = f;

                break;

             case 247 : // pre
                // Reads the preamble fields and skips the comment of length k to move past them;
                // scaling here comes from fMag and the screen resolution instead.
                int u = readNum(bais,1);
                int n = readNum(bais,4);
                int m = readNum(bais,4);
                int mag = readNum(bais,4);
                int k = readNum(bais,1);
                bais.skip(k);
                break;
          // Postamble opcodes mark the end of the page data, so drawing stops.
          case 248 : // post
          case 249 : // post_post

          // reached end of file
          return;
          // Other opcodes, such as nop and eop, are consumed alone with no effect.
          default:
              break;
        }
      }
    }
  
  /**
   * Parses bounds:<width>pt<above>pt<below>pt; for bounds:10.5pt7pt2pt at 4 pixels per pt it sets
   * fWidth 42 and fHeight 36, the height being above plus below.
   */
  private void getBounds(String str) {
    // skip the "bounds:" prefix
    String cmd = str.substring(7);
    int index = cmd.indexOf("pt");
    String width_pt  = cmd.substring(0,index);
    cmd = cmd.substring(index+2);
    double width_p= Double.parseDouble(width_pt);
    index = cmd.indexOf("pt");
    String above_pt  = cmd.substring(0,index);
    String below_pt  = cmd.substring(index+2);
    double above_p= Double.parseDouble(above_pt);
    index = below_pt.indexOf("pt");
    below_pt  = below_pt.substring(0,index);
    double below_p= Double.parseDouble(below_pt);
    // Uses pixels_per_pt from the draw in progress, so the size follows that draw's magnification
    // and resolution; results are truncated.
    fWidth = (int)(width_p*pixels_per_pt);
    fHeight = (int)((above_p+below_p)*pixels_per_pt);
  }


  /**
   * Reinterprets a negative signed result as unsigned by adding 256 to the power nbytes; bytes FF
   * FE read as -2 become 65534.
   */
  private int readUnsignedNum(ByteArrayInputStream bais, int nbytes) {
      int num = utilReadNum(bais, nbytes); 
      int max = (int)(256d*Math.pow(2,8*(nbytes-1)));
      if(num<0) num =  max + num;

      if(fIsDebug) {
        System.out.println("readUnsignedNum: "+num+" nbytes: "+nbytes);
      }
      return num;
  }

  private int readNum(ByteArrayInputStream bais, int nbytes) {
      int num = utilReadNum(bais, nbytes); 
      if(fIsDebug) {
        System.out.println("readNum: "+num+" nbytes: "+nbytes);
      }
      return num;
  }

  // DVI numbers are big-endian and signed
  private int utilReadNum(ByteArrayInputStream bais, int nbytes) {
    byte[] buf = null;
    double num = 0;

    int sign_byte = nbytes - 1;
    double sgn_bits = (int)(128*Math.pow(2,8*(nbytes-1)));

    if(bais!=null && nbytes>0) {
        buf = new byte[nbytes];
        bais.read(buf,0,nbytes);
        for(int k = 0;k<nbytes;k++) {
            double b = (double)buf[k];
            // Java bytes are signed, so negative ones are shifted into 0 to 255 before being
            // weighted most significant first.
            if(b<0)  b = 256+b;
            num+=b*Math.pow(2,8*(nbytes-k-1));
        }

        // Wraps into the negative range: FF FE gives 65534, above 32768, so 65534 - 65536 = -2.
        if(num>sgn_bits) {
          num-=sgn_bits*2;
        }
    }

    return (int)num;
  }

    // Load all fonts into a hash table
    private void loadFonts() {
        
        // Fonts come from a fixed directory under the MATLAB root; a missing directory leaves the
        // table empty, so every font definition falls back to a Font built by name.
        String fontPath = Matlab.matlabRoot() + FONTDIR;
        File pathToFonts = new File(fontPath);
        if ( pathToFonts.isDirectory() ) {

            File[] allFonts = pathToFonts.listFiles();
            for ( int i = 0; i < allFonts.length; i++ ) {
                if ( allFonts[i].getName().endsWith( FONTEXT ) ) {
                    // Each file has its own try, so one unreadable font only prints a stack trace
                    // and the others still load.
                    try {
                        String name = allFonts[i].getName();
                        // The key is the file name minus .ttf, which is what names from font
                        // definitions are looked up by.
                        String fileName = name.substring(0, name.length()-(FONTEXT.length()));
                        FileInputStream fontStream = new FileInputStream(allFonts[i]);
                        // The Font is created at Java's default size of 1 point; deriveFont later
                        // sets the real size.
                        Font font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
                        sFontTable.put(fileName,font);
                        fontStream.close();			    
                    }
                    catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }
        } 
        else {
            System.out.println("Could not find fonts: " + fontPath);
        }
    }
    
}
