/*
 * Shows a preview of an image file that is loaded lazily at the panel's current size, and runs an
 * import of the file when the preview is activated. `getComponent` and resize events trigger a
 * `RequestFilter` whose task reads the panel's size on the event thread, reads a subsampled image,
 * and posts the scaled icon back to Swing. `fInValid` marks whether the preview still needs
 * loading. In simple mode the image fills the panel as a translucent label; otherwise it is a
 * focusable button with size labels, and double-click or Enter runs `uiimport` in MATLAB with a
 * wait cursor until the command completes.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.DetailPanel;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.RequestFilter;
import com.mathworks.util.StringUtils;

import java.awt.AlphaComposite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Detail panel that displays a preview of an image file and imports it on activation.
 *
 */
public final class ImageFileDetailPanel implements DetailPanel
{
	/**
	 * Null when the panel was built without data, and so are `fFile` and `fRequestFilter`.
	 */
	private final MJPanel fComponent;
	/**
	 * One MATLAB bridge is shared by every panel.
	 */
	private static final Matlab MATLAB = new Matlab();
	/**
	 * Starts true so the first `getComponent` triggers a load. The loader resets it to true when
	 * the panel is not showing, and sets it to false once an image has been posted.
	 */
	private boolean fInValid = true;
    private final boolean fSimpleMode;
	private final double fOpacity;
    /**
     * Assigned inside the `PanelWithImageIcon` constructor, so it stays null when there is no
     * data.
     */
    private RequestFilter fRequestFilter;
  	private final FileSystemEntry fFile;

    public ImageFileDetailPanel(ImageFileDetailPanelData data, Boolean simpleMode, Double opacity)
    {
        fSimpleMode = simpleMode;
        fOpacity = opacity;
        fComponent = (data == null) ? null : new PanelWithImageIcon(data);
        fFile = (data == null) ? null : data.getFile();
	}

	public JComponent getComponent()
	{
        // Each call made while the preview is invalid asks for another load.
        if (fRequestFilter != null && fInValid)
            fRequestFilter.request();

		return fComponent;
	}

    public Status getLoadStatus()
    {
            return Status.COMPLETED;
    }

		public boolean isScrollBarNeeded() {
		return false; // Have scrolling taken care of by this widget
	}

	private static Status importData(String absolutePath)
	{
        final List<Status> result = new ArrayList<Status>();
		// Single quotes in the path are doubled for a MATLAB string literal, so C:\it's.png
		// becomes uiimport('C:\it''s.png').
		String command = "uiimport('" + StringUtils.quoteSingleQuotes(absolutePath) + "')";
        final Status currentStatus = new Status();
        result.add(currentStatus);
		MATLAB.evalConsoleOutput(command, new CompletionObserver()
		{
			public void completed(int status, Object result)
			{
                // The status is marked complete whatever status code the command returns.
                currentStatus.markCompleted();
			}
		});

        // The returned status is built from the list holding `currentStatus`, which the callback
        // above completes.
        return new Status(result);
	}

    public static Image getSmoothScaledInstance(Image image, int width, int height)
    {
        return image.getScaledInstance(width, height, Image.SCALE_FAST);
    }

	private Image getScaledInstance(Image image, int width, int height)
	{
        // Simple mode uses smooth scaling; the button preview uses fast scaling.
        return image.getScaledInstance(width, height, fSimpleMode ? Image.SCALE_SMOOTH : Image.SCALE_FAST);
	}
  
