package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.jmi.MatlabLanguage;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.DocumentListing;
import com.mathworks.mlwidgets.explorer.model.InvalidLocationException;
import com.mathworks.mlwidgets.util.UIFileUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.services.Prefs;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.ValidityWithHelp;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import javax.swing.JOptionPane;

/**
 * Handle a Document operation.
 */
public final class DocumentActionManager
{
   private DocumentActionManager()
   {
   }

   /**
    * Initiate a delete operation of a Document. The operation is executed in its own thread.
    * When the file system has deleted the given file then the client receiver will be notified
    * via receive() and finished() will be called.
    *
    * @param parent the parent component for UI.
    * @param argReceiver an instance of AsyncReceiver<Document> that receives the deleted documents
    * @param argDocuments a set of files and directories to delete
    */
   public static void delete(final Component parent,
                             final boolean argPermanent,
                             final AsyncReceiver<Document> argReceiver,
                             final Document... argDocuments)
   {
      // All work runs on a new thread so the caller is never blocked by file system operations or
      // dialogs.
      new Thread()
      {
         public void run()
         {
            final File[] files = new File[argDocuments.length];

            for (int offset = 0; offset < files.length; ++offset)
            {
               files[offset] = argDocuments[offset].getFile();
            }

            final Set<File> affectedNames = new TreeSet<File>();

            // A null transaction means the deletion would affect paths named in affectedNames, and
            // nothing is deleted; argReceiver only has finished() called in that case.
            final AsyncReceiver<File> deleteTransaction =
               PathUtils.prepareToSafelyDelete(Arrays.asList(files), affectedNames);

            if (deleteTransaction == null)
            {
               showPathError(parent, true, affectedNames);
               argReceiver.finished();
            }
            else
            {
               final AsyncReceiver<File> receiver = new AsyncReceiver<File>()
               {
                  public boolean receive(final File f)
                  {
                     // The transaction is told about each file before the client, so its
                     // bookkeeping runs ahead of any client reaction.
                     deleteTransaction.receive(f);
                     return argReceiver.receive(DocumentManager.retrieveDocument(f));
                  }


                  public void finished()
                  {
                     deleteTransaction.finished();
                     argReceiver.finished();
                  }
               };

               // Only use the system Trash for the Mac or Windows currently.
               if (files.length > 0 && !argPermanent && (PlatformInfo.isMacintosh() ||
                                                         PlatformInfo.isWindows()))
               {
                  new FileTransfer(parent, FileTransferType.RECYCLE_OR_TRASH,
                                   null, Arrays.asList(files)).run(receiver);
               }
               else
               {
                  // handle permanent or no-trash (Linux)
                  FileTransferType deleteType = FileTransferType.DELETE;

                  // On Linux and other non-Mac Unix a non-permanent delete is a plain delete
                  // unless the preference asks for recycling.
                  if (PlatformInfo.isUnix() && !PlatformInfo.isMacintosh() && !argPermanent &&
                      Prefs.getBooleanPref("GeneralDeleteFunctionRecycles", false))
                  {
                     deleteType = FileTransferType.RECYCLE_OR_TRASH;
                  }

                  new FileTransfer(parent, deleteType, null, Arrays.asList(files)).run(receiver);
               }
            }
         }
      }.start();
   }

   /**
    * Initiate a copy operation of a set of files/directories. The operation is executed in its own thread.
    * The UI will provide feedback to the user until its done.
    * This will not update the Explorer UI so the client receiver will need to perform this update.
    *
    * @param parent the parent component for UI
    * @param argDestination the location where the files should be copied
    * @param argDocuments the set of files and directories selected
    * @param argCompletionReceiver the client receiver that will be notified when the copy operation
    *                              is completed
    */
   public static void copy(final Component parent,
                           final DocumentLocation argDestination,
                           final List<Document> argDocuments,
                           final AsyncReceiver<Document> argCompletionReceiver)
   {
      // A null list is ignored without calling the completion receiver.
      if (argDocuments != null)
      {
         new Thread()
         {
            public void run()
            {
               final List<File> files = new LinkedList<File>();

               for (Document document : argDocuments)
               {
                  files.add(document.getFile());
               }

               new FileTransfer(parent,
                                FileTransferType.COPY,
                                ((DirectoryLocation)argDestination).getFile(),
                                files)
                  .run(new AsyncReceiver<File>()
                  {
                     public boolean receive(final File f)
                     {
                        return argCompletionReceiver.receive(DocumentManager.retrieveDocument(f));
                     }


                     public void finished()
                     {
                        argCompletionReceiver.finished();
                     }
                  });
            }
         }.start();
      }
   }

