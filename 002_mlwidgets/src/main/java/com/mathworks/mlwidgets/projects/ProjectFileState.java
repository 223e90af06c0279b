package com.mathworks.mlwidgets.projects;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class implements the Files state for a project.  It saves and loads
 * the project's folders and main file, and keeps the MATLAB path in sync
 * with the project's folders.
 * @see ProjectStateInterface
 */
class ProjectFileState implements ProjectStateInterface {
  // Tags for saving file list
  private static final String FILES_ELEMENT_TAG = "files";
  /**
   * File and main-file tags are keys in the saved project, so renaming any of them stops older
   * saved projects from loading that entry.
   */
  private static final String FILE_TAG = "file";

  // Tags for saving main file
  private static final String MAIN_TAG = "MainFile";
  private static final String MAIN_ARGS_TAG = "MainArgs";

  /**
   * Initializes the ProjectFileState interface.  This method attaches to
   * the Project for future notifications when the set of Project files changes.
   * ProjectFileState manages the MATLAB path synchronization.
   *
   * @param context A ProjectStateContext providing information about the current
   * Project
   */
  public void initialize(final ProjectStateContext context) {
    // Without a project there is nothing to listen to, so the MATLAB path is never kept in sync
    // for this context.
    if (context.getProject() != null) {
      context.getProject().addProjectFileListener(new ProjectFileAdapter() {
        // A folder that is also on the default path stays on the path after removal, because other
        // code may rely on it being there.
        public void fileRemoved(File file) {
          // If a removed folder is not on the default MATLAB path, then
          // remove it from the path
          if (Matlab.isMatlabAvailable() && file.isDirectory() && !defaultPathContainsFile(file)) {
            MatlabPath.remove(file.getAbsolutePath(), null);
          }
        }

        // Only folders are added to the path, and only when absent, so adding the same folder
        // twice never leaves a duplicate path entry.
        public void fileAdded(File file) {
          // If this file has been added, and the MATLAB path does not contain it,
          // then we need to add it to the path
          if (Matlab.isMatlabAvailable() && file.isDirectory() && !pathContainsFile(file)) {
            MatlabPath.prepend(file.getAbsolutePath(), null);
          }
        }
      });
    }
  }

  /**
   * Imports the current state of the interface into the Project.  It finds all
   * open documents in the MATLAB Editor, and adds the documents' parent
   * directories to the Project.
   *
   * @param context A ProjectStateContext providing information about the current
   * Project
   */
  public void importCurrentState(ProjectStateContext context) throws IOException {
    // Each open document contributes its parent folder, so two files in one folder name the same
    // folder twice.
    String[] openFileNames = MLEditorServices.builtinGetOpenDocumentNames();
    for (String fileName : openFileNames) {
      // A failure on one name, such as a file with no parent folder, skips that name and the loop
      // goes on with the rest.
      try {
        File currentFile = new File(fileName);
        context.getProject().add(currentFile.getParentFile());

      } catch (Exception err) {
        // don't care if we fail to add this file.  This works on a best-effort basis
        continue;
      }
    }
  }

  /**
   * Instructs the ProjectFileState to load the state of the Files interface from the specified
   * DOM document node.
   *
   * @param context A ProjectStateContext providing information about the current project
   * @param reader A ProjectReader object that can be used to read saved DOM document nodes
   * and text values
   */
  public void load(ProjectStateContext context, ProjectReader reader) throws IOException {
    Node filesNode = reader.getSavedNode(FILES_ELEMENT_TAG);
    List<File> savedFiles = new LinkedList<File>();
    // The instanceof check already rejects null, so a missing or non-element files node leaves the
    // project's file list as it was.
    if (filesNode != null && filesNode instanceof Element) {
      String[] fileNames = ProjectSerializerUtils.getItemsFromDomNode((Element)filesNode, FILE_TAG);
      if (fileNames != null) {
        for (String fileName : fileNames) {
          savedFiles.add(new File(fileName));
        }
        // Entries whose element has no text come back as null names, and new File(null) throws, so
        // one empty file entry aborts the load.
        context.getProject().setFiles(savedFiles);
      }
    }

    String mainFile = reader.getSavedString(MAIN_TAG);
    if (mainFile != null) {
      // Missing arguments become an empty string, so setMainFile always gets a non-null argument
      // string.
      String mainArgs = reader.getSavedString(MAIN_ARGS_TAG);
      if (mainArgs == null) {
        mainArgs = "";
      }
      try {
        context.getProject().setMainFile(new File(mainFile), mainArgs);
      } catch (Project.FileNotInProjectException err) {
        // A main file outside the project is ignored
      }
    }
  }

  /**
   * Instructs the ProjectFileState to save the state of the Files interface to the
   * specified DOM document node.
   *
   * @param context A ProjectStateContext providing information about the current project
   * @param writer A ProjectWriter object that can be used to write document
   * nodes and text values to the project model
   */
  public void save(ProjectStateContext context, ProjectWriter writer) throws IOException {
    // Only folders are saved, and as absolute paths, so load rebuilds the project from exactly
    // these folders.
    File[] files = context.getProject().getFiles().getAllFolders();
    String[] fileNames = new String[files.length];
    for (int i = 0; i < fileNames.length; i++) {
      fileNames[i] = files[i].getAbsolutePath();
    }

    writer.addNodeWithItems(FILES_ELEMENT_TAG, FILE_TAG, fileNames);

    File mainFile = context.getProject().getMainFile();
    // Main arguments are written only together with a main file, which matches load reading them
    // only when a main file exists.
    if (mainFile != null) {
      // Save the Main file information.
      writer.saveString(MAIN_TAG, mainFile.getAbsolutePath());
      writer.saveString(MAIN_ARGS_TAG, context.getProject().getMainFileArgs());
    }
  }

  private boolean pathContainsFile(File path) {
    Set<File> pathAsSet = getPathAsTreeSet(MatlabPath.getPath());
    return pathAsSet.contains(path);
  }

  /**
   * TreeSet compares File objects by abstract path name, so a path spelled differently from the
   * project folder does not match.
   */
  private Set<File> getPathAsTreeSet(String[] path) {
    TreeSet<File> pathTree = new TreeSet<File>();
    for (String aPath : path) {
      pathTree.add(new File(aPath));
    }
    return pathTree;
  }

  private boolean defaultPathContainsFile(File path) {
    // The default path arrives as one string joined by the platform separator, so it is split
    // before comparing.
    Set<File> pathAsSet =
        getPathAsTreeSet(StringUtils.stringToArray(MatlabPath.getDefaultPath(), File.pathSeparator));
    return pathAsSet.contains(path);
  }
}
