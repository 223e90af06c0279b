/*
 * Draws a trapezoid-shaped tab that holds a warning icon, an editable variable name field and a
 * gray size label. Clicking the name or the size label starts editing. Typing widens the field and
 * the tab. Pressing Enter, or a focus loss that is not temporary, commits the name: it is checked
 * against a name pattern, reverted to the last accepted name if it fails, flagged with the warning
 * icon if the owner reports it already exists, and then sent to the owner together with this tab's
 * column position. While the name is being edited, calls to setText from outside are ignored, so
 * they cannot overwrite what the user is typing.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.border.Border;

/**
 * Tab-shaped panel showing an editable variable name and the selection size
 */
class VariableInfoTab extends MJPanel
{

    /**
     * Type of the variable to be created in MATLAB with respect to current selection
     */
    enum MatlabVariableState {NEW, EXISTING, INVALID};

    // Visual components
    private VariableNameTextField fVarNameText = new VariableNameTextField();
    /**
     * Icon loaded from the classpath; it starts hidden, and commit shows it only when the owner
     * reports that the name already exists.
     */
    private MJLabel fWarnLabel = new MJLabel(new ImageIcon(VariableInfoTab.class.getResource(
        "/com/mathworks/mlwidgets/importtool/resources/warning_small.gif")));
    private MJLabel fVarSizeLabel = new MJLabel("");
    /**
     * Tooltip for the size label alone; when null, the size label shows the same combined tooltip
     * as the name field.
     */
    private String fVarSizeTooltip = null;

    // The owner of this tab
    private VariableInfoTabOwner fVariableInfoTabOwner;

    // Name of name in the edit box before it was changed/selectd
    private String fLastVarName;
    // Maximum size saved while the name field grows during typing
    private Dimension fCachedMaximumSize;

    // The position of the selection this tab corresponds to
    private int fColumnPosition = -1;

    /**
     * Set on every focus loss of the name field; a temporary loss still counts as editing in
     * variableNameEditorHasFocus, so setText keeps out of the way.
     */
    private boolean fTemporarilyLostFocus = false;

    /**
     * Inset on every side and the horizontal shift of the inner fill polygon.
     */
    private static int BORDERWIDTH = 2;
    /**
     * Horizontal slant of the tab's right edge, also added to the preferred width so the content
     * clears the slant.
     */
    private static int TABOFFSET = 5;
    /**
     * Read once when the class loads, so a later change of contrast mode only takes effect for
     * colors chosen after a reload.
     */
    private static boolean sIsHighContrast = MJUtilities.isHighContrast();

