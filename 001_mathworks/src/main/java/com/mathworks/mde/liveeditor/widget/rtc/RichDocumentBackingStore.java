/*
 * Saves a live-editor rich document to an mlx file. A store is created with or without a backing
 * file. On save, writeToFile asks the save interceptor for permission, then writeSync gets the
 * document's content map, either from the cache or by running a fetch on a single daemon thread.
 * writeContents rebuilds an OPC package from the map's "parts" and "relationships" entries, checks
 * its MATLAB code, and writes it; convertToMap builds the same two-key map from a package.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcUtils;
import com.mathworks.services.opc.OpcPackage;
import com.mathworks.services.opc.OpcPart;
import com.mathworks.services.opc.OpcRelationship;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;
import com.mathworks.widgets.editor.LiveCodeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import javax.swing.text.BadLocationException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class RichDocumentBackingStore extends AbstractDocumentBackingStore {

  private static final String PARTS = "parts"; //$NON-NLS-1$
  private static final String RELATIONSHIPS = "relationships"; //$NON-NLS-1$
  private static final String MLX_EXTENSION = "mlx";

  public static RichDocumentBackingStore createWithNoBackingFile() {
    return new RichDocumentBackingStore(null);
  }

  public static RichDocumentBackingStore createWithExistentBackingFile(final File file) {
    return new RichDocumentBackingStore(file);
  }

  private RichDocumentBackingStore(final File file) {
    super();
    fSupportedFileExtension = MLX_EXTENSION;
    doSetFile(file);
  }

  /**
   * Produces the map shape that writeContents reads back, keyed by PARTS and RELATIONSHIPS.
   */
  public static Map<String, Object> convertToMap(final OpcPackage opcPackage) {
    final Map<String, Object> content = new HashMap<>();
    content.put(PARTS, OpcPackage.getPartsAsMap(opcPackage));
    content.put(RELATIONSHIPS, OpcPackage.getRelationshipsAsMap(opcPackage));
    return content;
  }

  @Override
  protected boolean writeToFile(RichDocument document, File file, boolean storeNew, AbstractFileBackingStore.DialogInfoUserInteractionModel uiModel) throws IOException {
  
    // When the interceptor declines, nothing is written and the save reports false.
    if (fSaveInterceptor.saveAboutToHappen(file, uiModel)) {
      return writeSync(document, file, uiModel);
    } else {
      return false;
    }
  }

  private boolean writeSync(RichDocument document, File file, AbstractFileBackingStore.DialogInfoUserInteractionModel uiModel)
      throws IOException {
    boolean result = true;

    // A new executor is made for each save and shut down in the finally block, so its thread ends
    // even when the fetch fails or the save returns early.
    final ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("saveSync.document");  //$NON-NLS-1$
    try {
      Map<String, Object> content = null;
      // Use the cached content unless saving on blur or no cached content is available
      String contentMatrixCharacteristics = "";
      if (fSaveonBlur.get() || (this.getContentCache() == null) || !this.getContentCache().hasCachedMlxContent()) {
        // get() blocks until the fetch finishes; a failure inside it arrives as ExecutionException
        // and is rethrown as IOException.
        content = (Map<String, Object>) executor.submit(createGetContentCallable(document, MLX_EXTENSION) ).get();
        contentMatrixCharacteristics = "fetchedContent";
      } else {
        content = this.getContentCache().getMlxContent();
        contentMatrixCharacteristics = "cachedContent";
      }
      
      // Returning false here means writeContents and notifySaveCompleted are skipped, so the file
      // on disk keeps its previous contents.
      if (null == content) {
        final String saveMode = fSaveonBlur.get() ? "save-on-blur" : "standard save";

        Log.log("While attempting to save \"" + file.getAbsolutePath() + "\"\n\tvia " +
                saveMode + ", the " +
                contentMatrixCharacteristics + " was null.\n\tTo protect the existing file, save was skipped.\n");

        return false;

      }

      writeContents(content, file);

      //mark the document as saved:
      document.notifySaveCompleted(file.getAbsolutePath(), "");
    } catch (InterruptedException | ExecutionException | ParserConfigurationException | BadLocationException | SAXException | XPathExpressionException e) {
      // Checked failures from fetching, parsing or writing reach callers of writeToFile as a
      // single IOException.
      throw new IOException(e);
    }  catch (LiveCodeUtils.MFileTypeUnsupportedException e) {
    	// An unsupported code type is shown to the user in a dialog and reported as false rather
    	// than thrown; no write has taken place because the check runs first.
    	showSaveErrorDialog(e.getMFileType(), uiModel);
    	result = false;
    }  finally {
      executor.shutdown();
    }

    return result;
  }

  private void writeContents(Map<String, Object> content, File file) throws LiveCodeUtils.MFileTypeUnsupportedException,
          BadLocationException, ParserConfigurationException, IOException, SAXException, XPathExpressionException {
    // Each map entry is cast to an array of maps; a value of any other type fails here with
    // ClassCastException.
    final ArrayList<OpcPart> parts = OpcPart.createWithMapArray((Map<String, Object>[]) content.get(PARTS));

    final ArrayList<OpcRelationship> relationships = OpcRelationship
            .createWithMapArray((Map<String, Object>[]) content.get(RELATIONSHIPS));

    final OpcPackage opcPackage = new OpcPackage(parts, relationships);
    final String mscript = OpcUtils.getMATLABCode(opcPackage);

    // This check runs before the write, so unsupported code never overwrites the existing file.
    LiveCodeUtils.checkIfContentSupported(mscript);
    MlxFileUtils.write(file, opcPackage);

  }

}
