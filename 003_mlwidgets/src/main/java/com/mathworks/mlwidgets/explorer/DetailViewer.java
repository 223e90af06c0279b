/*
 * Shows a collapsible detail pane for one selected document inside the second side of a split
 * pane, under a 21-pixel header with a name label and an arrow toggle button. setDocument runs on
 * the event dispatch thread and updates the header label. If the pane is collapsed, loading is
 * deferred until a resize expands it; otherwise the document's detail panel is fetched on a
 * background thread, and a busy panel appears if no answer comes within 700 ms. switchPanel swaps
 * the center content, falling back to the description text or a message panel, wraps it in a
 * scroll pane and tracks the load Status to cancel replaced loads and show a wait cursor.
 * Listeners on the table's context and on component resizes call setDocument again when the shown
 * document changes, is removed, or a deferred load can run.
 */
package com.mathworks.mlwidgets.explorer;

import com.mathworks.matlab.api.explorer.DetailPanelReceiver;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.DocumentListListener;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

public final class DetailViewer {
    private final MJSplitPane fSplitPane;
    private final DocumentTable fTable;
    /**
     * Document currently shown; async callbacks compare against it to drop results for a document
     * that has since been replaced.
     */
    private Document fDocument;
    /**
     * Center component of fComponent; after switchPanel it is the scroll pane wrapping the
     * content, and its preferred height drives the viewer's preferred height.
     */
    private JComponent fCurrentPanel;
    /**
     * Unwrapped content component, which receives focus forwarded from fComponent.
     */
    private JComponent fCurrentFocusablePanel;
    private final MJPanel fComponent;
    private final BusyAffordance fAffordance;
    private final MJPanel fBusyPanel;
    private final MJPanel fNoSelectionPanel;
    private final MJPanel fNoDetailsPanel;
    private final MJLabel fLeftLabel;
    /**
     * Status of the load last passed to switchPanel; a different status arriving later causes this
     * one to be asked to cancel.
     */
    private Status fLoadStatus;
    private Timer fBusyTimer;
    /**
     * True when setDocument ran while collapsed, so the next resize reloads fDocument.
     */
    private boolean fLoadOnExpand;
    private final Header fHeader;
    /**
     * Fraction of header height, from the top, in which a press starts a drag; inDraggableArea
     * uses the same 0.5 as a literal.
     */
    private static final double HEADER_DRAGGABLE_AREA = 0.5D;
    /**
     * Milliseconds before the busy panel replaces the old content; setDocument uses the literal
     * 700.
     */
    private static final int BUSY_DELAY = 700;
    /**
     * Header height in pixels; a viewer no taller than this counts as collapsed throughout the
     * class.
     */
    private static final int HEADER_SIZE = 21;