    private class PanelWithImageIcon extends MJPanel
	{
        private MJButton iButton;
		private final ImageFileDetailPanelData iData;
        private boolean iSuppressAutoButtonFocus;
		private PanelWithImageIcon(final ImageFileDetailPanelData argData )
        {
			iData = argData;

            Dimension originalImageDimension = argData.getOriginalImageDimension();

            // Growing margins surround a centered preferred-size column. Rows put the image in row
            // 2 and the size labels in row 4, with a 7px gap between them.
            String layoutStringColumns = "1dlu:grow,CENTER:pref,2dlu:grow";
            String layoutStringRows = "1dlu:grow,pref,7px,pref,1dlu:grow";
            FormLayout layout = new FormLayout(layoutStringColumns, layoutStringRows);
            CellConstraints cc = new CellConstraints();
            setLayout(layout);

            // Starts empty; the loader fills it once a sampled image is read.
            final ImageIcon icon = new ImageIcon();
            createButton(icon);

            // Loads are started through this filter, by `getComponent` and by resizes, and not
            // directly; 1000 is passed as its second argument.
            fRequestFilter = new RequestFilter(new Runnable()
            {
                public void run()
                {    
                    final Holder<Boolean> isComponentShowing = new Holder<Boolean>(false);
                    final Holder<Dimension> componentSize = new Holder<Dimension>();

                    try
                    {
                        // Visibility and size are read on the event thread. Any failure leaves
                        // `isComponentShowing` false, so the load is skipped and retried later.
                        AWTUtilities.invokeAndWait(new Runnable()
                        {
                            public void run()
                            {
                                if (fComponent != null && fComponent.isShowing())
                                {
                                    isComponentShowing.set(true);
                                    componentSize.set(fComponent.getSize());
                                }
                            }
                        });
                    }
                    catch (Throwable ignored)
                    {
                    }

                    try
                    {
                        if (!isComponentShowing.get())
                        {
                            // A hidden panel gets no load; marking it invalid lets the next
                            // `getComponent` request one.
                            fInValid = true;
                            return;
                        }

                        // The reader is sized to the panel, so the image is subsampled to roughly
                        // what can be shown.
                        final ImageFileDetailPanelData.ImageSubSampleReader imageReader = new ImageFileDetailPanelData.ImageSubSampleReader(componentSize.get());
                        imageReader.readSampledImage(fFile);

                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Dimension idealSize = imageReader.getIdealDimension();
						        // If no image was read, the icon is left unchanged but the panel
						        // is still marked valid.
						        if (imageReader.getSampledImage() != null)
						        {
                            		icon.setImage(getScaledInstance(imageReader.getSampledImage(), idealSize.width, idealSize.height));
                        		}
                        		revalidate();
                        		repaint();
                        		fInValid = false;
                            }
                        });
                    }
                    catch (IOException ignored)
			        {
			        }
                }
            }, 1000);

            addComponentListener(new ComponentAdapter()
            {
                @Override
                public void componentResized(ComponentEvent componentEvent)
                {
                    // A new size needs a newly sampled image, so every resize requests a reload.
                    fRequestFilter.request();
                }
            });

            if (fSimpleMode)
            {
                add(new MJLabel(icon)
                {
                    @Override
                    public void paintComponent(Graphics g)
                    {
                        // Draws on a copy of the graphics so the alpha composite does not leak
                        // into later painting; `fOpacity` is the alpha, e.g. 0.5 gives half
                        // transparency.
                        Graphics2D temp = (Graphics2D) g.create();
			            temp.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
			                                                         (float)fOpacity));
			            super.paintComponent(temp);
			            temp.dispose();
                    }
                },cc.xywh(1,1,3,5));
            }
            else
            {
                add(iButton,cc.xy(2,2));
            }
            // Pixel size labels appear only in button mode and only when the original dimensions
            // are known.
            if (originalImageDimension != null && !fSimpleMode)
            {
                MJPanel labelPanel = new MJPanel();
                labelPanel.add(new MJLabel(MessageFormat.format(ExplorerResources.getString("preview.width"),
                    originalImageDimension.width)));
                labelPanel.add(new MJLabel(MessageFormat.format(ExplorerResources.getString("preview.height"),
                    originalImageDimension.height)));
                add(labelPanel, cc.xy(2, 4));
            }

            if (!fSimpleMode)
            {
                setFocusable(true);
                addFocusListener(new FocusAdapter()
                {
                    @Override
                    public void focusGained(final FocusEvent e)
                    {
                        // Focus reaching the panel is passed on to the button so Enter can import.
                        // It is skipped during a mouse press, or when focus just came from the
                        // button itself.
                        if (!iSuppressAutoButtonFocus && e.getOppositeComponent() != iButton)
                        {
                            iButton.requestFocus();
                        }
                    }
                });
                addMouseListener(new MouseAdapter()
                {
                    @Override
                    public void mousePressed(final MouseEvent e)
                    {
                        // The flag is cleared with `invokeLater`, after the focus event from this
                        // click has been handled, so clicking the background focuses the panel
                        // rather than the button.
                        iSuppressAutoButtonFocus = true;
                        requestFocus();
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                iSuppressAutoButtonFocus = false;
                            }
                        });
                    }
                });
            }
        }

        /**
         * Creates the button showing the image; double-click or Enter imports the file.
         */
        private void createButton(final ImageIcon icon)
        {
            iButton = new MJButton(icon)
            {
                @Override
                public Dimension getPreferredSize()
                {
                    // One pixel of padding on each side, matching the icon drawn at (1,1); a
                    // 200x150 icon gives 202x152.
                    return new Dimension(icon.getIconWidth() + 2, icon.getIconHeight() + 2);
                }

                @Override
                public void paint(final Graphics g)
                {
                    // Painting is fully custom: the panel's background, then the icon, then a
                    // focus border from the look and feel. The selected-cell border is tried
                    // first, then the plain cell border, and none is drawn if both are absent.
                    g.setColor(PanelWithImageIcon.this.getBackground());
                    g.fillRect(0, 0, getWidth(), getHeight());
                    icon.paintIcon(this, g, 1, 1);
                    if (hasFocus())
                    {
                        Border border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
                        if (border == null)
                        {
                            border = UIManager.getBorder("Table.focusCellHighlightBorder");
                        }
                        if (border != null)
                        {
                            border.paintBorder(this, g, 0, 0, getWidth(), getHeight());
                        }
                    }
                }
            };

            iButton.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(final MouseEvent e)
                {
                    if (MouseUtils.isDoubleClickEvent(e))
                    {
                        doImport();
                    }
                }
            });
            iButton.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyReleased(final KeyEvent e)
                {
                    // Acting on key release rather than key press means one Enter runs one import.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    {
                        doImport();
                    }
                }
            });
        }

        private void doImport()
        {
            try
            {
                // The file is mapped to an entry MATLAB can reach; if that fails, the exception is
                // swallowed and nothing is imported.
                FileSystemEntry accessible = MLFileSystemUtils.getMatlabAccessibleEntry(iData.getFile());
                final Status stat = importData(accessible.getLocation().toString());
                // The wait cursor is set only after the command has been queued, and is restored
                // when the status completes or is cancelled.
                iButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                stat.addCompletionOrCancellationRunnable(new Runnable()
                {
                    public void run()
                    {
                        iButton.setCursor(Cursor.getDefaultCursor());
                    }
                });


            }
            catch (IOException iox)
            {
            }
        }
    }
}
