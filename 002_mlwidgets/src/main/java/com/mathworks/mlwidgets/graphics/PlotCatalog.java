package com.mathworks.mlwidgets.graphics;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;

/**
 * The top level class representing the plot catalog UI.
 */
public class PlotCatalog extends MJFrame {

	// Default size of frame when it is first shown.
	protected static Dimension DEFAULT_SIZE = new Dimension (750, 650);

	// Minimum size of frame (for resizing to prohibit frame from being too small).
	protected static Dimension MINIMUM_SIZE = new Dimension (440, 250);

	protected PlotCatalogPanel fPlotCatalogPanel;

	protected MJTextField fPlottedVarsTF;
	
	protected String[] fPlottedVars;  // string components of plotted variables
	protected String fPlottedVarsString; // same text in the text field

	/**
	 * Created lazily with no synchronization, so getInstance is meant to be called on the event
	 * thread only.
	 */
	protected static PlotCatalog SINGLETON = null;

	/**
	 * @return this class's singleton.
	 */
	public static PlotCatalog getInstance () 
	{
		if (SINGLETON == null){
			SINGLETON = new PlotCatalog();
		}


		return SINGLETON;
	}

	/**
	 * Constructor.  Builds the Plot Catalog frame and sets everything in motion.
	 */
	private PlotCatalog () 
	{
		super (PlotWidgetsResources.getBundle ().getString ("PlotCatalog.title"));
		
		fPlotCatalogPanel = new PlotCatalogPanel();

		fPlottedVarsTF = new MJTextField ();

		ActionListener listener = new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				finishTextEditing ();
			}
		};
		// Enter, focus loss and the key listener all store the typed text, so a plot uses what the
		// user typed even without pressing Enter.
		fPlottedVarsTF.addActionListener (listener);

		fPlottedVarsTF.addFocusListener (new FocusAdapter ()
		{
			public void focusLost (FocusEvent e)
			{
				finishTextEditing ();
			}
		});

		fPlottedVarsTF.addKeyListener (new KeyAdapter ()
		{
			public void keyPressed (KeyEvent e)
			{
				if (e.getKeyCode () == KeyEvent.VK_ENTER){
					finishTextEditing ();
				}
			}
		});        

		fPlottedVarsTF.setName ("PlottedVars.TextField");

		ActionListener plotListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Issue the plot command based on whether the appropriate
				// plot command button was selected.
				doPlotCommand(false);
			}
		};

		MJButton plotButton = new MJButton(PlotWidgetsResources.getBundle().getString("PlotCatalog.button.plot"));
		// Enter anywhere in the frame triggers Plot; the text field's own Enter listeners store
		// the text first so the command uses it.
		getRootPane().setDefaultButton(plotButton);
		plotButton.addActionListener(plotListener);
		plotButton.setName ("Plot.Button");

		MJButton plotNewButton = new MJButton(PlotWidgetsResources.getBundle().getString("PlotCatalog.button.plotnew"));
		ActionListener plotNewListener = new ActionListener ()
		{
				public void actionPerformed (ActionEvent e)
				{
					doPlotCommand(true);
				}
		};
		plotNewButton.addActionListener (plotNewListener);
		plotNewButton.setName ("PlotNew.Button");

		MJButton closeButton = new MJButton(PlotWidgetsResources.getBundle().getString("PlotCatalog.button.close"));
		ActionListener closeListener = new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				// Only hides the frame; the singleton and its state survive for the next
				// getInstance.
				setVisible (false);
			}
		};
		closeButton.addActionListener (closeListener);
		closeButton.setName ("Close.Button");

		// add double-click plot the same as clicking on the "Plot" button
		fPlotCatalogPanel.fPlotTypeList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount()==2) {
					doPlotCommand(false);
				}
			}
		});

		// Label and text field for the plotted variables.
		MJPanel p1 = new MJPanel (new BorderLayout (8, 8));
		p1.setBorder (BorderFactory.createEmptyBorder (0, 0, 10, 10));
		p1.add (createBoldLabel (PlotWidgetsResources.getBundle ().getString ("PlotCatalog.label.plottedvariables")), BorderLayout.WEST);
		p1.add (fPlottedVarsTF, BorderLayout.CENTER);

		// Build buttons panel

		MJPanel buttonsPanel = new MJPanel(new BorderLayout());

		// GridLayout gives the command buttons equal sizes.
		MJPanel commandsVertGridPanel = new MJPanel(new GridLayout(1, 3, 5, 5));
		commandsVertGridPanel.add(plotButton);
		commandsVertGridPanel.add(plotNewButton);
		commandsVertGridPanel.add(closeButton);

		// Keep all the command buttons lined up in the east.
		buttonsPanel.add (commandsVertGridPanel, BorderLayout.EAST);

		MJPanel p2 = new MJPanel ();
		p2.setBorder (BorderFactory.createEmptyBorder (10, 10, 5, 10));
		p2.setLayout (new BorderLayout (10, 10));
		p2.add (p1, BorderLayout.NORTH);

		p2.add (fPlotCatalogPanel, BorderLayout.CENTER);
	    p2.add (buttonsPanel, BorderLayout.SOUTH);

		// Set up the main panel.
		getContentPane ().add (p2);

		// pack lays out the components, then the fixed default size overrides the packed size.
		pack ();

		setSize(DEFAULT_SIZE);
		setMinimumSize(MINIMUM_SIZE);
	}

	/**
	 * Updates cached variables in the plot catalog based on what's selected.
	 * @param v String array containing the names of variables to be plotted
	 */
	public void setPlottedVars(String[] v)
	{
		// The array is kept as given, not copied; a null array clears both the cached string and
		// the field.
		fPlottedVars = v;
		if (v==null) {
			fPlottedVarsString = "";
			fPlottedVarsTF.setText("");
		} else {
			StringBuffer sb = new StringBuffer ();
			for(int i=0;i<v.length;i++) {
				sb.append(v[i]);
				// Names are joined as "a, b, c", with no separator after the last.
				if (i<v.length-1) { sb.append(", "); }
			}
			fPlottedVarsString = new String (sb);
			fPlottedVarsTF.setText(fPlottedVarsString);
		}
	}

	/**
	 * Caches the text field contents as the plot string.  Has no regard for what is selected in the list.
	 */
	protected void finishTextEditing()
	{
		// Later plots use this text even if it no longer matches fPlottedVars.
		fPlottedVarsString = fPlottedVarsTF.getText();
	}

	/**
	 * Executes a plot command based on the currently selected plot type and arguments.
	 * @param isPlotNew if true, emit "new" flag to plot command
	 */
	protected void doPlotCommand(boolean isPlotNew)
	{
		// The command is built from the field text, not from fPlottedVars.
		String cmd = PlotCommandStringFactory.createPlotCommand(
							fPlotCatalogPanel.getPlotType(), fPlottedVarsString, isPlotNew);
		MLExecuteServices.executeCommand(cmd);
	}

	/**
	 * Completion observer for evaluated commands.
	 *
	 * This will catch any errors we might get.
	 */
	CompletionObserver plotCmdObserver = new CompletionObserver()
	{
		public void completed(int exitStatus, Object queryResult)
		{
			// Non-string or null results carry nothing to report.
			if (queryResult==null || queryResult instanceof String == false ) return;
			
			// a non-empty result that does not contain "Warning" is shown as an error
			if ( ((String)queryResult).equals("") == false && ((String)queryResult).indexOf("Warning") == -1) {
				JOptionPane.showMessageDialog(PlotCatalog.this,(String)queryResult,PlotWidgetsResources.getBundle().getString("PlotCatalog.error"),JOptionPane.ERROR_MESSAGE);				
			} 
		}
	};	
	
	/**
	 * @return a label with font style set to bold.
	 */
	private MJLabel createBoldLabel (String str)
	{
		MJLabel label = new MJLabel (str);
		Font f = label.getFont ();
		// Keeps the label's font family and size and changes only the style.
		label.setFont (new Font (f.getName (), Font.BOLD, f.getSize ()));

		return label;
	}

}
