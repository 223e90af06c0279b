/*
 * Keeps a bounded in-memory history of issued commands and session time stamps in a circular
 * buffer, groups commands into batches, and folds repeated commands into repeat counts. Every
 * change is mirrored to an optional observable list view and to an XML history file. Persistence
 * takes two paths: single records are queued to a daemon command-saver thread that appends them or
 * overwrites them in place, while structural edits start an all-saver thread that rewrites the
 * whole file. Mutators bracket their edits with interruptSaveAll and restartInterruptedSave, so a
 * rewrite in flight is stopped and rerun against the edited state. A command's life runs
 * addCommands, then optionally recordContinuation or recordError, then recordCompletion, which
 * closes its batch.
 */
package com.mathworks.mde.cmdhist;

import ca.odell.glazedlists.AbstractEventList;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.util.concurrent.J2SE14ReadWriteLock;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.SystemServices;
import com.mathworks.util.CircularBuffer;
import com.mathworks.util.FileUtils;
import com.mathworks.xml.XMLUtils;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.DataFormatException;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AltHistoryCollection {
	/**
	 * Sized from the capacity preference. addRecord reports index 0 as removed before adding to a
	 * full buffer, treating the oldest entry as the one evicted.
	 */
	private final CircularBuffer<CommandRecord> fCommands;
	private PrefsProvider fPrefsProvider;
	/**
	 * Id stamped on the records of the next addCommands call. It wraps back to 1 when it reaches
	 * MAX_BATCH_ID, and a record holding -1 is unbatched.
	 */
	private int fBatchId = 1;
	/**
	 * Set by addCommands and cleared by recordCompletion; recordContinuation, recordError and
	 * recordCompletion do nothing while it is false.
	 */
	private boolean fCommandInProgress;
	/**
	 * Created on first request by getCommandRecordList; while it is null there are no listeners,
	 * so every event call is guarded.
	 */
	private CommandRecordList fRecordList;

	// Command Saver Thread
	private Thread fCommandSaverThread;
	/**
	 * Hands records from the mutating thread to the CommandSaver thread in the order they were
	 * saved.
	 */
	private final BlockingQueue<CommandRecord> fSaveQueue = new LinkedBlockingQueue<CommandRecord>();
	/**
	 * Sentinel compared by identity; queuing it makes the CommandSaver finish and exit, and it is
	 * never written.
	 */
	private final CommandRecord NULL_COMMAND_RECORD = new CommandRecord();

	// All Saver Thread
	private Thread fAllSaverThread;
	/**
	 * Volatile because the mutating thread sets it while the all-saver thread polls it inside the
	 * saveCommands loop.
	 */
	private volatile boolean fInterruptAllSave;
	/**
	 * True from interruptSaveAll until the rewrite restarts; saveRecord queues nothing meanwhile,
	 * because the restarted rewrite will write those records anyway.
	 */
	private boolean fAllSaveInterrupted;
	/**
	 * Set by a full rewrite to its final record and that record's byte offset, so a CommandSaver
	 * started afterwards can overwrite that record in place when it repeats.
	 */
	private CommandRecord fLastRecordSaved;
	private long fLastRecordPosition = -1;

	/**
	 * Cleared whenever a record is added, on clear and on a non-append recall, because stored
	 * deletion indices only match the buffer as it stood when they were taken.
	 */
	private final Stack<Deletion> fUndoStack = new Stack<Deletion>();

	/**
	 * The first time stamp is held here until a command is saved, so a session in which no command
	 * is issued adds no empty session to the file.
	 */
	private CommandRecord fPendingInitialTimeStamp;
	private boolean fHasSavedACommand;

	public static final String COMMAND_FILE_NAME = "History.xml";
	public static final String BACKUP_FILE_NAME = "History.bak";

	private static final int MAX_BATCH_ID = Integer.MAX_VALUE;

	// XML Tags and Attributes
	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	private static final String XML_HISTORY_HEADER      = "<history>";
	private static final String XML_SESSION_HEADER      = "<session>";
	private static final String XML_HISTORY_TERMINATOR  = "</history>";
	private static final String XML_SESSION_TERMINATOR  = "</session>";
	private static final String XML_COMMAND_TAG             = "command";
	private static final String XML_BATCH_ATTRIBUTE         = "batch";
	private static final String XML_ERROR_ATTRIBUTE         = "error";
	private static final String XML_REPEAT_ATTRIBUTE        = "repeat";
	private static final String XML_TIME_STAMP_ATTRIBUTE    = "time_stamp";
	private static final String XML_EXECUTION_TIME_ATTRIBUTE   = "execution_time";

	private static final String TIME_STAMP_PREFIX = "%-- ";
	private static final String TIME_STAMP_SUFFIX = " --%";
	/**
	 * Length of the three header lines, each followed by a newline: 38 + 9 + 9 + 3 = 59 bytes. The
	 * CommandSaver uses it to judge whether an existing file is large enough to append to.
	 */
	private static final int    COMBINED_HEADER_LENGTH =
		XML_HEADER.length() + XML_HISTORY_HEADER.length() + XML_SESSION_HEADER.length() + 3;
	/**
	 * Length of the closing session and history lines with their newlines: 10 + 10 + 2 = 22 bytes.
	 * This is the tail the CommandSaver seeks back over before appending.
	 */
	private static final int    COMBINED_TERMINATOR_LENGTH =
		XML_SESSION_TERMINATOR.length() + XML_HISTORY_TERMINATOR.length() + 2;

	//-----------------------------------------------------------------------------------------
	AltHistoryCollection() {
		// Default preferences come from the production provider; this constructor also subscribes
		// to the two preferences that can change at run time.
		this(new ProductionPrefsProvider());

		// Use a listener to set capacity and save/not-save if preference changes
		PrefListener prefListener = new PrefListener() {
			public void prefChanged(final PrefEvent e) {
				// Run in the event queue for thread safety
				MJUtilities.runOnEventDispatchThread(new Runnable() {
					public void run() {
						// A capacity change resizes the buffer; a save-to-file change starts a
						// full rewrite or stops the savers.
						if (e.getPrefKey() == "CommandCountLimit") {
							updateCapacity();
						} else if (e.getPrefKey() == "SaveToFile") {
							handleSavePreferenceChange();
						}
					}
				});
			}
		};
		// The same listener object serves both keys and tells them apart by the event's key.
		CmdHistoryPrefs.addListener("CommandCountLimit", prefListener);
		CmdHistoryPrefs.addListener("SaveToFile", prefListener);
	}

	public AltHistoryCollection(PrefsProvider prefsProvider) {
		// Capacity is read once here; later changes arrive through updateCapacity. A test can
		// supply its own provider, for example one whose isTesting returns true.
		fPrefsProvider = prefsProvider;
		fCommands = new CircularBuffer<CommandRecord>(fPrefsProvider.getCapacity());
	}

	//-----------------------------------------------------------------------------------------
	public void addCommand(String command) {
		// Treated as a one-command batch, so it passes through the same filtering and repeat
		// folding as addCommands.
		addCommands(Collections.singletonList(command));
	}

	//-----------------------------------------------------------------------------------------
	public void addCommands(List<String> commandStrings) {
		// An empty list returns before fCommandInProgress is set, so a following recordCompletion
		// does nothing.
		if (commandStrings.size() == 0)
			return;
		fCommandInProgress = true;
		List<CommandRecord> commandRecords = new ArrayList<CommandRecord>(commandStrings.size());
		long currTime = System.currentTimeMillis();
		for (String command : commandStrings) {
			// A lone newline is never recorded.
			if ("\n".equals(command))
				continue;

			// exit, quit and any command beginning "quit " are dropped unless the preference
			// allows saving them.
			if (!fPrefsProvider.saveQuitAndExit() &&
				("exit".equals(command) || "quit".equals(command) || command.startsWith("quit ")))
				continue;

			CommandRecord commandRecord = new CommandRecord(command);
			// Every record from one call shares the current batch id and the same issue time;
			// recordCompletion later takes the issue time as the batch's start.
			commandRecord.iBatchId.set(fBatchId);
			commandRecord.iTimeIssued = currTime;
			commandRecords.add(commandRecord);
		}
		// areDuplicate has side effects and is only evaluated when duplicates are not saved; when
		// it returns true it has already folded the input into an existing record, so nothing is
		// appended.
		if (fPrefsProvider.saveDuplicates() || !areDuplicate(commandRecords)) {
			// All the additions reach listeners as one combined change.
			if (fRecordList != null)
				fRecordList.beginEvent();
			interruptSaveAll();
			for (CommandRecord record : commandRecords)
				addRecord(record);
			restartInterruptedSave();
			if (fRecordList != null)
				fRecordList.endEvent();
		}
		else if (commandRecords.size() > 1) {
			// Set the batch id back
			--fBatchId;
		}
	}

	//-----------------------------------------------------------------------------------------
	// Check to see if the addCommands call is a duplicate of the immediately previous call to
	// addCommands that only consisted of a single command record, increment the repeat count,
	// and return true
	// Check to see if the addCommands call is a duplicate of the immediately previous batch of
	// commands. Increment the repeat count of the first command of that batch and return true
	private boolean areDuplicate(List<CommandRecord> iCommandRecords) {
		if (iCommandRecords.size() == 1) { // single command case
			// First make sure that previous command was not part of a multiple command batch,
			// otherwise its hard to grow the batch without changing the batch id numbers.
			CommandRecord newRecord = iCommandRecords.get(0);
			// A command whose trimmed text is "end" is never folded into a repeat.
			if (!fCommands.isEmpty() && !newRecord.iCommandText.trim().equals("end")) {
				CommandRecord last = fCommands.get(fCommands.size() - 1);
				// Folding needs the newest record to be unbatched (id below zero, as
				// recordCompletion leaves a lone command) and to have the same text.
				if (last.iBatchId.get() < 0 && newRecord.iCommandText.equals(last.iCommandText)) {
					CommandRecord orig = new CommandRecord(last);
					// Do the 'repeats'
					last.iRepeatCount.incrementAndGet();
					last.iTimeIssued = newRecord.iTimeIssued;
					// The newest record takes the new record's id object, which holds the current
					// batch id, so recordCompletion treats it as the lone member of the open
					// batch, times it from the new issue time and resets it to -1.
					last.iBatchId = newRecord.iBatchId;
					// The new run has not failed yet; recordError sets the flag again if it does.
					last.iCausedError.set(false);
					if (fRecordList != null)
						fRecordList.changeEvent(fCommands.size() - 1, orig, last);
					// See if we can just save the last command and not rewrite the whole file
					interruptSaveAll();
					saveRecord(last);
					restartInterruptedSave();
					return true;
				}
			}
		} else if (iCommandRecords.size() > 0 && fCommands.size() >= iCommandRecords.size()) {
			// For example, with 10 records in the history and 3 new commands, positions 7, 8 and 9
			// are compared with the new commands in order.
			int firstReplacedPosition = fCommands.size() - iCommandRecords.size();
			int pos = firstReplacedPosition;
			boolean isAppendableBatch = isInBatch(pos);
			// If position 7 belongs to a batch that started earlier, the tail is not a whole batch
			// and cannot match.
			if (isAppendableBatch && !isFirstInBatch(pos))
				return false;
			boolean isDuplicateBatch = true;
			CommandRecord lastRecord = fCommands.get(pos);
			int batchId = lastRecord.iBatchId.get();
			for (int i = 0; i < iCommandRecords.size() && isDuplicateBatch; ++i) {
				CommandRecord newRecord = iCommandRecords.get(i);
				CommandRecord lr = fCommands.get(pos++);
				// Every compared record must share the batch id of the first compared record and
				// have the same text as its new counterpart.
				if (batchId != lr.iBatchId.get() || !newRecord.iCommandText.equals(lr.iCommandText))
					isDuplicateBatch = false;
				else if (!isAppendableBatch && (lr.causedError() || lr.getRepeatCount() > 1))
					isDuplicateBatch = false;
			}
			if (isDuplicateBatch) {
				CommandRecord orig = new CommandRecord(lastRecord);
				// Only the first record of the matched tail carries the repeat count, and it takes
				// the new issue time.
				lastRecord.iRepeatCount.incrementAndGet();
				lastRecord.iTimeIssued = iCommandRecords.get(0).iTimeIssued;
				lastRecord.iCausedError.set(false);
				if (fRecordList != null)
					fRecordList.changeEvent(firstReplacedPosition, orig, lastRecord);
				if (!isAppendableBatch) {
					// Set the new batch ids and increment the batch id
					for (int i = firstReplacedPosition; i < fCommands.size(); ++i) {
						CommandRecord cmd = fCommands.get(i);
						CommandRecord cmdMod = new CommandRecord(cmd);
						cmd.iBatchId.set(fBatchId);
						if (fRecordList != null)
							fRecordList.changeEvent(i, cmdMod, cmd);
					}
					++fBatchId;
					if (fBatchId == MAX_BATCH_ID) {
						fBatchId = 1;
					}
				} else { // Appendable Batch
					// An existing batch keeps its ids; only its error flags are cleared, since it
					// is being run again.
					for (int i = firstReplacedPosition; i < fCommands.size(); ++i) {
						CommandRecord cmd = fCommands.get(i);
						CommandRecord cmdMod = new CommandRecord(cmd);
						cmd.iCausedError.set(false);
						if (fRecordList != null)
							fRecordList.changeEvent(i, cmdMod, cmd);
					}
				}
				// Several records changed, so the whole file is rewritten.
				initiateSaveAll();
				return true;
			}
		}
		return false;
	}

	//-----------------------------------------------------------------------------------------
	private void addRecord(CommandRecord record) {
		// Listeners hear about the eviction of the oldest record before the addition, so both
		// reported indices are valid at the moment each event is sent.
		if (fCommands.size() == fCommands.capacity() && fRecordList != null)
			fRecordList.removeEvent(0, fCommands.get(0));
		fCommands.add(record);
		if (fRecordList != null)
			fRecordList.addEvent(fCommands.size() - 1, record);
		// Queued for the CommandSaver unless saving is off or a rewrite is suspended.
		saveRecord(record);
		// Any addition invalidates the stored deletion indices, so undo history is discarded.
		fUndoStack.clear();
	}

	//-----------------------------------------------------------------------------------------
	public void recordCompletion() {
		// Uses the current time as the end time of the batch.
		recordCompletion(System.currentTimeMillis());
	}

	//-----------------------------------------------------------------------------------------
	public void recordCompletion(long endTime) {
		// Does nothing unless addCommands has started a command that has not yet been completed.
		if (fCommands.isEmpty() || !fCommandInProgress)
			return;
		fCommandInProgress = false;
		// Figure out if this needs to start a new batch
		++fBatchId;
		if (fBatchId == MAX_BATCH_ID) {
			fBatchId = 1;
		}
		// Step through all of the previous entries which have the same batch ID;
		// start time will be set on the first entry
		int batchedCount = 1;
		int lastCommand = fCommands.size() - 1;
		CommandRecord lastRecord = fCommands.get(lastCommand);
		long startTime = lastRecord.iTimeIssued;
		for (int i = fCommands.size() - 2; i >= 0; --i) {
			CommandRecord record = fCommands.get(i);
			if (record.iBatchId.get() != lastRecord.iBatchId.get())
				break;
			++batchedCount;
			// Records whose time was zeroed by recordContinuation do not set the start; the walk
			// keeps the earliest positive issue time.
			if (record.iTimeIssued > 0)
				startTime = record.iTimeIssued;
		}
		// With no positive issue time in the batch, for example a lone record zeroed by
		// recordContinuation, no execution time is recorded.
		if (startTime <= 0)
			return;
		boolean needsSaveAll = false;
		CommandRecord orig = new CommandRecord(lastRecord);
		// Only the last record of a batch carries the execution time.
		lastRecord.iExecutionTime.set(endTime - startTime);
		if (batchedCount == 1) { // Don't batch a single command
			// A lone command becomes unbatched and its id is reused by the next call.
			lastRecord.iBatchId.set(-1);
			--fBatchId;
		} else if (lastRecord.iCausedError.get())
			needsSaveAll = true;
		if (fRecordList != null)
			fRecordList.changeEvent(lastCommand, orig, lastRecord);
		// A batch that ended in error is rewritten in full; otherwise only the last record
		// changed, and it is overwritten through the single-record saver.
		if (needsSaveAll)
			initiateSaveAll();
		else {
			interruptSaveAll();
			saveRecord(lastRecord);
			restartInterruptedSave();
		}
	}

	//-----------------------------------------------------------------------------------------
	public void recordContinuation() {
		if (fCommands.isEmpty() || !fCommandInProgress)
			return;
		CommandRecord lastRecord = fCommands.get(fCommands.size() - 1);
		// Zero is neither a start time recordCompletion will use nor a negative value, so
		// recordError still treats the record as an issued command.
		lastRecord.iTimeIssued = 0;
	}

	//-----------------------------------------------------------------------------------------
	public void recordError(String errorMessage) {
		if (fCommands.isEmpty() || !fCommandInProgress)
			return;
		boolean needsSaveAll = false;
		int batchId = -1;
		CommandRecord record;
		// Walks back from the newest record, marking the failing command and every earlier record
		// of its batch.
		for (int posn = fCommands.size() - 1; posn >= 0; --posn) {
			record = fCommands.get(posn);
			// Stop at records that were not issued as commands
			if (record.iTimeIssued < 0)
				break;
			// Stop when leaving the batch of the failing command
			if (batchId != -1 && batchId != record.iBatchId.get())
				break;
			CommandRecord orig = new CommandRecord(record);
			record.iCausedError.set(true);
			record.iErrorMessage = errorMessage;
			// The first record marked fixes which batch id the walk follows; example: if the last
			// three records share id 7, all three are marked and the walk stops at the first
			// record with another id.
			batchId = record.iBatchId.get();
			if (record.iExecutionTime != null)
				needsSaveAll = true;
			if (fRecordList != null)
				fRecordList.changeEvent(posn, orig, record);
			// An unbatched record is a single command, so only it is marked.
			if (batchId == -1)
				break;
		}
		if (needsSaveAll)
			initiateSaveAll();
	}

	//-----------------------------------------------------------------------------------------
	public void setCausedError(int[] indicies, boolean error) {
		if (indicies == null || indicies.length == 0)
			return;
		boolean shouldSaveAll = false;
		// An index inside a batch expands to the whole batch, so a batch is flagged as a unit;
		// repeated or overlapping indices are harmless because a flag already at the requested
		// value reports no change.
		for (int i : indicies) {
			if (isInBatch(i)) {
				int last = getBatchEnd(i);
				int first = getBatchStart(i);
				for (int j = first; j <= last; ++j) {
					shouldSaveAll |= setCausedError(j, error);
				}
			} else {
				shouldSaveAll |= setCausedError(i, error);
			}
		}
		// The file is rewritten only if at least one flag actually changed.
		if (shouldSaveAll)
			initiateSaveAll();
	}

	//-----------------------------------------------------------------------------------------
	private boolean setCausedError(int posn, boolean error) {
		CommandRecord record = fCommands.get(posn);
		// Returns false when the flag already holds the requested value, so no event is sent and
		// no rewrite is requested for it.
		if (record.causedError() == error)
			return false;
		CommandRecord orig = new CommandRecord(record);
		record.setCausedError(error);
		if (fRecordList != null)
			fRecordList.changeEvent(posn, orig, record);
		return true;
	}

	//-----------------------------------------------------------------------------------------
	public void addTimeStamp() {
		interruptSaveAll();
		// The time stamp record carries the current time and formatted date text; addRecord also
		// clears the undo stack.
		CommandRecord timeStamp = new CommandRecord();
		addRecord(timeStamp);
		restartInterruptedSave();
	}

	//-----------------------------------------------------------------------------------------
	public void deleteEmptySessions() {
		List<Integer> emptySessions = new ArrayList<Integer>();
		// Commands seen after the current time stamp; starts non-zero so the latest session is kept
		int commandCount = 1;
		CommandRecord record;
		for (int i = fCommands.size() - 1; i >= 0; --i) {
			record = fCommands.get(i);
			// Scanning from the end, a time stamp reached with no commands counted since the
			// previous one has an empty session. Example: [T1, a, T2, T3, b] removes only T2; the
			// newest stamp survives because the count starts at 1.
			if (record.isTimeStamp()) {
				if (commandCount == 0)
					emptySessions.add(i);
				else
					commandCount = 0;
			} else
				++commandCount;
		}
		int[] emptySessionArray = new int[emptySessions.size()];
		// Indices were collected from high to low; they are reversed into ascending order, which
		// delete's reverse-order removal events and undo's forward reinsertion rely on.
		int posn = emptySessionArray.length - 1;
		for (Integer session : emptySessions)
			emptySessionArray[posn--] = session;
		delete(emptySessionArray);
	}

	//-----------------------------------------------------------------------------------------
	public void delete(int[] iDeletedIndicies) {
		if (iDeletedIndicies == null || iDeletedIndicies.length == 0)
			return;
		Deletion deletion = new Deletion();
		deletion.iDeletedIndicies = iDeletedIndicies;
		interruptSaveAll();
		// The removed records come back in the same order as the indices, so each index pairs with
		// the record at the same position.
		deletion.iDeletedRecords = fCommands.remove(iDeletedIndicies);
		// Pushed so undoLastDeletion can restore exactly this set; the next added record discards
		// it.
		fUndoStack.push(deletion);
		if (fRecordList != null) {
			fRecordList.beginEvent();
			// Removals are reported from the highest index down so each reported index is still
			// valid for listeners when its event is sent.
			for (int i = iDeletedIndicies.length - 1; i >= 0; --i)
				fRecordList.removeEvent(iDeletedIndicies[i], deletion.iDeletedRecords.get(i));
			fRecordList.endEvent();
		}
		// Deleting records out of the middle of the file needs a full rewrite.
		initiateSaveAll();
	}

	//-----------------------------------------------------------------------------------------
	public boolean anythingToUndo() {
		return !fUndoStack.isEmpty();
	}

	//-----------------------------------------------------------------------------------------
	public void undoLastDeletion() {
		if (fUndoStack.isEmpty())
			return;
		Deletion deletion = fUndoStack.pop();
		interruptSaveAll();
		// Records return to their original indices; ascending order makes each index refer to the
		// record's final position.
		fCommands.insert(deletion.iDeletedRecords, deletion.iDeletedIndicies);
		if (fRecordList != null) {
			fRecordList.beginEvent();
			for (int i = 0; i < deletion.iDeletedIndicies.length; ++i)
				fRecordList.addEvent(deletion.iDeletedIndicies[i], deletion.iDeletedRecords.get(i));
			fRecordList.endEvent();
		}
		initiateSaveAll();
	}

	//-----------------------------------------------------------------------------------------
	public void clear() {
		if (fCommands.isEmpty())
			return;

		interruptSaveAll();
		// The records are copied out first so listeners can be told which record left each index
		// after the buffer is emptied.
		List<CommandRecord> cleared = new ArrayList<CommandRecord>(fCommands.size());
		for (int i = 0; i < fCommands.size(); ++i)
			cleared.add(fCommands.get(i));
		fCommands.clear();
		if (fRecordList != null) {
			// The filtered views learn of each removal, as in delete(), before they are rebuilt.
			fRecordList.beginEvent();
			for (int i = cleared.size() - 1; i >= 0; --i)
				fRecordList.removeEvent(i, cleared.get(i));
			fRecordList.endEvent();
			// The list's own clear then sends listCleared to listeners that implement
			// CommandRecordListListener.
			fRecordList.clear();
		}
		fUndoStack.clear();
		// The rewrite leaves a file holding only the history wrapper, with no session.
		initiateSaveAll();
	}

	//-----------------------------------------------------------------------------------------
	public boolean isEmpty() {
		return fCommands.isEmpty();
	}

	//-----------------------------------------------------------------------------------------
	boolean isFull() {
		return fCommands.size() == fCommands.capacity();
	}

	//-----------------------------------------------------------------------------------------
	public String[] getAllCommands() {
		// Returns the text of every record in buffer order, time stamps included.
		String[] commands = new String[fCommands.size()];
		for (int i = 0; i < commands.length; ++i)
			commands[i] = fCommands.get(i).getCommandText();
		return commands;
	}

	//-----------------------------------------------------------------------------------------
	public String[] getSessionCommands() {
		// Counts back from the newest record to the latest time stamp. Example: [T, a, b] gives
		// {a, b}; a history with no time stamp gives every record; an empty history gives an empty
		// array.
		int commandCount = 0;
		if (!fCommands.isEmpty()) {
			int pos = fCommands.size() - 1;
			while (pos >= 0 && !fCommands.get(pos).isTimeStamp()) {
				++commandCount;
				--pos;
			}
		}
		String[] commands = new String[commandCount];
		int firstPosn = fCommands.size() - commandCount;
		for (int i = 0; i < commands.length; ++i)
			commands[i] = fCommands.get(firstPosn + i).getCommandText();
		return commands;
	}

	//-----------------------------------------------------------------------------------------
	public CommandRecordList getCommandRecordList() {
		// Once the list exists, every later mutation sends list events to it.
		if (fRecordList == null)
			fRecordList = new CommandRecordList();
		return fRecordList;
	}

	//-----------------------------------------------------------------------------------------
	public boolean isInBatch(int posn) {
		// A record with a negative id is never batched; otherwise it is batched only when a
		// neighbouring record shares its id.
		int myBatchId = fCommands.get(posn).iBatchId.get();
		if (myBatchId < 0)
			return false;
		return (posn > 1 && fCommands.get(posn - 1).iBatchId.get() == myBatchId) ||
			(posn < fCommands.size() - 1 && fCommands.get(posn + 1).iBatchId.get() == myBatchId);
	}

	//-----------------------------------------------------------------------------------------
	public boolean isFirstInBatch(int posn) {
		// Position 0 always counts as first; note that adjacent unbatched records share the id -1
		// and so do not count as first.
		if (posn < 1 || fCommands.get(posn).iBatchId.get() != fCommands.get(posn - 1).iBatchId.get())
			return true;
		return false;
	}

	//-----------------------------------------------------------------------------------------
	public boolean isLastInBatch(int posn) {
		if (posn >= fCommands.size() - 1 || fCommands.get(posn).iBatchId.get() != fCommands.get(posn + 1).iBatchId.get())
			return true;
		return false;
	}

	//-----------------------------------------------------------------------------------------
	public int getBatchStart(int posn) {
		// Walks back while records share the id; an unbatched record would also extend over
		// neighbouring unbatched ones, which is why setCausedError checks isInBatch first.
		int batchId = fCommands.get(posn).iBatchId.get();
		for (int i = posn - 1; i >= 0 && fCommands.get(i).iBatchId.get() == batchId; --i)
			posn = i;
		return posn;
	}

	//-----------------------------------------------------------------------------------------
	public int getBatchEnd(int posn) {
		int batchId = fCommands.get(posn).iBatchId.get();
		int size =  fCommands.size();
		// Walks forward while the following records share the id, returning the last matching
		// position.
		for (int i = posn + 1; i < size && fCommands.get(i).iBatchId.get() == batchId; ++i)
			posn = i;
		return posn;
	}

	//-----------------------------------------------------------------------------------------
	private void saveRecord(CommandRecord record) {
		// Nothing is queued while saving is off or a suspended rewrite is about to write every
		// record.
		if (!fPrefsProvider.saveCommands() || fAllSaveInterrupted)
			return;
		if (fCommandSaverThread == null) {
			startCommandSaverThread();
		}
		// Example: a session opens with a time stamp, which is held; the first command then queues
		// the stamp ahead of itself, and later stamps are queued directly.
		if (fPendingInitialTimeStamp != null) {
			fSaveQueue.offer(fPendingInitialTimeStamp);
			fPendingInitialTimeStamp = null;
		}
		else if (!fHasSavedACommand && record.isTimeStamp()){
			fPendingInitialTimeStamp = record;
			return;
		}
		fHasSavedACommand = true;
		fSaveQueue.offer(record);
	}

	//-----------------------------------------------------------------------------------------
	private void startCommandSaverThread() {
		// After a full rewrite, the new saver starts from that rewrite's last record and offset so
		// a repeat of that record can be overwritten in place.
		CommandSaver saver = (fLastRecordSaved == null) ? new CommandSaver() : new CommandSaver(fLastRecordSaved, fLastRecordPosition);
		fCommandSaverThread = new Thread(saver, "History Command Saver");
		// Minimum priority and daemon status keep file writing from competing with the interface
		// or holding the JVM open.
		fCommandSaverThread.setPriority(Thread.MIN_PRIORITY);
		fCommandSaverThread.setDaemon(true);
		fCommandSaverThread.start();
	}

	//-----------------------------------------------------------------------------------------
	private void stopCommandSaverThread() {
		if (fCommandSaverThread != null) {
			// The sentinel goes behind any pending records, so they are written before join
			// returns.
			fSaveQueue.offer(NULL_COMMAND_RECORD);
			try {
				fCommandSaverThread.join();
			} catch (InterruptedException ex) {
			}
			fCommandSaverThread = null;
		}
	}

	//-----------------------------------------------------------------------------------------
	void initiateSaveAll() {
		// With saving off, no rewrite is started and no saver is stopped.
		if (!fPrefsProvider.saveCommands())
			return;
		// Queued single records are written before any running rewrite is stopped and a fresh one
		// replaces it.
		stopCommandSaverThread();
		stopAllSaverThread();
		startAllSaverThread();
	}

	//-----------------------------------------------------------------------------------------
	private void startAllSaverThread() {
		// A fresh rewrite clears the interruption flags and forgets the last record position;
		// saveCommands sets that position again when it reaches the final record.
		fInterruptAllSave = false;
		fAllSaveInterrupted = false;
		fLastRecordSaved = null;
		fLastRecordPosition = -1;
		fAllSaverThread = new Thread(new AllSaver(), "History All Saver");
		fAllSaverThread.setDaemon(true);
		fAllSaverThread.start();
	}

	//-----------------------------------------------------------------------------------------
	private void stopAllSaverThread() {
		if (fAllSaverThread != null) {
			// saveCommands checks this flag between records, so the join returns once the current
			// record is written.
			fInterruptAllSave = true;
			try {
				fAllSaverThread.join();
			} catch (InterruptedException ex) {
			}
			fAllSaverThread = null;
		}
	}

	//-----------------------------------------------------------------------------------------
	private void interruptSaveAll() {
		// fAllSaverThread is cleared on the event dispatch thread after a rewrite ends, so until
		// then a finished rewrite still counts as running and is rerun by restartInterruptedSave.
		if (fAllSaverThread != null) {
			stopAllSaverThread();
			fAllSaveInterrupted = true;
		}
	}

	//-----------------------------------------------------------------------------------------
	private void restartInterruptedSave() {
		// Only a rewrite stopped by interruptSaveAll is restarted.
		if (fAllSaveInterrupted) {
			startAllSaverThread();
		}
	}

	//-----------------------------------------------------------------------------------------
	public void flushSave() {
		// Unlike stopAllSaverThread this waits for the rewrite to finish rather than stopping it,
		// then drains and stops the single-record saver.
		if (fAllSaverThread != null) {
			try {
				fAllSaverThread.join();
			} catch (InterruptedException ex) {
			}
			fAllSaverThread = null;
		}
		stopCommandSaverThread();
	}

	//-----------------------------------------------------------------------------------------
	public void saveCommands() {
		// Writes to the command file named by the preferences provider.
		saveCommands(fPrefsProvider.getCommandFile());
	}

	//-----------------------------------------------------------------------------------------
	public void saveCommands(File commandFile) {
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(commandFile);
			saveCommands(output);
		} catch (FileNotFoundException ex) {
			// A file that cannot be opened only prints a message; nothing is thrown to the caller.
			System.out.println(MessageFormat.format(AltHistory.sRes.getString("message.error_opening_file"), commandFile));
		} finally {
			try {
				if (output != null)
					output.close();
			} catch (IOException ex) {
			}
		}
	}

	//-----------------------------------------------------------------------------------------
	// Write all commands to an output stream in XML format
	public void saveCommands(OutputStream outStream) {
		// Only the all-saver thread can be stopped part way; a call from any other thread writes
		// every record.
		boolean isStoppable = Thread.currentThread() == fAllSaverThread;
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(outStream, Charset.forName("UTF-8"));
			writer.write(XML_HEADER);
			writer.write('\n');
			writer.write(XML_HISTORY_HEADER);
			writer.write('\n');
			if (!fCommands.isEmpty()) {
				writer.write(XML_SESSION_HEADER);
				writer.write('\n');

				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");

				int numCommands = fCommands.size();
				// When interrupted, the loop stops early but the closing tags below are still
				// written, leaving a shorter well-formed file until the rewrite reruns.
				for (int i = 0; i < numCommands && (!isStoppable || !fInterruptAllSave); ++i) {
					CommandRecord record = fCommands.get(i);
					// Each time stamp after the first closes the current session element and opens
					// another; the first session header was written above.
					if (record.iIsTimeStamp && i > 0) {
						writer.write(XML_SESSION_TERMINATOR);
						writer.write('\n');
						writer.write(XML_SESSION_HEADER);
						writer.write('\n');
					}

					Document doc = docBuilder.newDocument();
					doc.appendChild(record.toXML(doc));
					StringWriter stringWriter = new StringWriter();
					transformer.transform(XMLUtils.transformSourceFactory(doc), XMLUtils.transformResultFactory(stringWriter));
					// Before the final record is written, output is flushed and the file length
					// taken as that record's offset, for a later CommandSaver to overwrite it in
					// place.
					if (i == numCommands - 1 && isStoppable) {
						fLastRecordSaved = record;
						writer.flush();
						fLastRecordPosition = fPrefsProvider.getCommandFile().length();
					}
					// Each record goes on its own line; recallCommands and isRecordAtPosition
					// parse the file one line per record.
					writer.write(stringWriter.getBuffer().toString().trim());
					writer.write('\n');
				}

				writer.write(XML_SESSION_TERMINATOR);
				writer.write('\n');
			}

			writer.write(XML_HISTORY_TERMINATOR);
			writer.write('\n');
		} catch (Exception ex) {
			System.out.println(AltHistory.sRes.getString("message.error_saving"));
		} finally {
			try {
				if (writer != null)
					writer.close();
				if (outStream != null)
					outStream.close();
			} catch (IOException ex) {
			}
		}
	}

	//-----------------------------------------------------------------------------------------
	public boolean recallCommands() {
		// Loads from the default file only if it exists, replacing the history and without a
		// backup rewrite.
		File commandFile = fPrefsProvider.getCommandFile();
		if (commandFile.exists())
			return recallCommands(commandFile, false);
		return false;
	}

	//-----------------------------------------------------------------------------------------
	public boolean recallCommands(File commandFile, boolean append) {
		// Loading any file other than the default one counts as an import, which is then written
		// back into the default file.
		boolean shouldBackup = !commandFile.equals(fPrefsProvider.getCommandFile());
		boolean success = true;
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(commandFile);
			success = recallCommands(fs, append, shouldBackup);
		} catch (Exception ex) {
			success = false;
		} finally {
			try {
				if (fs != null)
					fs.close();
			} catch (IOException ex) {
			}
		}
		return success;
	}

	//-----------------------------------------------------------------------------------------
	public boolean recallCommands(InputStream inStream, boolean append, boolean backup) {
		// Step through each entry in history (command file)
		// and create a CommandRecord object for each command/directive
		interruptSaveAll();
		if (!append) {
			fCommands.clear();
			fUndoStack.clear();
			// Replacing restarts batch numbering; the id is later set from the file and advanced
			// at the end. Example: if the last positive batch id read is 12, the next batch is 13;
			// an empty history gives 1.
			fBatchId = 0;
		}

		boolean success = true;

		InputStreamReader reader = null;
		BufferedReader sourceReader = null;
		try {
			reader = new InputStreamReader(inStream, Charset.forName("UTF-8"));
			sourceReader = new BufferedReader(reader);
			String line;
			line = sourceReader.readLine();
			// Header failures raise an exception caught below, so the method returns false.
			if (line == null)
				throw new DataFormatException("File is empty");
			if (!line.startsWith(XML_HEADER))
				throw new DataFormatException("Missing XML header");
			line = sourceReader.readLine();
			if (!line.startsWith(XML_HISTORY_HEADER))
				throw new DataFormatException("Missing history header");
			line = sourceReader.readLine();
			// Starts true so a first command that has no time stamp before it still gets a session
			// stamp.
			boolean foundSession = true;
			int sessionCommandCount = 0;
			while (line != null) {

				// Skip over to find the next session record
				if (line.startsWith(XML_SESSION_HEADER) || line.startsWith(XML_SESSION_TERMINATOR)) {
					foundSession = true;
					line = sourceReader.readLine();
					continue;
				}

				if (line.startsWith(XML_HISTORY_TERMINATOR)) {
					line = sourceReader.readLine();
					continue;
				}
				try {
					// Each line is parsed as one command element; a parse IOException marks
					// failure but reading continues with the next line, while other exceptions end
					// the read through the outer catch.
					SimpleElement commandElement = new SimpleDOMParser().parse(new StringReader(line));
					CommandRecord record = new CommandRecord((SimpleElement)commandElement.getFirstChild());
					if (record.isTimeStamp()) {
						// Drop the previous time stamp if its session had no commands
						if (sessionCommandCount == 0) {
							if (!fCommands.isEmpty())
								fCommands.remove(new int[] {fCommands.size() - 1});
						}
						sessionCommandCount = 0;
					} else {
						++sessionCommandCount;
						// A command that opens a session without a stamp gets a stamp with
						// unknown-date text. Example: a session header followed by command a
						// yields [unknown stamp, a].
						if (foundSession) {
							CommandRecord unknownTimeStamp = new CommandRecord(TIME_STAMP_PREFIX +
								AltHistory.sRes.getString("message.unknown_date") + TIME_STAMP_SUFFIX);
							unknownTimeStamp.iIsTimeStamp = true;
							fCommands.add(unknownTimeStamp);
						}
					}
					foundSession = false;
					fCommands.add(record);
					// Batch numbering resumes from the last positive id read, not the largest.
					if (record.iBatchId.get() > 0)
						fBatchId = record.iBatchId.get();
				} catch (java.io.IOException ex) {
					success = false;
				}
				line = sourceReader.readLine();
			}
			// A stamp at the end of the file with no commands after it is dropped.
			if (sessionCommandCount == 0) {
				if (!fCommands.isEmpty())
					fCommands.remove(new int[] {fCommands.size() - 1});
			}
		} catch (Exception ex) {
			success = false;
		} finally {
			try {
				if (sourceReader != null)
					sourceReader.close();
				if (reader != null)
					reader.close();
				if (inStream != null)
					inStream.close();
			} catch (java.io.IOException ex) {
			}
		}
		++fBatchId;
		if (fRecordList != null)
			fRecordList.fireRepopulatedEvent();
		if (backup)
			initiateSaveAll();
		return success;
	}

	//-----------------------------------------------------------------------------------------
	public void updateCapacity() {
		int newCapacity = fPrefsProvider.getCapacity();
		// An unchanged capacity does nothing, which also stops the preference reset below from
		// looping back.
		if (newCapacity == fCommands.capacity())
			return;
		CommandRecord[] toRemove = null;
		// Shrinking below the current record count asks for confirmation first, because records
		// would be lost.
		if (newCapacity < fCommands.size()) {
			// In tests, the answer is Yes, so the shrink goes ahead without a dialog.
			int ret = fPrefsProvider.isTesting() ? JOptionPane.YES_OPTION : MJOptionPane.showConfirmDialog(null,
				AltHistory.sRes.getString("message.reduced_capacity"),
				AltHistory.sRes.getString("title.capacity_change"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (ret == JOptionPane.NO_OPTION) {
				// On a No, the preference is set back to the current capacity later on the event
				// queue; the listener then finds the capacity unchanged and returns.
				EventQueue.invokeLater(new Runnable() {
						public void run() {
							CmdHistoryPrefs.setCommandCapacity(fCommands.capacity());
						}
					});
				return;
			}
			if (fRecordList != null) {
				// Example: 500 records and a new capacity of 300 report records 0 to 199 as
				// removed, sent from index 199 down to 0.
				int toRemoveCount = fCommands.size() - newCapacity;
				toRemove = new CommandRecord[toRemoveCount];
				for (int i = 0; i < toRemoveCount; ++i)
					toRemove[i] = fCommands.get(i);
			}
		}
		interruptSaveAll();
		fCommands.setCapacity(newCapacity);
		if (toRemove != null) {
			fRecordList.beginEvent();
			for (int i = toRemove.length - 1; i >= 0; --i)
				fRecordList.removeEvent(i, toRemove[i]);
			fRecordList.endEvent();
		}
		// The file is rewritten to match the resized history.
		initiateSaveAll();
	}

	public void handleSavePreferenceChange() {
		// Enabling saving writes the full history at once; disabling lets any pending writes
		// finish and stops both savers.
		if (fPrefsProvider.saveCommands())
			initiateSaveAll();
		else
			flushSave();
	}

	//-----------------------------------------------------------------------------------------
	// Record used for one command/directive
	public class CommandRecord {
		private final String iCommandText;
		private boolean iIsTimeStamp;
		/**
		 * -1 means no known issue time, as for commands read from a file; recordContinuation sets
		 * 0, and recordError stops its walk at negative values.
		 */
		private long iTimeIssued = -1;
		private String iErrorMessage;
		private CommandStyleInfo iStyleInfo;
		boolean iMatches;

		/**
		 * Atomic holders because the saver threads read records while the event dispatch thread
		 * changes them; areDuplicate can also replace this holder with another record's.
		 */
		private AtomicInteger iBatchId = new AtomicInteger(-1);
		private AtomicBoolean iCausedError = new AtomicBoolean(false);
		/**
		 * -1 means no execution time has been recorded and the attribute is omitted from the XML.
		 */
		private AtomicLong iExecutionTime = new AtomicLong(-1);
		private AtomicInteger iRepeatCount = new AtomicInteger(1);

		private CommandRecord() {
			// Time stamp record: its text is the formatted issue time between the time stamp
			// prefix and suffix.
			iTimeIssued = System.currentTimeMillis();
			iCommandText = formatTimeStamp(iTimeIssued);
			iIsTimeStamp = true;
		}

		private CommandRecord(String newCommand) {
			iCommandText = newCommand;
		}

		/**
		 * Used as the before-image for change events and for repeat-adjusted writes; the atomic
		 * fields are copied into fresh holders, so later changes to the source do not reach the
		 * copy.
		 */
		private CommandRecord(CommandRecord other) {
			iCommandText = other.iCommandText;
			iIsTimeStamp = other.iIsTimeStamp;
			iTimeIssued = other.iTimeIssued;
			iStyleInfo = other.iStyleInfo;
			iErrorMessage = other.iErrorMessage;
			iBatchId.set(other.iBatchId.get());
			iCausedError.set(other.iCausedError.get());
			iExecutionTime.set(other.iExecutionTime.get());
			iRepeatCount.set(other.iRepeatCount.get());
		}

		public String getCommandText() {
			return iCommandText;
		}

		public boolean isComment() {
			// The time stamp prefix also begins with '%', so time stamp records count as comments
			// too.
			return iCommandText != null && iCommandText.length() > 0 && iCommandText.charAt(0) == '%';
		}

		public boolean isTimeStamp() {
			return iIsTimeStamp;
		}

		public int getRepeatCount() {
			return iRepeatCount.get();
		}

		public boolean causedError() {
			return iCausedError.get();
		}

		public String getErrorMessage() {
			return iErrorMessage;
		}

		private void setCausedError(boolean error) {
			iCausedError.set(error);
		}

		long getExecutionTime() {
			return iExecutionTime.get();
		}

		CommandStyleInfo getStyleInfo() {
			// Built from the command text on first request and reused afterwards.
			if (iStyleInfo == null)
				iStyleInfo = new CommandStyleInfo(iCommandText);
			return iStyleInfo;
		}

		private String formatTimeStamp(long timeIssued) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(TIME_STAMP_PREFIX);
			buffer.append(SystemServices.formatDateTime(new Date(timeIssued)));
			buffer.append(TIME_STAMP_SUFFIX);
			return buffer.toString();
		}

		private Element toXML(Document doc) {
			Element commandElement = doc.createElement(XML_COMMAND_TAG);
			// Attributes are written only when they differ from their defaults, so an unbatched,
			// unrepeated, error-free command is a bare element. The time stamp is written in
			// hexadecimal, so 255 ms would become "ff".
			if (iBatchId.get() >= 0)
				commandElement.setAttribute(XML_BATCH_ATTRIBUTE, Integer.toString(iBatchId.get()));
			if (iRepeatCount.get() > 1)
				commandElement.setAttribute(XML_REPEAT_ATTRIBUTE, Integer.toString(iRepeatCount.get()));
			if (iCausedError.get())
				commandElement.setAttribute(XML_ERROR_ATTRIBUTE, Boolean.toString(true));
			if (iExecutionTime.get() >= 0)
				commandElement.setAttribute(XML_EXECUTION_TIME_ATTRIBUTE, Long.toString(iExecutionTime.get()));
			if (iIsTimeStamp && iTimeIssued >= 0)
				commandElement.setAttribute(XML_TIME_STAMP_ATTRIBUTE, Long.toHexString(iTimeIssued));
			commandElement.appendChild(doc.createTextNode(iCommandText));
			return commandElement;
		}

		private CommandRecord(SimpleElement commandElement) {
			// With a time_stamp attribute the text is regenerated from the hexadecimal time, so
			// any stored text is ignored.
			String stampTime = commandElement.getAttribute(XML_TIME_STAMP_ATTRIBUTE);
			if (stampTime != null) {
				iIsTimeStamp = true;
				iTimeIssued = Long.parseLong(stampTime, 16);
				iCommandText = formatTimeStamp(iTimeIssued);
			} else {
				iCommandText = commandElement.getText();
				// Without the attribute, text wrapped in the stamp prefix and suffix still counts
				// as a stamp, as the unknown-date stamps written by recallCommands do.
				iIsTimeStamp = iCommandText.startsWith(TIME_STAMP_PREFIX) && iCommandText.endsWith(TIME_STAMP_SUFFIX);
			}
			String batchAttribute = commandElement.getAttribute(XML_BATCH_ATTRIBUTE);
			// Malformed numeric attributes throw NumberFormatException, which ends recallCommands'
			// read through its outer catch.
			if (batchAttribute != null)
				iBatchId.set(Integer.parseInt(batchAttribute));
			String repeatString = commandElement.getAttribute(XML_REPEAT_ATTRIBUTE);
			if (repeatString != null)
				iRepeatCount.set(Integer.parseInt(repeatString));
			if ("true".equals(commandElement.getAttribute(XML_ERROR_ATTRIBUTE)))
				iCausedError.set(true);
			String execString = commandElement.getAttribute(XML_EXECUTION_TIME_ATTRIBUTE);
			iExecutionTime.set(execString == null ? -1 : Long.parseLong(execString));
		}
	}

	//=========================================================================================
	private class CommandSaver implements Runnable {
		/**
		 * The last record this saver wrote and its byte offset, compared by identity when the same
		 * record object is saved again.
		 */
		private CommandRecord iLastRecordSaved;
		private long iLastRecordPosition;
		/**
		 * When a repeated record cannot be overwritten in place, later copies are written with the
		 * repeat count already stored subtracted. Example: a line holding 3 repeats cannot be
		 * overwritten and the count reaches 4, so a copy with count 1 is appended; the next repeat
		 * overwrites that copy with 5 - 3 = 2.
		 */
		private int iRepeatDecrement;

		private CommandSaver() {
		}

		private CommandSaver(CommandRecord lastRecordSaved, long lastRecordPosition) {
			iLastRecordSaved = lastRecordSaved;
			iLastRecordPosition = lastRecordPosition;
		}

		// Singleton thread to save the commands to a file
		public void run() {
			boolean terminate = false;
			boolean hadError = false;

			RandomAccessFile raf = null;
			DocumentBuilder docBuilder = null;
			Transformer transformer = null;
			while (!terminate) {
				try {
					// Blocks until a record or the sentinel arrives.
					CommandRecord record = fSaveQueue.take();
					boolean isNewFile = false;
					if (record == NULL_COMMAND_RECORD)
						terminate = true;
					else {
						File commandFile = fPrefsProvider.getCommandFile();
						// Position at which the record will be written
						long insertPosn = 0;
						// The file is still open from an earlier record of the same burst, so the
						// record goes at the current end before the closing tags are added.
						if (raf != null) {
							insertPosn = raf.length();
						} else {
							boolean fileExists = commandFile.exists();
							raf = new RandomAccessFile(commandFile, "rw");
							docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							transformer = TransformerFactory.newInstance().newTransformer();
							transformer.setOutputProperty(OutputKeys.METHOD, "xml");
							transformer.setOutputProperty(OutputKeys.INDENT, "yes");
							transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
							transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
							// If file exists check for minimal standards
							if (fileExists) {
								long fileLength = raf.length();
								// A file shorter than 59 + 22 = 81 bytes cannot hold the headers
								// and closing tags, so it is emptied and started afresh.
								if (fileLength < COMBINED_HEADER_LENGTH + COMBINED_TERMINATOR_LENGTH) {
									raf.setLength(0);
									fileExists = false;
								}
								else {
									// Example: for a 1000-byte file, writing starts at byte 978,
									// over the closing session and history lines this class
									// writes.
									insertPosn = fileLength - COMBINED_TERMINATOR_LENGTH;
									raf.seek(insertPosn);
								}
							}
							if (!fileExists) {
								// isNewFile stops the first record, even a time stamp, from
								// opening a second session right after the headers just written.
								isNewFile = true;
								writeHistoryHeader(raf);
								writeSessionHeader(raf);
								insertPosn = raf.length();
							}
						}

						// Write a session header if a new time stamp is encountered (except for new file)
						if (!isNewFile && record.iIsTimeStamp) {
							writeSessionTerminator(raf);
							writeSessionHeader(raf);
							iLastRecordSaved = record;
							iRepeatDecrement = 0;
						} else if (record == iLastRecordSaved) {
							// Reset the file pointer and write over previous version
							if (!isRecordAtPosition(raf, record, iLastRecordPosition) || !isAtEnd(raf))
								iRepeatDecrement = record.getRepeatCount() - 1;
							else
								insertPosn = iLastRecordPosition;
							raf.seek(insertPosn);
							if (iRepeatDecrement > 0) {
								record = new CommandRecord(record);
								record.iRepeatCount.addAndGet(-iRepeatDecrement);
							}
						}
						else {
							iLastRecordSaved = record;
							iRepeatDecrement = 0;
						}

						Document doc = docBuilder.newDocument();
						doc.appendChild(record.toXML(doc));
						// The offset is taken before writing so the next save of this record can
						// find its line.
						iLastRecordPosition = insertPosn;
						StringWriter commandStream = new StringWriter();
						transformer.transform(XMLUtils.transformSourceFactory(doc), XMLUtils.transformResultFactory(commandStream));
						// The output is trimmed and written as UTF-8 bytes on one line, matching
						// the line-per-record format recallCommands reads.
						raf.write(commandStream.getBuffer().toString().trim().getBytes(Charset.forName("UTF-8")));
						raf.write('\n');
					}
				} catch (Exception ex) {
					System.out.println(AltHistory.sRes.getString("message.error_saving"));
					ex.printStackTrace();
					// After any failure the thread ends and the closing tags are not written.
					hadError = true;
					terminate = true;
				} finally {
					// When the thread stops or no record is waiting, the closing tags are written
					// and the file is cut at the pointer, removing leftover bytes when an
					// overwritten record became shorter; the file is complete between bursts and
					// reopened for the next one.
					if (raf != null && (terminate || fSaveQueue.peek() == null)) {
						try {
							if (!hadError) {
								writeSessionTerminator(raf);
								writeHistoryTerminator(raf);
								raf.setLength(raf.getFilePointer());
							}
							raf.close();
						} catch (IOException ex) {
						}
						raf = null;
						docBuilder = null;
						transformer = null;
					}
				}
			}
		}

	}

	//-----------------------------------------------------------------------------------------
	private boolean isRecordAtPosition(RandomAccessFile raf, CommandRecord record, long posn) {
		try {
			raf.seek(posn);
			// Reads from the offset to the end of the file and keeps only the first line.
			byte[] commandData = new byte[(int)(raf.length() - posn)];
			int readLen = raf.read(commandData);
			String line = new String(commandData, 0, readLen, "UTF-8");
			int endPosn = line.indexOf('\n');
			if (endPosn < 0)
				endPosn = line.length();
			line = line.substring(0, endPosn);
			SimpleElement commandElement = new SimpleDOMParser().parse(new StringReader(line));
			CommandRecord oldRecord = new CommandRecord((SimpleElement)commandElement.getFirstChild());
			// Only the command text is compared; a read or parse failure gives false, so the
			// record is appended instead.
			return (record.iCommandText.equals(oldRecord.iCommandText));
		} catch (Exception ex) {
			return false;
		}
	}

	//-----------------------------------------------------------------------------------------
	private static boolean isAtEnd(RandomAccessFile raf) {
		try {
			// True when no more than the closing-tag tail remains after the pointer.
			return (raf.getFilePointer() + COMBINED_TERMINATOR_LENGTH >= raf.length());
		} catch (Exception ex) {
			return false;
		}
	}

	//-----------------------------------------------------------------------------------------
	// Thread to save all of the commands to a file
	private class AllSaver implements Runnable {
		public void run() {
			// Runs the stoppable path of saveCommands, because this thread is fAllSaverThread.
			saveCommands();
			final Thread thisThread = Thread.currentThread();
			EventQueue.invokeLater(new Runnable() {
					public void run() {
						// The field is cleared only if it still names this thread, since a newer
						// rewrite may already have replaced it.
						if (fAllSaverThread == thisThread)
							fAllSaverThread = null;
					}
				});
		}
	}

	//-----------------------------------------------------------------------------------------
	private void writeHistoryHeader(RandomAccessFile raf) throws IOException {
		// writeBytes keeps only the low byte of each character, which suffices for these ASCII tag
		// constants; the byte counts match COMBINED_HEADER_LENGTH.
		raf.writeBytes(XML_HEADER);
		raf.write('\n');
		raf.writeBytes(XML_HISTORY_HEADER);
		raf.write('\n');
	}

	//-----------------------------------------------------------------------------------------
	private void writeHistoryTerminator(RandomAccessFile raf) throws IOException {
		raf.writeBytes(XML_HISTORY_TERMINATOR);
		raf.write('\n');
	}

	//-----------------------------------------------------------------------------------------
	private void writeSessionHeader(RandomAccessFile raf) throws IOException {
		raf.writeBytes(XML_SESSION_HEADER);
		raf.write('\n');
	}

	//-----------------------------------------------------------------------------------------
	private void writeSessionTerminator(RandomAccessFile raf) throws IOException {
		raf.writeBytes(XML_SESSION_TERMINATOR);
		raf.write('\n');
	}

	//-----------------------------------------------------------------------------------------
	private static class Deletion {
		/**
		 * Indices in ascending order, paired position by position with the records removed from
		 * them.
		 */
		int[] iDeletedIndicies;
		List<CommandRecord> iDeletedRecords;
	}

	//=========================================================================================
	class CommandRecordList extends AbstractEventList<CommandRecord> {
		CommandRecordList() {
			// The list keeps no storage of its own: size and get read the buffer directly, and the
			// collection sends events after it has already changed the buffer.
			readWriteLock = new J2SE14ReadWriteLock();
		}

		// It listens to no source list, so disposing releases nothing.
		public void dispose() {
		}

		//-----------------------------------------------------------------------------------------
		public int size() {
			return fCommands.size();
		}

		//-----------------------------------------------------------------------------------------
		public CommandRecord get(int i) {
			return fCommands.get(i);
		}

		//-----------------------------------------------------------------------------------------
		void beginEvent() {
			// Opens an event that allows nested events, so the per-record add, remove and change
			// calls made before endEvent reach listeners as one combined change.
			updates.beginEvent(true);
		}

		//-----------------------------------------------------------------------------------------
		void endEvent() {
			updates.commitEvent();
		}

		//-----------------------------------------------------------------------------------------
		void addEvent(int i, CommandRecord record) {
			updates.beginEvent();
			updates.elementInserted(i, record);
			updates.commitEvent();
		}

		//-----------------------------------------------------------------------------------------
		void removeEvent(int i, CommandRecord record) {
			updates.beginEvent();
			updates.elementDeleted(i, record);
			updates.commitEvent();
		}

		//-----------------------------------------------------------------------------------------
		void changeEvent(int i, CommandRecord oldRecord, CommandRecord newRecord) {
			updates.beginEvent();
			updates.elementUpdated(i, oldRecord, newRecord);
			updates.commitEvent();
		}

		//-----------------------------------------------------------------------------------------
		void fireRepopulatedEvent() {
			// This bypasses the list event mechanism; only listeners implementing
			// CommandRecordListListener are told of the reload.
			List<ListEventListener> listeners = (List<ListEventListener>) (List) updates.getListEventListeners();
			for (ListEventListener l : listeners) {
				if (l instanceof CommandRecordListListener) {
					((CommandRecordListListener)l).listRepopulated(this);
				}
			}
		}

		//-----------------------------------------------------------------------------------------
		public void clear() {
			// Runs the base class clear, then tells CommandRecordListListener implementations the
			// list was emptied.
			super.clear();

			List<ListEventListener> listeners = (List<ListEventListener>) (List) updates.getListEventListeners();
			for (ListEventListener l : listeners) {
				if (l instanceof CommandRecordListListener) {
					((CommandRecordListListener)l).listCleared(this);
				}
			}
		}
	}

	//=========================================================================================
	interface CommandRecordListListener extends ListEventListener<CommandRecord> {
		/**
		 * Bulk notifications for a reload from file and for clearing, which ordinary list events
		 * do not carry.
		 */
		public void listRepopulated(CommandRecordList source);
		public void listCleared(CommandRecordList source);
	}

	//=========================================================================================
	public interface PrefsProvider {
		/**
		 * The history's preference source; isTesting returning true answers Yes to the
		 * capacity-shrink confirmation without showing a dialog.
		 */
		int getCapacity();
		boolean saveCommands();
		boolean saveDuplicates();
		boolean saveQuitAndExit();
		File getCommandFile();
		boolean isTesting();
	}

	/**
	 * Reads the stored preferences on every call, so changes take effect without rebuilding the
	 * collection; the command file is History.xml in the preferences directory.
	 */
	private static class ProductionPrefsProvider implements PrefsProvider {
		public int getCapacity() {
			return CmdHistoryPrefs.getCommandCapacity();
		}

		public boolean saveCommands() {
			return CmdHistoryPrefs.getSaveToFile();
		}

		public boolean saveDuplicates() {
			return CmdHistoryPrefs.getSaveDuplicates();
		}

		public boolean saveQuitAndExit() {
			return CmdHistoryPrefs.getSaveExitQuit();
		}

		public File getCommandFile() {
			return new File(FileUtils.getPreferencesDirectory(), COMMAND_FILE_NAME);
		}

		public boolean isTesting() {
			return false;
		}
	}
}
