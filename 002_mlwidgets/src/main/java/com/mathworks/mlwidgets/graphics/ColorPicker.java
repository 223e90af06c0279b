package com.mathworks.mlwidgets.graphics;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.DropdownButton;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Creates a color picker dropdown button whose icon shows a swatch of the
 * currently selected color.
 *
 * This class creates a default menu for displaying objects specified by a 
 * component name and the color picker's property options. The menus displayed by 
 * the different color picker instances will be exactly the same if they are instantiated 
 * with the same property options. Therefore, these menus are cached by setupMenu()
 * so that a particular menu only gets set up once.
 */
public class ColorPicker extends DropdownButton {

    /**
     * The color picker property options.  These are the only valid inputs to the ColorPicker's
     * constructor.
     */
    public static int NO_OPTIONS = 0;
    public static int AUTO = 1;
    public static int MARKER = 2;
    public static int SURFACE_AND_PATCH = 3;
    public static int SURFACE_FACECOLOR = 4;
    public static int SURFACE_MARKER = 5;
    public static int NONE = 6;
    
    /**
     * The color picker icon options.  These are the only valid inputs to the ColorPicker's
     * constructor.
     */
    public static int NO_ICON = 0;
    public static int FILL_ICON = 1;
    public static int LINE_ICON = 2;
    public static int TEXT_ICON = 3;

    /**
     * The predefined matlab colors are placed in a Hashtable
     */
    public static Hashtable BUILTIN_COLORS = new Hashtable();
    static
    {
        BUILTIN_COLORS.put("white", new Color(255, 255, 255));
        BUILTIN_COLORS.put("black", new Color(0, 0, 0));
        BUILTIN_COLORS.put("yellow", new Color(255, 255, 0));
        BUILTIN_COLORS.put("magenta", new Color(255, 0, 255));
        BUILTIN_COLORS.put("cyan", new Color(0, 255, 255));
        BUILTIN_COLORS.put("red", new Color(255, 0, 0));
        BUILTIN_COLORS.put("green", new Color(0, 255, 0));
        BUILTIN_COLORS.put("blue", new Color(0, 0, 255));
    }
    
