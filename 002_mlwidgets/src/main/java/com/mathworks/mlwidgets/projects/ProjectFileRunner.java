/*
 * Decides whether a file can run in a given context, and runs it.
 */
package com.mathworks.mlwidgets.projects;

import java.io.File;

public interface ProjectFileRunner {

    boolean canRun(File file, ProjectRunContext context);

    void run(File file, ProjectRunContext context);

}
