/*
 * Ties one state item to its instance and project. The constructor creates the instance
 * reflectively from the item's class name and initializes it with this context, and setProject
 * initializes it again whenever the project changes. A detail panel can be registered and is kept
 * here; hasDetailPanel reports whether one was.
 */
package com.mathworks.mlwidgets.projects;

import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.mlwidgets.projects.view.ProjectStateDetailPanel;
import com.mathworks.mlwidgets.util.productinfo.ProjectStateItem;

/**
 * This class provides a default implementation of the ProjectStateContext class.
 * 
 */
final class DefaultProjectStateContext implements ProjectStateContext {
	private final ProjectStateItem fItem;
	private final ProjectStateInterface fInstance;
	private Project fProject;
	private ProjectStateDetailPanel fPanel;

	public DefaultProjectStateContext(Project project, ProjectStateItem item) {
		fItem = item;
		fProject = project;
		try {
			fInstance = (ProjectStateInterface)Class.forName(item.getClassName()).newInstance();
		} catch (Exception e) {
			// Any failure, including a class that is not a ProjectStateInterface, becomes an
			// IllegalArgumentException naming the class.
			throw new IllegalArgumentException("Invalid state class name: " + item.getClassName());
		}
		fInstance.initialize(this);
	}

	public ProjectStateInterface getStateInstance() {
		return fInstance;
	}

	void setProject(Project newProject) {
		if (fProject != newProject) {
			fProject = newProject;
			fInstance.initialize(this);
		}
	}

	public Project getProject() {
		return fProject;
	}

	public ProjectStateItem getStateItem() {
		return fItem;
	}

	public void registerDetailPanel(ProjectStateDetailPanel panel) {
		fPanel = panel;
	}

	public boolean hasDetailPanel() {
		return fPanel != null;
	}

	public ProjectStateDetailPanel getDetailPanel() {
		return fPanel;
	}
}