   /**
    * Initiate a move operation. The operation is executed in its own thread.
    * The UI will provide feedback to the user until its done.
    * This will not update the Explorer UI so the client receiver will need to perform this update.
    *
    * @param parent the parent component for UI
    * @param argDestination the location where the files should be moved
    * @param argSource the source location where the files currently reside
    * @param argDocuments the set of files and directories selected
    * @param argCompletionReceiver the client receiver that will be notified when the move operation
    *                              is completed
    */
   public static void move(final Component parent,
                           final DocumentLocation argDestination,
                           final DocumentLocation argSource,
                           final List<Document> argDocuments,
                           final AsyncReceiver<Document> argCompletionReceiver)
   {
      new Thread()
      {
         public void run()
         {
            final List<File> documents = new LinkedList<File>();

            for (Document document : argDocuments)
            {
               documents.add(document.getFile());
            }

            final Set<File> affectedNames = new TreeSet<File>();
            final File destination = ((DirectoryLocation) argDestination).getFile();
            final AsyncReceiver<File> moveTransaction =
               PathUtils.prepareToSafelyMove(documents, destination, affectedNames);

            if (moveTransaction == null)
            {
               showPathError(parent, false, affectedNames);
               // As with delete, a refused move still calls finished() so the client is not left
               // waiting.
               argCompletionReceiver.finished();
            }
            else
            {
               new FileTransfer(parent, FileTransferType.MOVE, destination, documents)
                  .run(
                     new AsyncReceiver<File>()
                     {
                        public boolean receive(final File f)
                        {
                           moveTransaction.receive(f);
                           return argCompletionReceiver.receive(
                              DocumentManager.retrieveDocument(f));
                        }


                        public void finished()
                        {
                           moveTransaction.finished();
                           argCompletionReceiver.finished();
                        }
                     });
            }
         }
      }.start();
   }

   /**
    * Check whether the file or directory can written by the user.
    * @param file
    * @return true if the file can be changed (where possible)
    */
   public static boolean checkWritePermission(final File file)
   {
      // Windows and the no-check preference skip the native check and report the file as writable.
      return PlatformInfo.isWindows() ||
             ExplorerPrefs.NO_PERMISSION_CHECK.getBoolean() ||
             NativeJava.canWrite(file);
   }

   /**
    * Windows drops trailing dots from file names, so they are removed here to compare and create
    * names the same way; for example "a.m.." becomes "a.m".
    */
   private static String stripDotsIfNecessary(String argName)
   {
      if (PlatformInfo.isWindows())
      {
         while (argName.endsWith("."))
         {
            argName = argName.substring(0, argName.length()-1);
         }
      }

      return argName;
   }