    public DetailViewer(MJSplitPane splitPane, DocumentTable table) {
        this.fTable = table;
        this.fLeftLabel = new DetailViewer.HeaderLabel();
        this.fSplitPane = splitPane;
        this.fComponent = new MJPanel() {
            public Dimension getMinimumSize() {
                // Minimum height is just the header, so the split pane can shrink the viewer down
                // to its header row.
                return new Dimension((int)super.getPreferredSize().getWidth(), 21);
            }

            public Dimension getPreferredSize() {
                // Preferred height is 21 plus the content's preferred height, but content under 58
                // pixels, or no content, counts as 150; for example content of 40 gives 171 and
                // content of 200 gives 221.
                return new Dimension((int)super.getPreferredSize().getWidth(), 21 + (int)(DetailViewer.this.fCurrentPanel != null && !(DetailViewer.this.fCurrentPanel.getPreferredSize().getHeight() < 58.0D)?DetailViewer.this.fCurrentPanel.getPreferredSize().getHeight():150.0D));
            }
        };
        this.fComponent.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent event) {
                // Focus on the outer panel is passed to the current content so keyboard users land
                // inside the details.
                if(DetailViewer.this.fCurrentFocusablePanel != null) {
                    DetailViewer.this.fCurrentFocusablePanel.requestFocus();
                }

            }
        });
        this.fHeader = new DetailViewer.Header();
        this.fComponent.setLayout(new BorderLayout(0, 0));
        this.fCurrentPanel = new MJPanel();
        this.fComponent.add(this.fHeader, "North");
        this.fComponent.add(this.fCurrentPanel, "Center");
        this.fNoDetailsPanel = createMessagePanel(ExplorerResources.getString("detailviewer.nodetails"));
        this.fNoSelectionPanel = createMessagePanel(ExplorerResources.getString("detailviewer.noselection"));
        this.fComponent.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent event) {
                // The arrow direction depends on the current height, so it is redrawn on every
                // resize.
                DetailViewer.this.fHeader.updateIcon();
                // A load deferred while collapsed runs now; setDocument checks the height again
                // and defers once more if the viewer is still 21 pixels or less.
                if(DetailViewer.this.fLoadOnExpand) {
                    DetailViewer.this.setDocument(DetailViewer.this.fDocument);
                }

            }
        });
        this.fTable.getContext().addChangeListener(new DocumentListListener() {
            public void structureChanged(List<DocumentLocation> added, List<DocumentLocation> removed, List<DocumentLocation> changed) {
            }

            public void documentsChanged(List<Document> added, List<Document> removed, List<Document> changed) {
                if(DetailViewer.this.fDocument != null) {
                    // Removed documents clear the viewer; changed ones are reloaded so the details
                    // reflect the new state.
                    if(removed.contains(DetailViewer.this.fDocument)) {
                        DetailViewer.this.setDocument((Document)null);
                    } else if(changed.contains(DetailViewer.this.fDocument)) {
                        DetailViewer.this.setDocument(DetailViewer.this.fDocument);
                    }
                }

            }
        });
        this.fAffordance = new BusyAffordance();
        this.fBusyPanel = new MJPanel(new FlowLayout());
        this.fBusyPanel.add(this.fAffordance.getComponent());
        // If fComponent has not been laid out yet its height is 0, so this only sets the header
        // text and fLoadOnExpand until the first resize.
        this.setDocument((Document)null);
    }

    private static MJPanel createMessagePanel(String message) {
        MJPanel panel = new MJPanel(new BorderLayout(0, 0));
        MJLabel label = new MJLabel(message);
        // Alignment 0 is SwingConstants.CENTER, centering the message both ways.
        label.setVerticalAlignment(0);
        label.setHorizontalAlignment(0);
        panel.setBackground(Color.WHITE);
        panel.add(label);
        return panel;
    }

    public Document getDocument() {
        return this.fDocument;
    }

    public void setDocument(final Document document) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Clearing the deferred flag and stopping the previous busy timer keeps an earlier
                // request from showing its busy panel over this one.
                DetailViewer.this.fLoadOnExpand = false;
                if(DetailViewer.this.fBusyTimer != null) {
                    DetailViewer.this.fBusyTimer.stop();
                }

                DetailViewer.this.fDocument = document;
                if(DetailViewer.this.fDocument != null) {
                    DetailViewer.this.fLeftLabel.setText("<html><nobr><b>" + DetailViewer.this.fDocument.getName() + "</b> (" + DetailViewer.this.fDocument.getTypeName() + ")" + "</nobr></html>");
                } else {
                    DetailViewer.this.fLeftLabel.setText("<html><nobr><b>" + ExplorerResources.getString("detailviewer.header.default") + "</b></nobr></html>");
                }

                // While collapsed, nothing is loaded; only the header text changes.
                if(DetailViewer.this.fComponent.getSize().getHeight() <= 21.0D) {
                    // Collapsed: defer loading the details until the viewer is expanded
                    DetailViewer.this.fLoadOnExpand = true;
                    DetailViewer.this.fComponent.revalidate();
                    DetailViewer.this.fComponent.repaint();
                } else if(DetailViewer.this.fDocument == null) {
                    // A null panel with no document makes switchPanel show the no-selection
                    // message.
                    DetailViewer.this.switchPanel((JComponent)null, (String)null, Status.COMPLETED);
                } else {
                    // The busy panel appears only if the detail panel takes longer than 700 ms;
                    // the timer fires once.
                    DetailViewer.this.fBusyTimer = new Timer(700, new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                            DetailViewer.this.switchPanel(DetailViewer.this.fBusyPanel, (String)null, Status.COMPLETED);
                        }
                    });
                    DetailViewer.this.fBusyTimer.setRepeats(false);
                    DetailViewer.this.fBusyTimer.start();
                    (new Thread() {
                        public void run() {
                            document.getDetailPanel(new DetailPanelReceiver() {
                                public void receive(final JComponent panel, final Status loadStatus) {
                                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                                        public void run() {
                                            // Ignore results for a document that is no longer selected
                                            if(DetailViewer.this.fDocument == document) {
                                                // Stopping the timer here stops a late busy panel
                                                // from replacing the received details.
                                                if(DetailViewer.this.fBusyTimer != null) {
                                                    DetailViewer.this.fBusyTimer.stop();
                                                }

                                                // The description is passed so switchPanel can show
                                                // it when the receiver delivers no panel.
                                                DetailViewer.this.switchPanel(panel, document.getDescription(), loadStatus);
                                            }

                                        }
                                    });
                                }
                            });
                        }
                    }).start();
                }

            }
        });
    }

    private void switchPanel(final JComponent panel, String description, final Status loadStatus) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Receiving the same Status object again means an update of the same load, so only
                // a different status cancels the old one.
                if(DetailViewer.this.fLoadStatus != null && DetailViewer.this.fLoadStatus != loadStatus) {
                    DetailViewer.this.fLoadStatus.requestCancellation();
                }

                if(DetailViewer.this.fCurrentPanel != null) {
                    DetailViewer.this.fComponent.remove(DetailViewer.this.fCurrentPanel);
                    DetailViewer.this.fComponent.revalidate();
                    DetailViewer.this.fComponent.repaint();
                    if(DetailViewer.this.fCurrentPanel == DetailViewer.this.fBusyPanel) {
                        DetailViewer.this.fAffordance.stop();
                    }
                }

                DetailViewer.this.fCurrentPanel = panel;
                if(DetailViewer.this.fCurrentPanel == DetailViewer.this.fBusyPanel) {
                    // The busy animation runs only while the busy panel is the content.
                    DetailViewer.this.fAffordance.start();
                }

                // Fallback order for a null panel: no document gives the no-selection message, a
                // non-empty description gives a read-only text area, and anything else gives the
                // no-details message.
                if(DetailViewer.this.fCurrentPanel == null && DetailViewer.this.fDocument == null) {
                    DetailViewer.this.fCurrentPanel = DetailViewer.this.fNoSelectionPanel;
                } else if(DetailViewer.this.fCurrentPanel == null) {
                    if(description != null && description.length() > 0) {
                        // The text area borrows a label's font, wraps on word boundaries and puts
                        // the caret at 0 so the scroll pane opens at the top.
                        MJTextArea area = new MJTextArea();
                        area.setFont((new MJLabel()).getFont());
                        area.setEditable(false);
                        area.setLineWrap(true);
                        area.setWrapStyleWord(true);
                        area.setText(description);
                        area.setCaretPosition(0);
                        DetailViewer.this.fCurrentPanel = area;
                    } else {
                        DetailViewer.this.fCurrentPanel = DetailViewer.this.fNoDetailsPanel;
                    }
                }

                DetailViewer.this.fLoadStatus = loadStatus;
                // Cursor type 3 is the wait cursor, shown while the load is still running.
                if(!DetailViewer.this.fLoadStatus.isCompleted() && !DetailViewer.this.fLoadStatus.isSuccessfullyCanceled()) {
                    DetailViewer.this.fComponent.setCursor(Cursor.getPredefinedCursor(3));
                    DetailViewer.this.fLoadStatus.addCompletionOrCancellationRunnable(new Runnable() {
                        public void run() {
                            // Only the load that is still current may reset the cursor, so a stale
                            // completion does not clear the wait cursor of a newer load.
                            if(DetailViewer.this.fLoadStatus == loadStatus) {
                                DetailViewer.this.fComponent.setCursor(Cursor.getDefaultCursor());
                            }

                        }
                    });
                } else {
                    DetailViewer.this.fComponent.setCursor(Cursor.getDefaultCursor());
                }

                // The unwrapped content is kept for focus forwarding; it gets 6 pixels of padding,
                // while the scroll pane around it gets no border.
                DetailViewer.this.fCurrentFocusablePanel = DetailViewer.this.fCurrentPanel;
                DetailViewer.this.fCurrentPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
                DetailViewer.this.fCurrentPanel = new MJScrollPane(DetailViewer.this.fCurrentPanel);
                DetailViewer.this.fCurrentPanel.setBorder(null);
                DetailViewer.this.fComponent.add(DetailViewer.this.fCurrentPanel, "Center");
                DetailViewer.this.fComponent.revalidate();
                DetailViewer.this.fComponent.repaint();
            }
        });
    }

    public JComponent getComponent() {
        return this.fComponent;
    }

    public MJButton getButton() {
        return this.fHeader.getButton();
    }

    /**
     * With useRatio and a positive ratio preference, the divider goes to that percentage of the
     * maximum location, but never above the table header height; for example, a ratio of 60 with a
     * maximum of 500 gives 300. Otherwise, a positive size preference puts the divider that many
     * pixels above the maximum; for example, a size of 200 gives 300. Otherwise the preferred
     * height is used, and without useRatio a preferred height over 35% of the maximum collapses
     * instead; for example, 171 against a maximum of 400 (a limit of 140) collapses.
     */
    public void expand(boolean useRatio) {
        if(useRatio && ExplorerPrefs.DETAIL_VIEWER_RATIO.getInt() > 0) {
            this.fSplitPane.setDividerLocation((int)Math.max((double)this.fTable.getTableHeader().getHeight(), (double)ExplorerPrefs.DETAIL_VIEWER_RATIO.getInt() / 100.0D * (double)this.fSplitPane.getMaximumDividerLocation()));
        } else if(ExplorerPrefs.DETAIL_VIEWER_SIZE.getInt() > 0) {
            this.fSplitPane.setDividerLocation(Math.max(this.fTable.getTableHeader().getHeight(), this.fSplitPane.getMaximumDividerLocation() - ExplorerPrefs.DETAIL_VIEWER_SIZE.getInt()));
        } else {
            int defaultExpandedSize = this.getDefaultExpandedSize();
            if(!useRatio && defaultExpandedSize > (int)(0.35D * (double)this.fSplitPane.getMaximumDividerLocation())) {
                this.collapse();
            } else {
                this.fSplitPane.setDividerLocation(this.fSplitPane.getMaximumDividerLocation() - defaultExpandedSize);
            }
        }

    }

    public void collapse() {
        this.fSplitPane.setDividerLocation(this.getCollapsedLocation());
    }

    public void resizeViewer(int delta) {
        // A positive delta moves the divider up and grows the viewer; the result is clamped
        // between the table header height and the collapsed location; for example, divider 300
        // with delta 40 gives 260.
        this.fSplitPane.setDividerLocation(Math.min(this.getCollapsedLocation(), Math.max(this.fTable.getTableHeader().getHeight(), this.fSplitPane.getDividerLocation() - delta)));
    }

    public int getDefaultExpandedSize() {
        // Equals 21 plus the content height, or 171 when the content is short or absent, as
        // computed in fComponent's getPreferredSize.
        return (int)this.getComponent().getPreferredSize().getHeight();
    }

    public int getCollapsedLocation() {
        return this.fSplitPane.getMaximumDividerLocation();
    }

    private Icon createArrowIcon() {
        // Image type 2 is TYPE_INT_ARGB, so the icon background stays transparent.
        BufferedImage image = new BufferedImage(16, 16, 2);
        Graphics2D graphics = (Graphics2D)image.getGraphics();
        graphics.setColor(UIManager.getColor("ScrollBar.thumbDarkShadow"));
        graphics.setStroke(new BasicStroke(2.0F));
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // An expanded viewer gets a chevron pointing down, and a collapsed one gets a chevron
        // pointing up.
        if(this.fComponent.getHeight() > 21) {
            graphics.draw(new Line2D.Double(4.0D, 4.0D, 8.0D, 8.0D));
            graphics.draw(new Line2D.Double(8.0D, 8.0D, 12.0D, 4.0D));
        } else {
            graphics.draw(new Line2D.Double(4.0D, 8.0D, 8.0D, 4.0D));
            graphics.draw(new Line2D.Double(8.0D, 4.0D, 12.0D, 8.0D));
        }

        return new ImageIcon(image);
    }

    /**
     * Fixed-height bar holding the document label and the toggle button; a press in its upper
     * half, left of the button, drags to resize the viewer.
     */
    private class Header extends MJPanel {
        private final MJButton fButton;

        Header() {
            this.setLayout(new GridBagLayout());
            this.fButton = new MJButton(DetailViewer.this.createArrowIcon());
            this.fButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // The toggle decides by current height; expanding uses the stored ratio
                    // preference when present.
                    if(DetailViewer.this.fComponent.getHeight() > 21) {
                        DetailViewer.this.collapse();
                    } else {
                        DetailViewer.this.expand(true);
                    }

                    DetailViewer.Header.this.fButton.setIcon(DetailViewer.this.createArrowIcon());
                    DetailViewer.Header.this.revalidate();
                    DetailViewer.Header.this.repaint();
                }
            });
            this.fButton.setOpaque(false);
            MJToolBar.configureButton(this.fButton);
            this.fButton.setFocusTraversable(true);
            // The label takes all spare width anchored west (17) and fills horizontally; the
            // button sits east (13) at its natural size.
            this.add(DetailViewer.this.fLeftLabel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 17, 2, new Insets(0, 2, 0, 2), 0, 0));
            this.add(this.fButton, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(0, 0, 0, 2), 0, 0));
            MouseInputAdapter mouseAdapter = new MouseInputAdapter() {
                // Press location in header coordinates, or null when the press fell outside the
                // drag area so later drags are ignored.
                private Point fSourcePoint;

                // The upper half of the header left of the button acts as a drag handle
                private boolean inDraggableArea(Point point) {
                    // The button's location is converted into header coordinates so both points
                    // are compared in the same space.
                    Point buttonLocation = SwingUtilities.convertPoint(DetailViewer.Header.this.fButton.getParent(), DetailViewer.Header.this.fButton.getLocation(), DetailViewer.Header.this);
                    return point.getY() / (double)DetailViewer.Header.this.getHeight() <= 0.5D && point.getX() < buttonLocation.getX();
                }

                public void mouseMoved(MouseEvent event) {
                    // Cursor type 9 is a vertical resize cursor, signaling the drag handle.
                    if(this.inDraggableArea(SwingUtilities.convertPoint((Component)event.getSource(), event.getPoint(), DetailViewer.Header.this))) {
                        ((Component)event.getSource()).setCursor(Cursor.getPredefinedCursor(9));
                    } else {
                        ((Component)event.getSource()).setCursor(Cursor.getDefaultCursor());
                        DetailViewer.Header.this.setCursor(Cursor.getDefaultCursor());
                    }

                }

                public void mousePressed(MouseEvent event) {
                    this.fSourcePoint = SwingUtilities.convertPoint((Component)event.getSource(), event.getPoint(), DetailViewer.Header.this);
                    if(!this.inDraggableArea(this.fSourcePoint)) {
                        this.fSourcePoint = null;
                    }

                }

                public void mouseDragged(MouseEvent event) {
                    if(this.fSourcePoint != null) {
                        Point point = SwingUtilities.convertPoint((Component)event.getSource(), event.getPoint(), DetailViewer.Header.this);
                        // The delta is measured from the press point; for example, a press at y 5
                        // and a drag to y -35 gives 40, growing the viewer by up to 40 pixels.
                        int delta = (int)(this.fSourcePoint.getY() - point.getY());
                        DetailViewer.this.resizeViewer(delta);
                    }

                }
            };
            this.addMouseListener(mouseAdapter);
            this.addMouseMotionListener(mouseAdapter);
            // Events from the button are converted to header coordinates, so they pass through the
            // same drag-area test.
            this.fButton.addMouseListener(mouseAdapter);
            this.fButton.addMouseMotionListener(mouseAdapter);
        }

        public void updateIcon() {
            this.fButton.setIcon(DetailViewer.this.createArrowIcon());
            this.revalidate();
            this.repaint();
        }

        public void paintComponent(Graphics g) {
            // Painting on a copy of the graphics keeps the paint and color changes from leaking to
            // other painting; the copy is disposed at the end.
            Graphics2D graphics = (Graphics2D)g.create();
            Paint oldPaint = graphics.getPaint();
            Color control = UIManager.getColor("control");
            Color startColor = control;
            Color endColor = control;
            // High-contrast mode keeps a flat control color; otherwise a light gradient runs from
            // white.
            if(!MJUtilities.isHighContrast()) {
                startColor = Color.WHITE;
                endColor = ColorUtils.convertToCurrentColorScheme(new Color(240, 240, 242), control);
            }

            // The gradient spans 1.5 times the height, so the bottom edge stops short of the end
            // color.
            graphics.setPaint(new GradientPaint(0.0F, 0.0F, startColor, 0.0F, (float)((int)((double)this.getHeight() * 1.5D)), endColor));
            graphics.fill(new Rectangle(0, 0, this.getWidth(), this.getHeight()));
            if(MJUtilities.isHighContrast()) {
                graphics.setColor(Color.WHITE);
            } else {
                graphics.setColor(ColorUtils.convertToCurrentColorScheme(new Color(103, 103, 127), control));
            }

            graphics.setPaint(oldPaint);
            // A one-pixel separator line is drawn along the header's bottom edge.
            graphics.setColor(ColorUtils.convertToCurrentColorScheme(new Color(190, 190, 192), control));
            graphics.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1);
            graphics.dispose();
        }

        public MJButton getButton() {
            return this.fButton;
        }

        public Dimension getPreferredSize() {
            // Width 1 lets the layout stretch the header; the height matches the 21-pixel
            // collapsed size.
            return new Dimension(1, 21);
        }
    }

    /**
     * Label that keeps its own color and font: later setForeground and setFont calls are ignored
     * once the fields are set.
     */
    private static class HeaderLabel extends MJLabel {
        private final Color fColor;
        private final Font fFont;

        HeaderLabel() {
            if(MJUtilities.isHighContrast()) {
                this.fColor = Color.WHITE;
            } else {
                this.fColor = ColorUtils.convertToCurrentColorScheme(new Color(103, 103, 127), UIManager.getColor("control"));
            }

            this.fFont = new Font("SansSerif", 0, 11);
            this.setForeground(this.fColor);
            this.setFont(this.fFont);
            this.setOpaque(false);
        }

        public Dimension getMinimumSize() {
            // Minimum width 0 lets a long name shrink instead of pushing the toggle button out of
            // the header.
            return new Dimension(0, (int)super.getMinimumSize().getHeight());
        }

        public void setForeground(Color color) {
            // The fields are still null while the superclass constructor runs, so calls made
            // during construction pass their argument through.
            super.setForeground(this.fColor != null?this.fColor:color);
        }

        public void setFont(Font font) {
            super.setFont(this.fFont != null?this.fFont:font);
        }
    }
}
