package com.mathworks.mlwidgets.projects;

import com.mathworks.mlwidgets.projects.model.Project;

/**
 * Class to extend when you only want to override some of the ProjectListener methods
 *
 */
public class ProjectAdapter implements ProjectListenerInterface {

	public ProjectAdapter() {
		super();
	}

	/**
	 * All methods do nothing; preCloseProject returns true so closing is not blocked unless
	 * overridden.
	 */
	public void projectCreated(Project project, boolean isBlankProject) {
	}

	public void projectLoaded(Project project) {
	}

	public boolean preCloseProject(Project project) {
		return true;
	}

	public void projectClosed(Project project) {
	}
}
