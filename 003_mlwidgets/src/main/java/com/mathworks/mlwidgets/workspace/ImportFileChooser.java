/*
 * Keeps one shared file chooser, built once when the class initializes, for choosing a data file
 * to import. The static initializer creates one ImportFileFilter per family of extensions plus a
 * combined filter over all of them, and adds them to the chooser with the combined one first.
 * showImportFileDialog opens that chooser over the given component's frame. getSelectedFile and
 * getState then read its outcome, so they are meaningful only after a show call. ImportFileFilter
 * serves the Swing view by accepting names with a listed suffix, and serves FilePatternFilter by
 * exposing the same suffixes as glob patterns.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;

import java.awt.Component;
import java.io.File;

import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * Wrapper class around a Swing JFileChooser for purpose of showing only the
 * Import dialog.
 */
public class ImportFileChooser
{
	/**
	 * Assigned only by the static initializer. Every show call and every getter works on this one
	 * instance.
	 */
	static private MJFileChooserPerPlatform sMJFCPP = null;
	
	/**
	 * The combined filter passes false for show, so its description stays plain. Its extension
	 * list must be kept in step with the per-type filters below by hand, because nothing derives
	 * it from them.
	 */
	static
	{
		//----------------------------------------------------------------
		// Create file filters for "Import Files ..."
		//----------------------------------------------------------------
		ImportFileFilter allFilesFilter = new ImportFileFilter("Recognized Data Files", new String[] {
				".gif",
				".cur",
				".hdf",
				".ico",
				".jpg",".jpeg",
				".mat",
				".avi",
				".png",
				".au",".snd",".wav",
				".csv",".xls",".xlsx",".wk1",
				".tif",".tiff",
				".txt",".dat",".dlm",".tab",
                ".bmp",
				".pcx"
		}, false);
		ImportFileFilter gifFilter = new ImportFileFilter("CompuServe Graphics Interchange", new String[] { ".gif" } );
		ImportFileFilter curFilter = new ImportFileFilter("Cursor Format", new String[] { ".cur" } );
		ImportFileFilter hdfFilter = new ImportFileFilter("HDF or HDF-EOS", new String[] { ".hdf" } );
		ImportFileFilter icoFilter = new ImportFileFilter("Icon Format", new String[] { ".ico" } );
		ImportFileFilter jpgFilter = new ImportFileFilter("JPEG Compilant", new String[] {".jpg",".jpeg"} );
		ImportFileFilter matFilter = new ImportFileFilter("MATLAB Data File", new String[] {".mat"} );
		ImportFileFilter aviFilter = new ImportFileFilter("Movie", new String[] {".avi"} );
		ImportFileFilter pngFilter = new ImportFileFilter("Portable Network Graphics", new String[] {".png"} );
        ImportFileFilter sndFilter = new ImportFileFilter("Sound", new String[] {".au",".snd",".wav"} );
		ImportFileFilter sprFilter = new ImportFileFilter("Spreadsheet", new String[] {".csv",".xls",".xlsx",".wk1"} );
		ImportFileFilter tifFilter = new ImportFileFilter("Tagged Image File Format", new String[] {".tif",".tiff"} );
		ImportFileFilter txtFilter = new ImportFileFilter("Text", new String[]
	    	{ ".txt",".dat",".dlm",".tab" } );
        ImportFileFilter bmpFilter = new ImportFileFilter("Windows or OS/2 Bitmap", new String[] { ".bmp" } );
		ImportFileFilter pcxFilter = new ImportFileFilter("Zsoft Paintbrush", new String[] { ".pcx" } );
		
		// The starting folder is read from MatlabPath.getCWD once, at class initialization.
		MJFileChooserPerPlatform mjfcpp = new MJFileChooserPerPlatform(MatlabPath.getCWD());
		mjfcpp.setDialogTitle(WorkspaceResources.getResource("dialog.import.title"));
		// Added first, so it heads the list of choosable filters.
		mjfcpp.addChoosableFileFilter(allFilesFilter);
		mjfcpp.addChoosableFileFilter(gifFilter);
		mjfcpp.addChoosableFileFilter(curFilter);
		mjfcpp.addChoosableFileFilter(hdfFilter);
		mjfcpp.addChoosableFileFilter(icoFilter);
		mjfcpp.addChoosableFileFilter(jpgFilter);
		mjfcpp.addChoosableFileFilter(matFilter);
		mjfcpp.addChoosableFileFilter(aviFilter);
		mjfcpp.addChoosableFileFilter(pngFilter);
        mjfcpp.addChoosableFileFilter(sndFilter);
		mjfcpp.addChoosableFileFilter(sprFilter);
		mjfcpp.addChoosableFileFilter(tifFilter);
		mjfcpp.addChoosableFileFilter(txtFilter);
        mjfcpp.addChoosableFileFilter(bmpFilter);
		mjfcpp.addChoosableFileFilter(pcxFilter);
		sMJFCPP = mjfcpp;
	}
    private ImportFileChooser() 
    {
    	//Never instantiated, just provide static methods
    }