    /**
     * The following lines are part of the color menu
     */
    static int NUM_COLS = 8;
    // The base color menu row colors
    static final Color [] COLORS =
            { new Color(0, 0, 0), // <black
              new Color(255, 255, 255), // <white
              new Color(240, 240, 240), // <lt.gray
              new Color(212, 208, 200), // <3D face
              new Color(204, 204, 204), // <gray
              new Color(128, 128, 128), // <dk.gray
              new Color(80, 80, 80), // <3D shadow
              new Color(10, 36, 106), // <well titlebar
              
              new Color(255, 0, 0), // <red
              new Color(191, 0, 191), // <magenta
              new Color(0, 0, 255), // <blue
              new Color(0, 127, 0), // <green
              new Color(0, 191, 191), // <cyan
              new Color(191, 191, 0), // <yellow
              new Color(153, 51, 0), // <dk.yellow
              new Color(63, 63, 63), // <color-8

              new Color(216, 41, 0), // <orange-red
              new Color(255, 0, 255), // <lt.magenta
              new Color(122, 16, 228), // <color-19
              new Color(20, 43, 140), // <color-22
              new Color(11, 132, 199), // <dk.blue
              new Color(43, 129, 86), // <sea-green
              new Color(174, 119, 0), // <brown
              new Color(222, 125, 0), // <orange

              new Color(255, 153, 200), // <lt.magenta-2
              new Color(218, 179, 255), // <lt.magenta-4
              new Color(179, 199, 255), // <color-21
              new Color(173, 235, 255), // <color-24
              new Color(0, 255, 255), // <lt.cyan
              new Color(0, 255, 0), // <lt.green
              new Color(255, 255, 0), // <lt.yellow
              new Color(255, 177, 100), // <orange-4

              new Color(248, 248, 248), // <color-lt.gray-1
              new Color(238, 238, 238), // <3D lt.gray
              new Color(231, 231, 231), // <color-lt.gray-3
              new Color(220, 220, 220), // <color-lt.gray-4
              new Color(126, 126, 126), // <color-dk.gray-2
              new Color(97, 97, 97), // <color-dk.gray-3
              new Color(80, 80, 80), // <color-dk.gray-4
              new Color(60, 60, 60), // <color-dk.gray-5                         

              new Color(255, 247, 235), // <color-orange-1
              new Color(255, 242, 221), // <color-orange-2
              new Color(253, 234, 203), // <color-orange-3
              new Color(243, 222, 187), // <color-orange-4
              new Color(149, 99, 99), // <color-3D shadow-1
              new Color(135, 81, 81), // <color-3D shadow-2
              new Color(115, 67, 67), // <color-3D shadow-3
              new Color(82, 48, 48), // <color-3D shadow-4

              new Color(245, 249, 253), // <color-3D face-1
              new Color(222, 235, 250), // <color-3D face-2
              new Color(205, 224, 247), // <color-3D face-3
              new Color(186, 212, 244), // <color-3D face-4
              new Color(100, 121, 162), // <color-3D edge-1
              new Color(78, 101, 148), // <color-3D edge-2
              new Color(52, 77, 126), // <color-3D edge-3
              new Color(39, 58, 95), // <color-3D edge-4

              new Color(251, 247, 247), // <color-3D shadow-5
              new Color(245, 235, 235), // <color-3D shadow-6
              new Color(239, 221, 221), // <color-3D shadow-7
              new Color(236, 214, 214), // <color-3D shadow-8
              new Color(131, 97, 123), // <color-3D shadow-5
              new Color(120, 78, 114), // <color-3D shadow-6
              new Color(108, 64, 100), // <color-3D shadow-7
              new Color(89, 51, 84), // <color-3D shadow-8                       

              new Color(241, 247, 242), // <color-3D face-5
              new Color(228, 240, 230), // <color-3D face-6
              new Color(214, 232, 217), // <color-3D face-7
              new Color(193, 221, 198), // <color-3D face-8
              new Color(59, 113, 86), // <color-3D edge-5
              new Color(42, 98, 70), // <color-3D edge-6 
              new Color(27, 79, 53), // <color-3D edge-7
              new Color(18, 54, 36) // <color-3D edge-8
              };
    
    /**
     * Instances of ColorSwatch draw the swatches in the menu.
     */
    protected static final ColorSwatch [] COLOR_SWATCHES = new ColorSwatch[COLORS.length];
    static
    {
        for (int i = 0; i < COLORS.length; i++) {
            COLOR_SWATCHES[i] = new ColorSwatch(COLORS[i]);
        }
    }

    
    /**
     * Variables for displaying the default menu
     */
    protected static Vector CACHED_MENUS = new Vector();
    private String noColorLabel = null;
    private String moreColorsLabel = null;
    protected boolean showAuto = false;
    protected boolean showNone = false;
    protected boolean showImage = false;
    protected boolean showCmapFlat = false;
    protected boolean showCmapInterp = false;
    protected boolean showCmapTexturemap = false;
    protected int fWhichOptions;
    protected int fWhichIcon;
    protected String fObjType;

    // All the color picker menus will have the same listeners for sending the color 
    // choice to the color picker
    protected static ActionListener stringValLsnr;
    protected static ActionListener colorValLsnr;
    protected static ActionListener findFileLsnr;
    protected static ActionListener moreColorsLsnr;

    // The folder where the swatch images reside
    protected static String imagePath = "/com/mathworks/mlwidgets/graphics/resources/";
    
/// Code related to using the default ColorPicker menu

