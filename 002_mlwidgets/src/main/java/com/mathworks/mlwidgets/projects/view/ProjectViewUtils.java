package com.mathworks.mlwidgets.projects.view;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mlwidgets.projects.ProjectStateContext;
import com.mathworks.mlwidgets.projects.ProjectUtils;
import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.mlwidgets.projects.model.ProjectReadWriteException;
import com.mathworks.mlwidgets.projects.view.wizard.NewProjectWizard;
import com.mathworks.mlwidgets.projects.view.wizard.WizardData;
import com.mathworks.mlwidgets.util.productinfo.ProjectStateItem;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Semaphore;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProjectViewUtils
{
    private static ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.mlwidgets.projects.view.resources.RES_Project");//$NON-NLS-1$
	 /**
	  * This is a single permit, so at most one project creation runs at a time. Every exit path of
	  * createNewProject must release it exactly once.
	  */
	 private final static Semaphore sCreateLock = new Semaphore(1);
	 
    private ProjectViewUtils(){}
    	
	/**
	 * Creates a new project, first closing the current one after confirmation.
	 */
	public static void createNewProject()
	{
		// A second request while creation is in progress is silently ignored, not queued.
		if(!sCreateLock.tryAcquire()) return;
		// Close current project, then do whatever to create a new one
		closeCurrentProjectWithConfirm(new CompletionObserver(){
			public void completed(int argStatus, Object argResult)
			{	
				// Status 0 means the current project was closed
				if(argStatus != 0)
				{
					sCreateLock.release();
					return;
				}
				// Every later exit path pairs cancelCreating with releasing the lock.
				ProjectController.enterCreatingState();
				// Build the wizard off the EDT
				new Thread(){
					public void run()
					{
						final NewProjectWizard wiz = new NewProjectWizard();
						// Data entry needs to be put onto the EDT
						SwingUtilities.invokeLater(new Runnable(){
			
							public void run()
							{
								// Open up the new wizard
								WizardData data = wiz.showWizard(null, false, 2);
								wiz.cleanup();
								
								// Wizard was canceled
								if(data == null)
								{
									sCreateLock.release();
									ProjectController.cancelCreating();
									return;
								}
			
								// Create and open the project on a separate thread
								final String projectName = data.getName();
								final File projectLocation = new File(data.getLocation());
								final boolean existing = data.isExistingState();
								if(!projectLocation.exists())
								{
									MJOptionPane.showMessageDialog(null, 
										sRes.getString("error.parentDoesNotExist"),//$NON-NLS-1$
										sRes.getString("project.title"), //$NON-NLS-1$
										JOptionPane.ERROR_MESSAGE);
									// The lock is released before the wizard is reopened through
									// the recursive call. Otherwise tryAcquire would fail and the
									// retry would be silently dropped.
									ProjectViewUtils.sCreateLock.release();
									ProjectController.cancelCreating();
									createNewProject();
									return;
								}
								new Thread(){
									@Override
									public void run()
									{
										try
										{
											 Project project = null;
											 try
											 {
												//Purge current state folder so we can write a fresh set
												if(!existing)
													ProjectController.purgeCurrentState();
												Map<ProjectStateItem,ProjectStateContext> contexts = data.getStateContexts();
												Map plugins = ProjectUtils.createPluginContexts(ProjectController.getAllLicensePluginItems(), false);
												project = new Project(projectName, projectLocation, existing, contexts, plugins);
												ProjectController.setCurrentProject(project);
											}
											catch (ProjectReadWriteException e)
											{
												showReadWriteError(e);
											}
											
											// Returning here still reaches the finally block, so
											// the lock is released when construction failed.
											if(project == null)
												return;
											
											//Add any known files to the project before opening
											try
											{
												String[] filesToAdd = data.getFiles();
												File[] fileObjs = new File[filesToAdd.length];
												for(int i = 0; i < fileObjs.length; i++)
												{
													fileObjs[i] = new File(filesToAdd[i]);
												}
												// Failures while adding files are swallowed on
												// purpose. The project still opens without them.
												ProjectController.getCurrentProject().add(fileObjs);
											}
											catch (Exception e) {} //problem adding the files to the project, just continue and open anyway
											//Open the project off the EDT
											project.open();
										}
										finally
										{
											sCreateLock.release();
											ProjectController.cancelCreating();
										}
									}
								}.start();
							}
						});	
					}
				}.start();
			}
		});
	}
	

	 /**
	  * Show an error message that a read/write error occurred. The dialog is
	  * always shown on the EDT.
	  */
   public static void showReadWriteError(final ProjectReadWriteException argException)
   {
		// Dialogs must run on the EDT. Off the EDT, this re-posts itself and returns immediately.
		if(SwingUtilities.isEventDispatchThread())
		{
			String msg = sRes.getString("error.writeUnknown");//$NON-NLS-1$
		   String title = sRes.getString("project.title");//$NON-NLS-1$
		   switch(argException.getState())
		   {
		   	case READ_FILE_NOT_FOUND:
		   		msg = sRes.getString("error.readNotExist");//$NON-NLS-1$
		   		break;
		   	case READ_SAX_PARSE:
		   	case READ_UNKNOWN:
		   		msg = sRes.getString("error.readCorrupt");//$NON-NLS-1$
		   		break;
		   	case WRITE_UNKNOWN:
		   		msg = sRes.getString("error.writeUnknown");//$NON-NLS-1$
		   		break;
		   }
		   MJOptionPane.showConfirmDialog(null, msg, title, JOptionPane.OK_OPTION, JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable(){
				public void run()
				{
					showReadWriteError(argException);
				}
			});
		}
   }
   
   /**
    * Closes the current project, asking for confirmation if necessary.
    */
	public static void closeCurrentProjectWithConfirm(final CompletionObserver argObserver)
	{
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				// When no project is open there is nothing to confirm, so the close proceeds. When
				// the user declines, the observer gets status 1 and the project is not closed.
				if(ProjectController.getCurrentProject() == null || confirmClose())
					ProjectController.closeCurrentProject(argObserver);
				else
					argObserver.completed(1, null);
			}
		});
		
	}
	/**
	 * Show a confirmation dialog asking the user if they wish to close the
	 * current project.
	 */
	public static boolean confirmClose()
	{
		return MJOptionPane.showConfirmDialog(null, 
			MessageFormat.format(sRes.getString("confirm.projectclose"), ProjectController.getCurrentProject().getName()), //$NON-NLS-1$
			sRes.getString("project.title"),  //$NON-NLS-1$
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
	}
	
	  /**
     * Opens a project. If a project is already open the user may be asked to
     * confirm closing it; otherwise the user is asked whether the current state
     * should be saved first.
     * 
     * @param argDialogParent The parent component for any modally displayed dialog.
     * 
     * @param argConfirmClose Should the user be asked whether they actually want to close
     * the current project.
     */
    public static void openProjectWithConfirm(Component argDialogParent, boolean argConfirmClose)
    {
    	openProjectWithConfirm(argDialogParent, argConfirmClose, null);
    }
	
	/**
     * Opens a project. If a project is already open the user may be asked to
     * confirm closing it; otherwise the user is asked whether the current state
     * should be saved first.
     *
     * @param argDialogParent The parent component for any modally displayed
     * dialog.
     *
     * @param argConfirmClose Should the user be asked whether they actually want
     * to close the current project.
     * 
     * @param argFile The project to open. Will prompt with file chooser 
     * if argFile is null.
     */
    public static void openProjectWithConfirm(final Component argDialogParent, final boolean argConfirmClose, final File argFile)
    {
    	SwingUtilities.invokeLater(new Runnable(){    		
			public void run()
			{
				String confirmMessage, confirmTitle;
				
				if(ProjectController.getCurrentProject() != null)
				{
					// If the user declines to close the current project, nothing happens and no
					// dialog follows.
					if(!argConfirmClose || confirmClose())
					{
						openProjectWithoutConfirm(argFile);
						return;
					}
				}
				else
				{
					// This is reached only when no project is open. It offers to save the current
					// state as a project before opening another.
					confirmMessage = sRes.getString("openconfirm.shortPrompt");
					confirmTitle = sRes.getString("openconfirm.shortPromptTitle");
					
					final int choice = MJOptionPane.showConfirmDialog(null, 
			    		confirmMessage, confirmTitle, 
			    		JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

					// No -> open without saving the current state
					if(choice == JOptionPane.NO_OPTION)
						openProjectWithoutConfirm(argFile);
					// Yes -> ask how to handle the current state
					else if(choice == JOptionPane.YES_OPTION)
					{
						// The confirm dialog is built and shown on a worker thread. The resulting
						// work is then posted back to the EDT.
						new Thread(){
							public void run()
							{
								final OpenProjectConfirmDialog confirmDialog = new OpenProjectConfirmDialog(argDialogParent);
								final OpenProjectConfirmDialog.Option option = confirmDialog.showDialog();
								final Map<ProjectStateItem,ProjectStateContext> contexts = confirmDialog.getContexts();
								
								if(option != OpenProjectConfirmDialog.Option.CANCEL)
								{
									SwingUtilities.invokeLater(new Runnable(){
										public void run()
										{
											if(option == OpenProjectConfirmDialog.Option.SAVE)
											{
												File saveAs = confirmDialog.getSelectedFile();
												File parent = saveAs.getParentFile();
												//Check if the parent dir exists and create it if not
												if(!parent.exists() && !parent.mkdirs()){
													MJOptionPane.showMessageDialog(null, 
														sRes.getString("error.parentDoesNotExist"),//$NON-NLS-1$
														sRes.getString("project.title"), //$NON-NLS-1$
														JOptionPane.ERROR_MESSAGE);
												}else {
													saveCurrentStateAndOpenProject(confirmDialog.getSelectedFile(), contexts, argFile);
												}
											}
											// Otherwise open up without saving
											else
											{
												openProjectWithoutConfirm(argFile);
											}
										}
									});
								}
							}
						}.start();
					}
				}
			}});
    }

    /**
     * Directly opens the project open dialog without asking the user if
     * they really want to close any currently open projects and without asking
     * how the state should be loaded.
     */
    public static void openProjectWithoutConfirm()
    {
    	openProjectWithoutConfirm(null);
    }
    
    /**
    * Open the given project without asking the user if
    * they really want to close any currently open projects and without asking
    * how the state should be loaded.
    * 
    * @param argFile The project to open. Will use file chooser if null.
    */
    public static void openProjectWithoutConfirm(final File argFile)
    {
    	SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				if(argFile == null){
					final MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform(ProjectUtils.getDefaultProjectDirectory());
					chooser.setMultiSelectionEnabled(false);
					chooser.setFileMustExist(true);
					chooser.addChoosableFileFilter(new FileExtensionFilter(sRes.getString("chooser.open"), "mlprj", true));//$NON-NLS-1$
					
		       chooser.showOpenDialog(null, new ChangeListener()
						{
							public void stateChanged(ChangeEvent arg0)
							{
								if(chooser.getState() == JFileChooser.APPROVE_OPTION)
									ProjectController.open(chooser.getSelectedFile());
							}
						});
				}else
				{
					ProjectController.open(argFile);
				}
			}});

    }
    
    /**
     * Saves the project defined by the given state contexts to the given file,
     * then opens the given project.
     */
    public static void saveCurrentStateAndOpenProject(
    	final File argCurrentStateProject, 
    	final Map<ProjectStateItem,ProjectStateContext> argContexts,
    	final File argProjectToOpen)
    {
		 new Thread(){
    		public void run()
    		{
    			try
    			{
    				String projectName = argCurrentStateProject.getName();
	    			// This strips the ".mlprj" extension to get the project name. For example,
	    			// "work.mlprj" becomes "work".
	    			if(projectName.endsWith(".mlprj"))
	    				projectName = projectName.substring(0, projectName.length() - ".mlprj".length());
	    			final Project project = new Project(projectName, argCurrentStateProject.getParentFile(), true, argContexts, ProjectUtils.createPluginContexts(ProjectController.getActiveLicensePluginItems(), false));
	    			// Closing the new Project writes the current state. The observer ignores the
	    			// status, so the requested project is opened even if the close reported a
	    			// failure.
	    			project.close(new CompletionObserver(){
	    				public void completed(int argStatus, Object argOutput)
	    				{
	    					// Add to the MRU list on the EDT
	    					SwingUtilities.invokeLater(new Runnable(){
	    						public void run()
	    						{
										ProjectController.addToMRU(project);
	    						}
	    					});
	    					openProjectWithoutConfirm(argProjectToOpen);
	    				}
	    			});
	    		}
	    		catch(Exception e)
	    		{
	    			MJOptionPane.showMessageDialog(null, 
	    				sRes.getString("error.savingCurrentState"), //$NON-NLS-1$ 
	    				sRes.getString("error.savingCurrentStateTitle"),  //$NON-NLS-1$
	    				JOptionPane.ERROR_MESSAGE);
	    		}
    		}
    	}.start();
    	
    }
}