   /**
    * Validates the file path for the specified Document
    *
    * @param argDocument  the existing document to rename
    * @param aNewName     the prospective new name
    * @return a warning, an error, or a valid result
    */
   public static ValidityWithHelp validateRename(final Document argDocument,
                                                 final String aNewName)
   {
      ValidityWithHelp results;

      final String newName = aNewName.trim();

      // Names can't be empty.
      if (newName.trim().length() == 0)
      {
         results = new ValidityWithHelp(Validity.INVALID,
                                        ExplorerResources.getString("rename.tip.notempty"));
      }
      else
      {
         // Same trimming as rename(), so validation judges the name that will actually be used.
         final String trimmedName = stripDotsIfNecessary(newName);
         // Only check the name if it is different.
         if (argDocument.getName().equals(trimmedName) ||
             (PlatformInfo.isWindows() && argDocument.getName().equalsIgnoreCase(trimmedName)))
         {
            results = new ValidityWithHelp(Validity.VALID);
         }
         else
         {
            final String message = UIFileUtils.validateNameChars(trimmedName);

            if (message != null)
            {
               results = new ValidityWithHelp(Validity.INVALID, message);
            }
            else
            {
               try
               {
                  // A name ending in ".m" whose stem, such as "1abc" for "1abc.m", is not a valid
                  // MATLAB variable name is only a warning.
                  if (trimmedName.endsWith(".m") && !MatlabLanguage.isValidVariableName(
                     trimmedName.substring(0, trimmedName.length() - 2)))
                  {
                     results = new ValidityWithHelp(Validity.WARNING,
                                                    ExplorerResources.getString("rename.tip.invalidFilename"));
                  }
                  else
                  {
                     results = null; // valid
                  }
               }
               catch (final UnsatisfiedLinkError e)
               {
                  results = null; // valid
               }

               if (results == null)
               {
                  if (!checkWritePermission(argDocument.getFile()))
                  {
                     results = new ValidityWithHelp(Validity.INVALID,
                                                    ExplorerResources.getString("rename.tip.permission"));
                  }
                  else
                  {
                     final File file =
                        new File(argDocument.getFile().getParentFile(), trimmedName);

                     if (file.exists())
                     {
                        results = new ValidityWithHelp(Validity.INVALID,
                           file.isDirectory() ? ExplorerResources.getString("rename.tip.exists.folder") :
                                                ExplorerResources.getString("rename.tip.exists.file"));
                     }
                     else
                     {
                        // there is an issue with the case on non-Windows platforms for .mdl files
                        if (!PlatformInfo.isWindows() && trimmedName.endsWith(".mdl"))
                        {
                           File result = null;
                           final File[] list =
                              argDocument.getFile().getParentFile().listFiles();

                           // listFiles() returns null when the directory cannot be read; then no
                           // clash is reported.
                           if (list != null)
                           {
                              for (final File scan : list)
                              {
                                 if (scan.getName().equalsIgnoreCase(trimmedName))
                                 {
                                    result = scan;
                                    break;
                                 }
                              }
                           }

                           if (result != null)
                           {
                              results = new ValidityWithHelp(Validity.WARNING,
                                 ExplorerResources.getString("rename.tip.mdl.case"));
                           }
                           else
                           {
                              results = new ValidityWithHelp(Validity.VALID);
                           }
                        }
                        else
                        {
                           results = new ValidityWithHelp(Validity.VALID);
                        }
                     }
                  }
               }
            }
         }
      }

      return results;
   }

   /**
    * Rename the specified file or directory (Document) to the specified name.
    *
    * @param argComponent the parent component for dialogs (if needed)
    * @param argDocument  the existing document to rename
    * @param newName  the new name
    * @return a new document instance based on the new name, or the same Document if nothing changed
    * @throws java.io.IOException if something went wrong
    */
   public static Document rename(final Component argComponent,
                                 final Document argDocument,
                                 final String newName)
      throws IOException
   {
      final Document result;

      final String trimmedName = stripDotsIfNecessary(newName.trim());

      if (argDocument.getName().equals(trimmedName))
      {
         // No change
         result = argDocument;
      }
      else if (trimmedName.equals(argDocument.getFile().getName()))
      {
         result = argDocument;
      }
      else
      {
         final File originalFile = argDocument.getFile();
         final File newFile = new File(argDocument.getFile().getParentFile(), trimmedName);
         final Set<File> affectedNames = new TreeSet<File>();

         final AsyncReceiver<File> renameTransaction = PathUtils.prepareToSafelyMove(
            Arrays.asList(originalFile), newFile, affectedNames);

         if (renameTransaction == null)
         {
            result = argDocument;
            showPathError(argComponent, false, affectedNames);
         }
         else
         {
            // The rename is attempted only after the transaction allowed it; the transaction is
            // then completed and the file system notifier told of the move.
            if (argDocument.getFile().renameTo(newFile))
            {
               renameTransaction.receive(newFile);
               renameTransaction.finished();

               // Uses the old file object for the source; renameTo does not change that object's
               // path.
               FileSystemUtils.getFileSystemNotifier().moved(argDocument.getFile(), newFile);

               result = new DocumentImpl(newFile);
            }
            else
            {
               throw new IOException("Could not rename " + argDocument.getFile() +
                                     " to " + trimmedName);
            }
         }
      }

      return result;
   }