    /**
     * The ColorPicker constructor
     * @param whichOptions - an integer indicating the property options for the component
     * @param whichIcon - an integer indicating the icon option for the component
     * @param objType - the component name
     */
    public ColorPicker(int whichOptions, int whichIcon, String objType)
    {
        setName("ColorPicker");
        fWhichOptions = whichOptions;
        fWhichIcon = whichIcon;
        // A null objType falls back to a localized default, so the MessageFormat labels below
        // always have an argument.
        fObjType = objType == null ? ColorPickerResources.getBundle().getString("label.defaultstring") : objType;
        setFocusPainted(true);
        // Set up layout insets based on platform.
        if (PlatformInfo.getAppearance() == 0) {
            setMargin(new Insets(8, 6 , 6, 6));
        } else {
            setMargin(new Insets(3, 3, 2, 3));
        }

        // Set the label
        noColorLabel = MessageFormat.format(ColorPickerResources.getBundle().getString("label.nocolor"), fObjType);
        moreColorsLabel = MessageFormat.format(ColorPickerResources.getBundle().getString("label.morecolors"), fObjType);

        // Set the ColorPicker icon.  If there's no icon, set them both to null.
        ImageIcon icon = null;
        ImageIcon disableIcon = null;
        // Any icon option other than the three named ones leaves both icons null, which gives the
        // large swatch.
        if (fWhichIcon == FILL_ICON) {
            icon = new ImageIcon(makeImageURL("colorpicker-fill.gif"));
            disableIcon = new ImageIcon(makeImageURL("colorpicker-fill-disabled.gif"));
        } else if (fWhichIcon == LINE_ICON) {
            icon = new ImageIcon(makeImageURL("colorpicker-line.gif"));
            disableIcon = new ImageIcon(makeImageURL("colorpicker-line-disabled.gif"));
        } else if (fWhichIcon == TEXT_ICON) {
            icon = new ImageIcon(makeImageURL("colorpicker-text.gif"));
            disableIcon = new ImageIcon(makeImageURL("colorpicker-text-disabled.gif"));
        }

        setIcon(icon);
        setDisabledIcon(disableIcon);
        
        // Create the appropriate color menu based on the property options
        // The default values for all options are false.  In order to not display
        // a particular option, it would only have to be set to false in the "if
        // #option to not display# else if ..." statement
        
        if (whichOptions == AUTO) {
            showAuto = true;
        } else if (whichOptions == NONE) {
            showNone = true;
        } else if (whichOptions == MARKER) {
            showNone = true;
            showAuto = true;
        } else if (whichOptions == SURFACE_AND_PATCH) {
            showNone = true;
            showCmapFlat = true;
            showCmapInterp = true;
        } else if (whichOptions == SURFACE_FACECOLOR) {
            showNone = true;
            showCmapFlat = true;
            showCmapInterp = true;
            showCmapTexturemap = true;
        } else if (whichOptions == SURFACE_MARKER) {
            showNone = true;
            showAuto = true;
            showCmapFlat = true;
        }
        
        setupMenu();
    }
    
