/*
 * Stores the values a file runner reads and sets for one run: whether the file is the main file,
 * whether arguments are enabled, and the argument string.
 */
package com.mathworks.mlwidgets.projects;

public class DefaultProjectRunContext implements ProjectRunContext {

	private boolean fIsMainFile;
	/**
	 * Enabled until a runner turns it off.
	 */
	private boolean fArgumentsEnabled = true;
	private String fArguments;

	@Override
	public void setArgumentsEnabled(boolean enabled) {
		fArgumentsEnabled = enabled;
	}

	@Override
	public boolean argumentsEnabled() {
		return fArgumentsEnabled;
	}

	@Override
	public void setArguments(String args) {
		fArguments = args;
	}

	@Override
	public String getArguments() {
		return fArguments;
	}

	@Override
	public void setIsMainFile(boolean isMainFile) {
		fIsMainFile = isMainFile;
	}

	@Override
	public boolean isMainFile() {
		return fIsMainFile;
	}

}