    /**
     * VariableInfoTab constructor
     * @param varInfoTabOwner VariableInfoTabOwner that owns this tab
     */
    VariableInfoTab(VariableInfoTabOwner varInfoTabOwner)
    {
        super(new BorderLayout());
        setOpaque(false);

        // Initialize components, layout
        fVariableInfoTabOwner = varInfoTabOwner;
        fVarNameText.setOpaque(false);
        fVarNameText.setToolTipText(ImportToolUtils.getResourceString("variablename.tooltip"));
        fVarNameText.setSelectAllOnFocus(true);
        fVarNameText.setHorizontalAlignment(MJTextField.CENTER);
        fVarNameText.setFont(fVarNameText.getFont().deriveFont(Font.BOLD, 12));
        // The negative top inset moves the text up by one pixel inside the tab.
        fVarNameText.setBorder(BorderFactory.createEmptyBorder(-1, 2, 0, 0));

        fVarSizeLabel.setBorder(BorderFactory.createEmptyBorder(-1, 0, 0, 0));
        if ( sIsHighContrast ) {
            fVarSizeLabel.setForeground(Color.white);
        } else {
            fVarSizeLabel.setForeground(Color.gray);
        }
        fVarSizeLabel.setFont(fVarNameText.getFont().deriveFont(Font.BOLD, 12));
        fVarSizeLabel.setOpaque(false);
        fVarSizeLabel.setName("VariableInfoTab:sizelabel");

        setBorder(new TabBorder());

        fWarnLabel.setVisible(false);
        fWarnLabel.setName("VariableInfoTab:warnlabel");
        fWarnLabel.setToolTipText(ImportToolUtils.getResourceString("variablewarn.tooltip"));

        MJPanel leftPanel = new MJPanel(new BorderLayout(0, 0));
        leftPanel.setOpaque(false);
        leftPanel.add(fWarnLabel,BorderLayout.WEST);
        leftPanel.add(fVarNameText,BorderLayout.CENTER);

        this.add(leftPanel,BorderLayout.WEST);
        this.add(fVarSizeLabel,BorderLayout.CENTER);

        // Clicks on the tab background are consumed here, while presses on the children are
        // handled by their own listeners below.
        this.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent aMouseEvent)
            {
                aMouseEvent.consume();
            }
        });

        // Listeners
        fVarNameText.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent aMouseEvent)
            {
                // Popup-trigger presses are skipped, so they neither select the text nor take
                // focus.
                if (aMouseEvent.isPopupTrigger())
                    return;
                editVariableName();
            }
        });

        fVarSizeLabel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent aMouseEvent)
            {
                editVariableName();
            }
        });

        fVarNameText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe)
            {
                // A temporary loss, for example to a popup, leaves the edit open and commits
                // nothing.
                VariableInfoTab.this.fTemporarilyLostFocus = fe.isTemporary();
                if(fTemporarilyLostFocus)
                    return;

                // Moving the caret back to 0 makes a long name show from its start once editing
                // ends.
                fVarNameText.setCaretPosition(0);
                commit();

                // Need to call validate, since the preferred size can change
                validate();
                repaint();
            }
        });

        fVarNameText.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent ke)
            {
                // Padding in pixels added when growing, and the margin used before shrinking.
                final int width_ofsset_to_ensure_all_text_fits = 30;
                if(ke.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    VariableInfoTab.this.commit();
                    if(fVariableInfoTabOwner != null)
                    {
                        fVariableInfoTabOwner.setFocus();
                    }
                }
                else
                {
                    FontMetrics fontMetrics = fVarNameText.getFontMetrics(fVarNameText.getFont());
                    // Pixel width of the current text in the field's font, used to decide whether
                    // the field must grow or shrink.
                    int widthTarget = fontMetrics.charsWidth(fVarNameText.getText().toCharArray(), 0, fVarNameText.getText().toCharArray().length);
                    if((ke.getKeyCode() == KeyEvent.VK_DELETE) || (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE))
                    {
                        // Shrink only when clearly narrower: with a field 120 wide and text 80
                        // wide, 80 < 90, so the explicit width is cleared and the default size
                        // applies again.
                        if(widthTarget < (fVarNameText.getSize().width - width_ofsset_to_ensure_all_text_fits))
                        {
                            fVarNameText.setPreferredSize(null);

                            revalidate();
                            repaint();
                        }
                    }
                    else
                    {
                        // Grow when the text comes within 10 pixels of the field's edge: with a
                        // field 100 wide and text 95 wide, 95 > 90, so the preferred width becomes
                        // 125.
                        if(widthTarget > (fVarNameText.getSize().width - 10))
                        {
                            // The tab's maximum size is saved once and then lifted, so the tab can
                            // grow past it while the user types; commit puts it back.
                            if(fCachedMaximumSize == null)
                            {
                                fCachedMaximumSize = VariableInfoTab.this.getMaximumSize();
                                VariableInfoTab.this.setMaximumSize(null);
                            }
                            fVarNameText.setPreferredSize(new Dimension(widthTarget + width_ofsset_to_ensure_all_text_fits,
                                                        fVarNameText.getPreferredSize().height));

                            revalidate();
                            repaint();
                        }

                    }

                }

                // Moving the tab to the front of its parent's z-order lets the widened tab paint
                // over its neighbours.
                Container parent = getParent();
                if(parent != null)
                {
                    parent.setComponentZOrder(VariableInfoTab.this, 0);
                    parent.repaint();
                }
            }
        });
    }

    /**
     * Edit the variable name - fire up the editor
     */
    private void editVariableName()
    {
        // A press while the field is already focused keeps the current selection; otherwise the
        // whole name is selected before focus is requested.
        fVarNameText.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        if (!fVarNameText.isFocusOwner())
            fVarNameText.selectAll();

        fVarNameText.requestFocus();

    }

    /**
     * Set the VariableInfoTabOwner
     * @param varInfoTabOwner VariableInfoTabOwner that owns this tab
     */
    void setVariableInfoTabOwner(VariableInfoTabOwner varInfoTabOwner)
    {
        fVariableInfoTabOwner = varInfoTabOwner;
    }

    /**
     * Get the warning label
     * @return the warning label
     */
    MJLabel getWarningLabel()
    {
        return fWarnLabel;
    }

    /**
     * Set the selection sizeString
     * @param selectionSizeString the sizeString
     */
    void setSelectionSizeString(String selectionSizeString, String tooltip)
    {
        // The tooltip may be null, in which case updateTooltip gives the size label the combined
        // name-and-size text.
        fVarSizeLabel.setText(selectionSizeString);
        fVarSizeTooltip = tooltip;
        updateTooltip();
    }

    /**
     * Set the size text color valid/invalid
     * @param valid boolean of validity
     */
    void setValidSizeForeground(boolean valid)
    {
        // Valid sizes use the same colors as the constructor; invalid sizes are shown in red.
        if (valid) {
            if ( sIsHighContrast ) {
                fVarSizeLabel.setForeground(Color.white);
            } else {
                fVarSizeLabel.setForeground(Color.gray);
            }
        }
        else
            fVarSizeLabel.setForeground(Color.red);
    }

    /**
     * Get the selection size string
     * @return the selection size string
     */
    String getSelectionSizeString()
    {
        if (fVarSizeLabel == null)
            return null;
        else
            return fVarSizeLabel.getText();
    }

    /**
     * Set the column position
     * @param columnPosition the column position
     */
    void setColumnPosition(int columnPosition)
    {
        fColumnPosition = columnPosition;
    }

    /**
     * Get the column position
     * @return the column position
     */
    int getColumnPosition()
    {
        return fColumnPosition;
    }

    /**
     * Set the variable name
     * @param varName string
     */
    void setText(String varName)
    {
        // Setting the same name again does nothing; a null name passes this check and is applied.
        if ((varName != null) && varName.equals(fVarNameText.getText())) {
            return;
        }
        // An outside update is dropped while the user is editing, including during a temporary
        // focus loss.
        if (variableNameEditorHasFocus()) {
            return;
        }
        // This name becomes the fallback that commit restores when the typed text is rejected.
        fLastVarName = varName;
        fVarNameText.setText(varName);
        updateTooltip();
        // Clears any width the field gained during typing.
        fVarNameText.setPreferredSize(null);
        if(getParent() != null)
            getParent().repaint();

    }

    /**
     * Update the tooltip
     */
    private void updateTooltip()
    {
        String toolTipText;
        String variableNameAdditionalTagTooltip = "";

        // The HTML has the name in bold, then ": size" when a size is set, then the resource text;
        // for name x and size 10x1 it reads "<b>x</b>: 10x1<br>" followed by that text.
        if(getSelectionSizeString() == null)
            toolTipText = "<html>" +
                "<b>" + fVarNameText.getText() + "</b>" + "<br>" +
                ImportToolUtils.getResourceString("variablename.tooltip");
        else
            toolTipText = "<html>" +
                "<b>" + fVarNameText.getText() + "</b>" + ": " + getSelectionSizeString() +"<br>" +
                ImportToolUtils.getResourceString("variablename.tooltip");

        fVarNameText.setToolTipText(toolTipText);
        if(fVarSizeTooltip == null) {
            fVarSizeLabel.setToolTipText(toolTipText);
        } else {
            fVarSizeLabel.setToolTipText(fVarSizeTooltip);
        }
    }

    /**
     * Return if editor has focus
     * @return true/false
     */
    boolean variableNameEditorHasFocus()
    {
        return fTemporarilyLostFocus || fVarNameText.isFocusOwner();
    }

    /**
     * Get the variable name text
     * @return the variable name
     */
    String getText()
    {
        return fVarNameText.getText();
    }

    /**
     * Commit the variable name change
     */
    void commit()
    {
        // Any typed width is dropped first, so the tab goes back to its default size before it is
        // laid out again.
        fVarNameText.setPreferredSize(null);
        if(getParent() != null)
            getParent().repaint();


        // The pattern needs the whole trimmed text to be one or more letters followed by letters,
        // digits or underscores: "a_1" passes, while "1a", "_a" and an empty string fail.
        String newText = (fVarNameText.getText()).trim();

        // Matches all that a variable name can be
        if (!newText.matches("^[a-zA-Z]+[a-zA-Z0-9_]*"))
        {
            // Rejected text is replaced by the last accepted name.
            fVarNameText.setText(fLastVarName);
            fWarnLabel.setVisible(false);
        }

        // The existence check uses the trimmed typed text, and the icon is hidden when there is no
        // owner.
        fWarnLabel.setVisible(
            fVariableInfoTabOwner != null &&
                fVariableInfoTabOwner.externalVariableExistsInMatlab(newText));

        // The name shown after validation or reversion becomes the new fallback.
        fLastVarName = fVarNameText.getText();
        updateTooltip();
        // Restores the maximum size that was lifted while typing.
        if(fCachedMaximumSize != null)
        {
            setMaximumSize(fCachedMaximumSize);
            fCachedMaximumSize = null;
        }

        // Without an owner the name is kept only in this tab.
        if (fVariableInfoTabOwner != null) {
            fVariableInfoTabOwner.setVariableName(fLastVarName, fColumnPosition);
            revalidate();
            this.repaint();
        }
    }

    public void paint(Graphics g)
    {
        // Drawing goes to a copy of the graphics context, so the clip and color set here do not
        // reach the caller's context.
        Graphics2D g2 = (Graphics2D)g.create();

        Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());

        // Outer trapezoid: for a width of 100 and a height of 20, its corners are (0,0), (95,0),
        // (100,20) and (0,20).
        Polygon poly = new Polygon(
            new int[] {
                bounds.x,
                bounds.x+bounds.width-TABOFFSET,
                bounds.x+bounds.width,
                bounds.x},

            new int[] {
                bounds.y,
                bounds.y,
                bounds.y+bounds.height,
                bounds.y+bounds.height},

            4);
        // The fill is pulled in by BORDERWIDTH at the left and the bottom-right; with the same
        // size its corners are (2,0), (95,0), (98,20) and (2,20).
        Polygon innerPoly = new Polygon(
            new int[] {
                bounds.x+BORDERWIDTH,
                bounds.x+BORDERWIDTH+bounds.width-TABOFFSET-BORDERWIDTH,
                bounds.x+bounds.width-BORDERWIDTH,
                bounds.x+BORDERWIDTH},

            new int[] {
                bounds.y,
                bounds.y,
                bounds.y+bounds.height,
                bounds.y+bounds.height},
            4);

        if ( sIsHighContrast ){
            g2.setColor(Color.black);
        } else {
            g2.setColor(Color.white);
        }
        g2.fill(innerPoly);

        // The children and the border painted by super.paint are clipped to the outer trapezoid.
        g2.clip(poly);

        super.paint(g2);

        g2.dispose();
    }

    /**
     * Adds TABOFFSET to the layout width so the slanted edge does not cover the size label.
     */
    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();

        return new Dimension(preferredSize.width + TABOFFSET, preferredSize.height);
    }


    /**
     * Draws the trapezoid outline and reports BORDERWIDTH insets on each side, which keeps the
     * content inside the outline.
     */
    private static class TabBorder implements Border
    {
        public Insets getBorderInsets(Component c)
        {
            return new Insets(BORDERWIDTH,BORDERWIDTH,BORDERWIDTH,BORDERWIDTH);
        }

        public boolean isBorderOpaque()
        {
            return true;
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            Graphics2D g2 = (Graphics2D)g.create();

            // A 4-pixel stroke is centered on the outline, so part of it falls inside the tab.
            g2.setStroke(new BasicStroke(4, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1));
            g2.draw(new Polygon(
                new int[] {x, x+width-TABOFFSET, x+width, x},
                new int[] {y, y, y+height, y+height},
                4));

            g2.dispose();
        }
    }

    /**
     * Reports 5 extra pixels of preferred width, giving room beyond the measured text.
     */
    private static class VariableNameTextField extends MJTextField
    {
        public Dimension getPreferredSize()
        {
            Dimension pref = super.getPreferredSize();

            pref.width += 5;
            return pref;
        }
    }
}