    /**
     * This method sets up the ColorPicker menu.  A menu is set up once per set
     * of property options and cached in CACHED_MENUS.
     */
    protected void setupMenu()
    {
        // If a menu has already been set up, don't set up a new one
        for (int i = 0; i < CACHED_MENUS.size(); i++) {
            ColorPicker picker = (ColorPicker) CACHED_MENUS.get(i);
            if (picker.fWhichOptions == this.fWhichOptions) {
                // A reused menu still points to the picker that first built it. postMenu rebinds
                // it to this picker before it is shown.
                super.menu = picker.menu;
                return;
            }
        }
        
        // Set up the menu
        super.menu = new ColorPickerMenu(this);
        super.menu.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Constraints for the full-width items
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = NUM_COLS;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        if (showNone) {
            JMenuItem item = createPanelMenuItem(noColorLabel);
            item.setName(noColorLabel);
            ((ColorPickerMenu)super.menu).setNoColorItem(item);
            item.setHorizontalAlignment(SwingConstants.CENTER);
            item.setMnemonic(KeyEvent.VK_N);
            item.setActionCommand("none"); 
            item.addActionListener(stringValLsnr);
            super.menu.add(item, gbc);
            gbc.gridy++;
        }
        if (showAuto) {
            JMenuItem  item = createPanelMenuItem(ColorPickerResources.getBundle().getString("label.automatic"));
            item.setName(ColorPickerResources.getBundle().getString("label.automatic"));
            item.setHorizontalAlignment(SwingConstants.CENTER);
            item.setMnemonic(KeyEvent.VK_A);
            item.setActionCommand("auto");
            item.addActionListener(stringValLsnr);
            super.menu.add(item, gbc);
            gbc.gridy++;
        }
        if (showAuto || showNone) {
            super.menu.add(new JSeparator(), gbc);
            gbc.gridy++;
        }

        GridBagConstraints gbc2 = new GridBagConstraints();
        // Constraints for the color swatches
        gbc2.insets = new Insets(1, 1, 1, 1);
        gbc2.gridx = 0;
        gbc2.gridy = gbc.gridy;
        gbc2.gridwidth = 1;
        // These insets apply to the separators placed between swatch rows.
        gbc.insets = new Insets(3, 0, 3, 0);

        // Each row holds NUM_COLS swatches, so with 8 columns a row starts at i = 0, 8, 16 and so
        // on. The 72 colors fill 9 rows, and the grid rows are shared with the full-width items
        // placed above through gbc.gridy.
        for (int i = 0; i < COLORS.length; i++) {
            if (i % NUM_COLS == 0) {
                gbc2.gridy++;
                gbc2.gridx = 0;
                // Before the rows that start at i = 16 and i = 32, a full-width separator takes a
                // grid row of its own. gbc2.gridy then advances once more so those swatches go on
                // the next row instead of sharing the separator's row.
                if (i == 16 || i == 32) {
                    gbc.gridy = gbc2.gridy;
                    super.menu.add(new JSeparator(), gbc);
                    gbc2.gridy++;
                }
            } else {
                gbc2.gridx++;
            }
            JMenuItem item = createPanelMenuItem(COLOR_SWATCHES[i]);
            // The command order is red, blue, green, not RGB. colorValLsnr parses the tokens in
            // that same order, so both places must change together. For example, Color(0, 127, 0)
            // becomes "0,0,127".
            item.setActionCommand(String.valueOf(COLORS[i].getRed()) + "," + String.valueOf(COLORS[i].getBlue()) + "," + 
                    String.valueOf(COLORS[i].getGreen()));
            item.setToolTipText(createToolTipText(COLORS[i]));
            item.setName(createToolTipText(COLORS[i]));
            item.addActionListener(colorValLsnr);
            super.menu.add(item, gbc2);
        }
        // The items that follow start two rows below the last swatch row.
        gbc.gridy = gbc2.gridy + 2;
        
        // The separator before the image and colormap entries appears only if at least one of them
        // is shown.
        if (showImage || showCmapFlat || showCmapInterp || showCmapTexturemap) {
            super.menu.add(new JSeparator(), gbc);
            gbc.gridy++;
        }
        
        gbc.insets = new Insets(0, 0, 0, 0);
        if (showImage) {
            JMenuItem item = createPanelMenuItem(ColorPickerResources.getBundle().getString("label.image"));
            item.setName(ColorPickerResources.getBundle().getString("label.image"));
            item.setHorizontalAlignment(SwingConstants.CENTER);
            item.setMnemonic(KeyEvent.VK_I);
            item.addActionListener(findFileLsnr);
            super.menu.add(item, gbc);
            gbc.gridy++;
        }
        
        if (showCmapFlat){
            JMenuItem item = createPanelMenuItem(ColorPickerResources.getBundle().getString("label.flat"));
            item.setName(ColorPickerResources.getBundle().getString("label.flat"));
            item.setHorizontalAlignment(SwingConstants.CENTER);
            item.setMnemonic(KeyEvent.VK_F);
            item.addActionListener(stringValLsnr);
            item.setActionCommand("flat");
            super.menu.add(item, gbc); 
            gbc.gridy++;
        }
        if (showCmapInterp) {
            JMenuItem item = createPanelMenuItem(ColorPickerResources.getBundle().getString("label.interp")); 
            item.setName(ColorPickerResources.getBundle().getString("label.interp")); 
            item.setHorizontalAlignment(SwingConstants.CENTER);
            item.setMnemonic(KeyEvent.VK_B);
            item.addActionListener(stringValLsnr);
            item.setActionCommand("interp");
            super.menu.add(item, gbc);
            gbc.gridy++;
        }
        if (showCmapTexturemap) {
            JMenuItem item = createPanelMenuItem(ColorPickerResources.getBundle().getString("label.texturemap")); 
            item.setName(ColorPickerResources.getBundle().getString("label.texturemap")); 
            item.setHorizontalAlignment(SwingConstants.CENTER);
            item.setMnemonic(KeyEvent.VK_T);
            item.addActionListener(stringValLsnr);
            item.setActionCommand("texturemap");
            super.menu.add(item, gbc); 
            gbc.gridy++;
        }

        super.menu.add(new JSeparator(), gbc);
        gbc.gridy++;
        JMenuItem moreColors = createPanelMenuItem(moreColorsLabel);
        moreColors.setName(moreColorsLabel);
        ((ColorPickerMenu)super.menu).setMoreColorsItem(moreColors);
        moreColors.setHorizontalAlignment(SwingConstants.CENTER);
        moreColors.setMnemonic(KeyEvent.VK_M);
        moreColors.addActionListener(moreColorsLsnr);
        super.menu.add(moreColors, gbc);
        gbc.gridy++;
        
        // We've created the default menu -- cache it so it doesn't get set up again
        CACHED_MENUS.add(this);
    }