    /**
     * @deprecated Use the version with only one parameter
     */
    @Deprecated
    public static void showImportFileDialog(Component topLevelAnchor, ChangeListener cl)
    {
    	// Same as the one-argument form, but also hands the ChangeListener to the chooser's
    	// showOpenDialog.
    	sMJFCPP.showOpenDialog(MJFrame.getFrame(topLevelAnchor),cl);
    }
    
    /**
     * Shows the import dialog.
     * 
     * @param topLevelAnchor pass the Component that originated this call
     * 
     */
    public static void showImportFileDialog(Component topLevelAnchor)
    {
    	sMJFCPP.showOpenDialog(MJFrame.getFrame(topLevelAnchor));
    }

    /**
     * Both getters read from the shared chooser, so they report on the most recent dialog,
     * whichever caller opened it.
     */
    public static File getSelectedFile()
	{
    	return sMJFCPP.getSelectedFile();
	}
    public static int getState()
	{
    	return sMJFCPP.getState();
	}



// ================================================================
//    I N N E R   C L A S S   --   static
// ================================================================
	static private class ImportFileFilter extends FileFilter implements FilePatternFilter
	{
		private String fDescription = "";
		private String[] fExtensions = null;
		private boolean fShow = true;

		/**
		 * The two-argument form turns show on, so the extension list appears in the description.
		 */
		private ImportFileFilter(String description, String[] extensions)
		{
			this(description, extensions, true);
		}
		private ImportFileFilter(String description, String[] extensions, boolean show)
		{
			fDescription = description;
			fExtensions = extensions;
			fShow = show;
		}

		public boolean accept(File f)
		{
			// Directories are always accepted so the user can browse into them.
			if(f.isDirectory() == true)
			{
				return true;
			}

			boolean rv = false;
			String fn = f.getName();
			for(String ext : fExtensions)
			{
				// Matching is by suffix and is case-sensitive, so "scan.TIF" fails the ".tif"
				// test. A name passes if any one listed extension matches.
				rv |= fn.endsWith(ext);				
			}

			return rv;
		}
	
		public String getDescription()
		{
			// With show off, the bare description is returned, as for the combined filter.
			if(fShow == false)
				return fDescription;
			else
			{
				String listCurlyBrackets = null;
				// One extension gives "Cursor Format (*.cur)". Several are joined with a comma and
				// a space, for example "Text (*.txt, *.dat, *.dlm, *.tab)".
				if(fExtensions.length == 1)
					listCurlyBrackets = "*" + fExtensions[0];
				else
				{
					StringBuilder sb = new StringBuilder();
					for(int ii = 0; ii < fExtensions.length; ii++)
					{
						sb.append('*').append(fExtensions[ii]);
						if(ii < fExtensions.length - 1)
							sb.append(", ");
					}
					listCurlyBrackets = sb.toString();
				}
				return fDescription + " (" + listCurlyBrackets + ')'; 
			}
		}

		public String[] getPatterns() 
		{
			int numPatterns = fExtensions.length;
			String[] patterns = new String[numPatterns];
			for(int ii = 0; ii < numPatterns; ii++)
			{
				// Prefixes each extension with "*", so {".jpg", ".jpeg"} becomes {"*.jpg",
				// "*.jpeg"}. A new array is built on each call.
				patterns[ii] = "*" + fExtensions[ii];
			}
			return patterns;
		}
	};

}