   private static void showPathError(final Component argParent,
                                     final boolean argDelete,
                                     final Set<File> argAffectedNames)
   {
      final String title = ExplorerResources
         .getString(argDelete ? "delete.error.title" : "move.error.title");
      final StringWriter text = new StringWriter();
      final PrintWriter out = new PrintWriter(text);
      final Iterator<File> iterator = argAffectedNames.iterator();

      // Lists at most five affected paths; with eight, five are listed and the additional line
      // reports 3.
      for (int count = 0; count < Math.min(5, argAffectedNames.size()); ++count)
      {
         out.println(iterator.next());
      }

      if (argAffectedNames.size() > 5)
      {
         out.println(MessageFormat.format(
            ExplorerResources.getString("error.path.additional"), argAffectedNames.size() -5));
      }

      out.close();

      MJOptionPane.showMessageDialog(argParent,
         MessageFormat.format(ExplorerResources.getString("error.path"), text),
         title, JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Files contribute their parent directory, so a file and its folder add the same entry.
    */
   public static void addToPath(final boolean ifCwd,
                                final boolean recursive,
                                final ParameterRunnable<List<DocumentLocation>> output,
                                final Document... documents)
   {
      final List<DocumentLocation> locations = new Vector<DocumentLocation>(documents.length);

      for (final Document dir : documents)
      {
         if (dir.isDirectory())
         {
            locations.add(FileNamespace.getInstance().getLocation(dir.getFile()));
         }
         else
         {
            locations.add(FileNamespace.getInstance().getLocation(dir.getFile().getParentFile()));
         }
      }

      addToPath(ifCwd, recursive, output,
                locations.toArray(new DocumentLocation[locations.size()]));
   }

   public static void addToPath(final boolean argIfCWD,
                                final boolean argRecurse,
                                final ParameterRunnable<List<DocumentLocation>> output,
                                final DocumentLocation... argLocations)
   {
      // The path change runs on its own thread; output, if not null, is called with the resulting
      // directories mapped back to locations.
      new Thread()
      {
         public void run()
         {
            PathUtils.addToPath(
               toFileSet(argRecurse, argLocations),
               argIfCWD,
               output == null? null : new ParameterRunnable<List<File>>()
               {
                  public void run(final List<File> arg)
                  {
                     final List<DocumentLocation> locations = new Vector<DocumentLocation>(arg.size());

                     for (final File file : arg)
                     {
                        locations.add(FileNamespace.getInstance().getLocation(file));
                     }

                     output.run(locations);
                  }
               });
         }
      }.start();
   }

   public static void removeFromPath(final boolean ifCwd,
                                     final ParameterRunnable<List<DocumentLocation>> output,
                                     final Document... documents)
   {
      final List<DocumentLocation> locations = new Vector<DocumentLocation>(documents.length);

      for (final Document dir : documents)
      {
         if (dir.isDirectory())
         {
            locations.add(FileNamespace.getInstance().getLocation(dir.getFile()));
         }
         else
         {
            locations.add(FileNamespace.getInstance().getLocation(dir.getFile().getParentFile()));
         }
      }

      removeFromPath(ifCwd, output, locations.toArray(new DocumentLocation[locations.size()]));
   }

   public static void removeFromPath(final boolean argIfCWD,
                                     final ParameterRunnable<List<DocumentLocation>> output,
                                     final DocumentLocation... argLocations)
   {
      // Unlike addToPath this runs on the calling thread and never recurses into subfolders.
      PathUtils.removeFromPath(
         argIfCWD,
         toFileSet(false, argLocations),
         output == null? null : new ParameterRunnable<List<File>>()
         {
            public void run(final List<File> arg)
            {
               final List<DocumentLocation> locations = new Vector<DocumentLocation>(arg.size());

               for (final File file : arg)
               {
                  locations.add(FileNamespace.getInstance().getLocation(file));
               }

               output.run(locations);
            }
         });
   }

   /**
    * Walks the whole tree below location depth first, adding every child directory; an unreadable
    * location is skipped.
    */
   private static void addChildrenRecursively(final DirectoryLocation location,
                                              final Collection<File> files)
   {
      try
      {
         final DocumentListing listing =
            FileNamespace.getInstance().openListing(location, false);

         for (final DocumentLocation child : listing.getChildrenSynchronously())
         {
            files.add(((DirectoryLocation)child).getFile());
            addChildrenRecursively((DirectoryLocation)child, files);
         }

         // Not reached when an exception is thrown, so a listing that fails partway stays open.
         listing.close();
      }
      catch (InvalidLocationException e)
      {
         // Silently ignore.
      }
   }

   /**
    * Every location must be a DirectoryLocation, otherwise IllegalArgumentException; the TreeSet
    * drops duplicates and sorts the paths.
    */
   private static Set<File> toFileSet(final boolean argResucrse,
                                      final DocumentLocation... argLocations)
   {
      final Set<File> files = new TreeSet<File>();

      for (final DocumentLocation location : argLocations)
      {
         if (!(location instanceof DirectoryLocation))
         {
            throw new IllegalArgumentException();
         }

         files.add(((DirectoryLocation)location).getFile());

         if (argResucrse)
         {
            addChildrenRecursively((DirectoryLocation)location, files);
         }
      }

      return files;
   }
}