   /**
     * postMenu() is called before the menu gets displayed -- so the shared menu
     * is bound to this picker and its labels are updated here.
     */
    protected void postMenu() { 
        
        ColorPickerMenu menu = (ColorPickerMenu)super.menu;
        // Add the ColorPicker to this menu instance
        menu.setColorPicker(this);
        // Set noColor item label
        if (menu.getNoColorItem() != null)
            menu.getNoColorItem().setText(noColorLabel);
        // Set moreColors item label
        menu.getMoreColorsItem().setText(moreColorsLabel);
        
        super.postMenu();
    }
    
    /**
     * Create a text string for the tool tip based on a java color.
     */
    static String createToolTipText(Color color)
    {
        // If the color corresponds to a predefined color, create a tooltip
        // with the predefined color name.
        for (Enumeration e = BUILTIN_COLORS.keys(); e.hasMoreElements();) {
            String name = (String)e.nextElement();
            if (color.equals(BUILTIN_COLORS.get(name))) return name;
        }
        // Create a tooltip with the RGB values.
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(2);
        return formatter.format((float)color.getRed() / 255f) + ", " +
                formatter.format((float)color.getGreen() / 255f) + ", " +
                formatter.format((float)color.getBlue() / 255f);
    }

    /**
     *  Override DropdownButton's setIcon() so the icon is drawn together with the current color swatch
     */
    public void setIcon(Icon icon) {
        // Each call wraps the given icon, including null, in a new ColorIcon. The button's icon is
        // therefore never null and always carries the color swatch.
        super.setIcon(new ColorIcon(icon));
    }
    
    /**
     *  Override DropdownButton's setDisabledIcon() so the icon is drawn together with the current color swatch
     */
    public void setDisabledIcon(Icon icon) {
        super.setDisabledIcon(new ColorIcon(icon));
    }
    
    /*
     * This is the swatch for drawing the color on the button. The button that the
     * swatch is drawn on is specified by calling setIcon.
     */
    class ColorIcon implements Icon {
        protected Icon baseIcon; // the base icon, typically received from getIcon method
        
        // Specify dimension constants.
        protected int smallSwatchHeight = 5;
        protected int smallSwatchWidth = 17;
        protected int bigSwatchHeight = 12;
        protected int bigSwatchWidth = 17;

        private int swatchWidth;  // the current swatch width
        private int swatchHeight; // the current swatch height
        private int height; // the total height
        private int width;  // the total width
        private int colorX; // the relative x-position of the swatch
        private int colorY; // the relative y-position of the swatch
        
        private float [] hsbVals = new float[3]; // array for converting RGB to HSB
        
        private Stroke dottedStroke;
              
        ColorIcon(Icon icon) {
            baseIcon = icon;
            // If baseIcon is null, only a large swatch is drawn. Otherwise a
            // small swatch is drawn directly below the base icon.
            if (baseIcon == null) { // button display always has fixed width
                // swatch displayed larger to compensate for lack of icon
                swatchHeight = bigSwatchHeight;
                swatchWidth = bigSwatchWidth;
                height = bigSwatchHeight;
                width = bigSwatchWidth;
                colorX = 0;
                // With no base icon, only the 17 by 12 swatch is drawn, offset down by one pixel.
                colorY = 1;
            }
            else { // we have a base icon, draw swatch centered below the icon
                swatchHeight = smallSwatchHeight;
                swatchWidth = smallSwatchWidth;
                // The swatch sits directly under the base icon, so the icon height adds the
                // 5-pixel swatch height. For example, 16 + 5 = 21.
                height = baseIcon.getIconHeight() + smallSwatchHeight;
                // The total width is at least the swatch width, so a narrow base icon still
                // reserves room for the 17-pixel swatch.
                width = Math.max(baseIcon.getIconWidth(), smallSwatchWidth);
                // This centers the swatch under the base icon using integer division. With a
                // 24-pixel-wide icon the swatch starts at 12 - 8 = 4. With an icon narrower than
                // 17 pixels the start can be negative, for example a 10-wide icon gives 5 - 8 =
                // -3.
                colorX = baseIcon.getIconWidth()/2 - smallSwatchWidth/2;
                colorY = baseIcon.getIconHeight();
            }
                        
            // This is a 1-pixel dash pattern of one on and one off. It is set up here but never
            // used by paintIcon.
            dottedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, 
                    BasicStroke.JOIN_MITER, 1.0f, 
                    new float[] { 1, 1 }, 1.0f);
        }
        public int getIconHeight() {
            return height;
        }
        public int getIconWidth() {
            return width;
        }
        public void paintIcon(Component c, Graphics g, int x, int y) {                       
            // X and Y specify the point to draw the icon, baseIcon knows how to draw it from there
            if (baseIcon != null) {
                baseIcon.paintIcon(c, g, x, y);
            }
            
            // X and Y specify the upper left corner of swatch
            Color color = null;              // given color
            // The value is read at every paint, so the swatch follows setValue without the icon
            // being rebuilt.
            Object value = getValue();
            if (value instanceof Color)  {
                color = ((Color) value);
            }

            // If a color is specified, draw a filled swatch of the same size 
            // and position as the no-color icon.
            if (color != null) {
                // A disabled button shows gray instead of the real color, so the chosen value is
                // not shown while disabled.
                g.setColor(c.isEnabled() ? color : Color.gray);
                g.fillRect(x + colorX, y + colorY, swatchWidth-1, swatchHeight-1);
            } else {
                g.setColor(c.isEnabled() ? Color.black : Color.gray);
                // Check for automatic color - no swatch is drawn
                if (!(!(value instanceof String) || !new String("auto").equals((String) value)))
                    return;
                // Draw the no-color icon
                g.drawRect(x + colorX, y + colorY, swatchWidth-1, swatchHeight-1);               
            }
        }
    }
    
    /**
     *  Draw a color swatch 
     */
    public static class ColorSwatch implements Icon {
        Color color = null;
        int height = 14;
        int width = 14;

        ColorSwatch(Color c) {
            setColor(c);
        }
        
        /**
         * Get the color of this swatch
         */
        public Color getColor() { 
           return color; 
        }
        /**
         * Set the color of this swatch
         */
        public void setColor(Color c) {
            color = c;
        }
        public int getIconHeight() {
            return height;
        }
        public int getIconWidth() {
            return width;
        }
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // A swatch with a null color paints nothing.
            if (color == null) return;
            g.setColor(color);
            // This fills 13 by 13 and then draws a darker gray border over the same bounds.
            g.fillRect(x, y, width - 1, height - 1);
            g.setColor(Color.gray.darker());
            g.drawRect(x, y, width - 1, height - 1);
        }
    }
    
    /**
     * getColors() is called to obtain the colors in the ColorPicker menu 
     * @return the COLORS array
     */
    public static Color[] getColors() { return COLORS; }
    
    /**
     * getSwatches() is called to obtain all the ColorSwaches in the ColorPicker menu 
     * @return the COLOR_SWATCHES array
     */
    public static ColorSwatch[] getSwatches() { return COLOR_SWATCHES; }
    
    //
    // Resolves an image resource relative to this object's class.
    //
    protected URL makeImageURL(String filename) {
        // getClass() resolves the path against the runtime class, so a subclass uses its own class
        // for the lookup. The path is absolute, so the package does not matter.
        return this.getClass().getResource (imagePath + filename);
    }
    
    class ColorPickerMenu extends MJPopupMenu {
        private ColorPicker fPicker;
        private JMenuItem fNoColorItem; // null if no color (i.e. 'none') is not an option
        private JMenuItem fMoreColorsItem;
        
        /**
         * Creates and returns a ColorPickerMenu with the specified ColorPicker. 
         * @param dbp The ColorPicker.
         */
        public ColorPickerMenu(ColorPicker dbp) {
            fPicker = dbp;
        }

        /**
         * Returns the <code>ColorPicker</code> associated with this menu.
         * @return The <code>ColorPicker</code> associated with this menu.
         */
        protected ColorPicker getColorPicker() {
            return fPicker;
        }        

        /**
         * Sets the <code>ColorPicker</code> associated with this menu.
         * @param dbp The <code>ColorPicker</code> associated with this menu.
         */
        protected void setColorPicker(ColorPicker dbp) {
            fPicker = dbp;
        }   
        
        /**
         * @return the fNoColorItem
         */
        protected JMenuItem getNoColorItem() {
            return fNoColorItem;
        }

        /**
         * @param fNoColorItem the fNoColorItem to set
         */
        protected void setNoColorItem(JMenuItem fNoColorItem) {
            this.fNoColorItem = fNoColorItem;
        }
        
        /**
         * @return the fMoreColorsItem
         */
        protected JMenuItem getMoreColorsItem() {
            return fMoreColorsItem;
        }

        /**
         * @param fMoreColorsItem the fMoreColorsItem to set
         */
        protected void setMoreColorsItem(JMenuItem fMoreColorsItem) {
            this.fMoreColorsItem = fMoreColorsItem;
        }
    }
    
    /**
     * The menu listeners are the same for every ColorPicker instance.
     */
    static {
    
        /**
         * Return the string chosen by the user to the ColorPicker
         */
        stringValLsnr = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                String command = evt.getActionCommand();
                // This assumes the source item sits directly in a ColorPickerMenu, which setupMenu
                // ensures.
                ColorPickerMenu menu = (ColorPickerMenu)((Component)evt.getSource()).getParent();
                ColorPicker picker = menu.getColorPicker();
                picker.setValue(command);
            }
        };
        
        /**
         * Return the color chosen by the user to the ColorPicker
         */
        colorValLsnr = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ColorPickerMenu menu = (ColorPickerMenu)((Component)evt.getSource()).getParent();
                ColorPicker picker = menu.getColorPicker();
                String cmd = evt.getActionCommand(); 
                // Every swatch command starts with a digit, so any other command is ignored here
                // before it reaches Integer.parseInt.
                if (!Character.isDigit(cmd.charAt(0))) {
                    return;
                }
                // The action command is "red,blue,green"
                StringTokenizer tok = new StringTokenizer(cmd, ", ");
                // The tokens are read as red, blue, green to match the command built in setupMenu.
                // The Color constructor takes red, green, blue, which is why the arguments are
                // reordered below.
                int red = Integer.parseInt(tok.nextToken());
                int blue = Integer.parseInt(tok.nextToken());
                int green = Integer.parseInt(tok.nextToken());
                picker.setValue(new Color(red, green, blue));
            }
        };
        
        /**
         * Does nothing when the image item is chosen
         */
        findFileLsnr = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {}
        };
        
        /**
         * Display the additional colors dialog and return the chosen color to the ColorPicker
         */
        moreColorsLsnr = new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                ColorPickerMenu menu = (ColorPickerMenu)((Component)evt.getSource()).getParent();
                ColorPicker picker = menu.getColorPicker();
                Color paintVal = null;
                // Only a Color value seeds the dialog. For a string value such as "auto" or
                // "none", the dialog opens with null.
                Object value = picker.getValue();
                if (value instanceof Color) paintVal = ((Color) value);
                // Get the new color
                Color color = null;
                // A failure while showing the dialog is only printed, leaving color null so the
                // value stays unchanged.
                try {
                    color = JColorChooser.showDialog(SwingUtilities.getWindowAncestor(picker),
                                                     ColorPickerResources.getBundle().getString("dialog.title"),
                                                     paintVal);
                } catch(Exception e) {
                    System.out.println(ColorPickerResources.getBundle().getString("dialog.error") + e);
                }

                // If the user selected a new color, pass it to the picker.
                // (showDialog returns null if the user pressed cancel.)
                if (color != null) {
                    picker.setValue(color);
                    picker.revalidate();
                }                

            }
        };
        
    }

}
