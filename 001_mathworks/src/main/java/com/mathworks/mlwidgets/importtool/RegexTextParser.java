package com.mathworks.mlwidgets.importtool;

import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexTextParser {

	public static int DEFAULT_CHARACTER_BUFFER_SIZE = 4096;

	public static String TEST_CRNL_REGEX          = ".*?(\\r\\n)";
	public static String TEST_CR_REGEX            = ".*?(\\r)";
	public static String TEST_NL_REGEX            = ".*?(\\n)";
	public static String TEST_TAB_REGEX           = ".*?(\\t+).+?";
	public static String TEST_COMMA_REGEX         = ".*?(,+).+?";
	public static String TEST_SPACE_REGEX         = ".*?( +).+?";
	public static String TEST_SINGLE_QUOTE_REGEX  = "(').*?\\1";
	public static String TEST_DOUBLE_QUOTE_REGEX  = "(\").*?\\1";
	public static String TEST_ANY_SEPARATOR_REGEX = ".+?([^a-zA-Z0-9]+).+?\\1.*?([^a-zA-Z0-9'\"]+).+?\\2";

	public static String PATTERN_CR           = "\\r";
	public static String PATTERN_NL           = "\\n";
	public static String PATTERN_CRNL         = "\\r\\n";
	public static String PATTERN_TAB          = "\\t";
	public static String PATTERN_COMMA        = ",";
	public static String PATTERN_SPACE        = " ";
	public static String PATTERN_SINGLE_QUOTE = "'";
	public static String PATTERN_DOUBLE_QUOTE = "\"";

	private File fInputFile;
	private String fRowRegex;
	private String fColRegex;
	private String fQuoteRegex;
	private int fNumIgnoreLines;
	private int fNumBufferRows = -1;

	private RandomAccessFile fDataStream = null;
	private ArrayList<ArrayList<String>> fCurrentWindow = null;
	private Stack fRowStack = new Stack();

	private boolean fFixedWidth = false;
	private ArrayList<Integer> fFixedWidthColumnPositions = null;
	private double fFixedWidthRowPercentHit = 0.75;
	private double fFixedWidthColPercentHit = 0.25;

	public RegexTextParser(File inPutFile, String rowRegex, String colRegex, String quoteRegex, int numIgnoreLines, int numBufferRows) throws IOException {
		this.fInputFile = inPutFile;
		this.fRowRegex = rowRegex;
		this.fColRegex = colRegex;
		this.fQuoteRegex = quoteRegex;
		this.fNumIgnoreLines = numIgnoreLines;
		this.fNumBufferRows = numBufferRows;
		reset();
	}

	public RegexTextParser(File inPutFile, int numIgnoreLines, int numBufferRows) throws IOException {
		this.fInputFile = inPutFile;
		this.fRowRegex = rowSeparatorToRegex("(\r\n)|(\r)|(\n)");
		this.fColRegex = columnSeparatorToRegex("^");
		this.fQuoteRegex = quoteSeparatorToRegex("",false);
		this.fNumIgnoreLines = numIgnoreLines;
		this.fNumBufferRows = numBufferRows;
		// The detection sample is sized by numBufferRows. A value of -1 scans the whole file.
		this.fFixedWidth = isFixedWidth(inPutFile, numBufferRows);
		reset();
	}

	public File getInputFile() {
		return fInputFile;
	}

	public void setInputFile(File inputFile) throws IOException {
		fInputFile = inputFile;
		reset();
	}

	public String getRowRegex() {
		return fRowRegex;
	}

	/**
	 * When a fixed-size window is loaded, the parser rewinds to the window start and re-parses the
	 * same rows with the new regex, with no ignore lines. Otherwise it parses again from the
	 * current position.
	 */
	public ArrayList<ArrayList<String>> setRowRegex(String rowRegex) throws IOException {
		if(fDataStream!=null) {
			if(fNumBufferRows!=-1&&fCurrentWindow!=null) {
				rewindCurrentWindow();
				fRowRegex = rowRegex;
				fCurrentWindow = fFixedWidth ? parseFixedStream(fDataStream,fRowRegex,getFixedWidthColumnPositions(),0,fNumBufferRows,fRowStack) : parseStream(fDataStream,fRowRegex,fColRegex,fQuoteRegex,0,fNumBufferRows,fRowStack);
			} else {
				fRowRegex = rowRegex;
				fCurrentWindow = null;
				parseCurrentWindow();
			}
		}
		return fCurrentWindow;
	}

	public String getColRegex() {
		return fColRegex;
	}

	public ArrayList<ArrayList<String>> setColRegex(String colRegex) throws IOException {
		if(fDataStream!=null) {
			if(fNumBufferRows!=-1&&fCurrentWindow!=null) {
				rewindCurrentWindow();
				fColRegex = colRegex;
				fCurrentWindow = fFixedWidth ? parseFixedStream(fDataStream,fRowRegex,getFixedWidthColumnPositions(),0,fNumBufferRows,fRowStack) : parseStream(fDataStream,fRowRegex,fColRegex,fQuoteRegex,0,fNumBufferRows,fRowStack);
			} else {
				fColRegex = colRegex;
				fCurrentWindow = null;
				parseCurrentWindow();
			}
		}
		return fCurrentWindow;
	}

	public String getQuoteRegex() {
		return fQuoteRegex;
	}

	public ArrayList<ArrayList<String>> setQuoteRegex(String quoteRegex) throws IOException {
		if(fDataStream!=null) {
			if(fNumBufferRows!=-1&&fCurrentWindow!=null) {
				rewindCurrentWindow();
				fQuoteRegex = quoteRegex;
				fCurrentWindow = fFixedWidth ? parseFixedStream(fDataStream,fRowRegex,getFixedWidthColumnPositions(),0,fNumBufferRows,fRowStack) : parseStream(fDataStream,fRowRegex,fColRegex,fQuoteRegex,0,fNumBufferRows,fRowStack);
			} else {
				fQuoteRegex = quoteRegex;
				fCurrentWindow = null;
				parseCurrentWindow();
			}
		}
		return fCurrentWindow;
	}

	/**
	 * Pops one saved row-start offset for each row in the window and seeks there each time. The
	 * stream ends up at the start of the oldest popped row, ready to be parsed again. Failures
	 * while popping or seeking are ignored.
	 */
	private void rewindCurrentWindow() {
		int numLines = fCurrentWindow.size();
		for(int line=0;line<numLines;line++) {
			try { fDataStream.seek((Long)fRowStack.pop()); } catch(Exception e) { }
		}
	}

	public int getNumIgnoreLines() {
		return fNumIgnoreLines;
	}

	/**
	 * Changing the ignore count reopens the file and parses again from the start.
	 */
	public ArrayList<ArrayList<String>> setNumIgnoreLines(int numIgnoreLines) throws IOException {
		fNumIgnoreLines = numIgnoreLines;
		reset();
		fCurrentWindow = null;
		return parseCurrentWindow();
	}

	public int getNumBufferRows() {
		return fNumBufferRows;
	}

	public ArrayList<ArrayList<String>> setNumBufferRows(int numBufferRows) throws IOException {
		// Check for invalid input
		if(numBufferRows<-1) {
			throw new IOException("Can't have negative number of buffered rows.");
		}

		// If we need to reset the buffer
		if(numBufferRows==-1) {
			// Reset the number of rows and re-parse the current window
			fNumBufferRows = numBufferRows;
			reset();
			fCurrentWindow = null;
			parseCurrentWindow();
		}

		// If we need to only remove rows and reverse
		else if(numBufferRows<fNumBufferRows) {
			// Read the proper amount of rows
			for(int row=numBufferRows;row<fNumBufferRows;row++) {
				unreadRow(fDataStream,fRowRegex,fColRegex,fQuoteRegex);
				fRowStack.pop();
				fCurrentWindow.remove(fCurrentWindow.size()-1);
			}
		}

		// If we need to only read rows
		else {
			// If we were set to read all, re-parse current window
			if(fNumBufferRows==-1) {
				fNumBufferRows = numBufferRows;
				fCurrentWindow = null;
				parseCurrentWindow();
			}

			// If we reading a few more rows, only read the remaining
			else {
				// Growing the window reads only the extra rows and stops at end of file. The
				// start offset of each row read is pushed onto fRowStack.
				for(int row=fNumBufferRows;row<numBufferRows;row++) {
					try
					{
						long rowStart = fDataStream.getFilePointer();
						ArrayList<String> rowData = readRow(fDataStream,fRowRegex,fColRegex,fQuoteRegex);
						if(rowData==null) break;
						fRowStack.push(new Long(rowStart));
						fCurrentWindow.add(rowData);
						if(fDataStream.getFilePointer()>=fDataStream.length()) break;
					}
					catch(EOFException ex)
					{ break; }
				}
			}
		}

		// Update the window size parameter and return
		fNumBufferRows = numBufferRows;
		return fCurrentWindow;
	}

	public void reset() throws IOException {
		close();
		open();
	}

	public void open() throws IOException {
		fDataStream = new RandomAccessFile(fInputFile,"r");
	}

	/**
	 * Closing also drops the window and the saved row offsets, since they refer to this stream.
	 */
	public void close() throws IOException {
		if(fDataStream!=null) fDataStream.close();
		fDataStream = null;
		fCurrentWindow = null;
		fRowStack.clear();
	}

	public ArrayList<ArrayList<String>> parseCurrentWindow() throws IOException {
		if(fDataStream==null) {
			reset();
		}

		// A value of -1 means the whole file is parsed into the window.
		if(fNumBufferRows==-1) {
			fCurrentWindow = parseAll();
		}

		if(fCurrentWindow==null) {
			if(fFixedWidth) {
				fCurrentWindow = parseFixedStream(fDataStream,fRowRegex,getFixedWidthColumnPositions(),fNumIgnoreLines,fNumBufferRows,fRowStack);
			} else {
				fCurrentWindow = parseStream(fDataStream,fRowRegex,fColRegex,fQuoteRegex,fNumIgnoreLines,fNumBufferRows,fRowStack);
			}
		}
		return fCurrentWindow;
	}

	public ArrayList<ArrayList<String>> moveWindow(int numRowsMove) throws IOException {
		if(fDataStream==null) {
			reset();
			fCurrentWindow = new ArrayList<ArrayList<String>>();
		}

		if(numRowsMove<0) {
			// Backs up by the requested count plus the window size, because the stream sits after
			// the window's last row. Example: window 10, move -3 undoes 13 rows and then reads 10.
			// Saved offsets are used first, and rows are scanned backward only when the stack is
			// empty.
			for(int i=0,n=(Math.abs(numRowsMove)+fNumBufferRows);i<n;i++) {
				if(fRowStack.size()>0) {
					fDataStream.seek((Long)fRowStack.pop());
				} else {
					unreadRow(fDataStream,fRowRegex,fColRegex,fQuoteRegex);
                }
			}
			fCurrentWindow = parseStream(fDataStream, fRowRegex, fColRegex, fQuoteRegex, 0, fNumBufferRows, fRowStack);
		} else {
			for(int i=0;i<numRowsMove;i++) {
				try {
					if(fDataStream.getFilePointer()>=fDataStream.length()) break;
					// Keeps the window at fNumBufferRows rows and keeps the offset stack aligned
					// with it, oldest first. Exceptions inside this loop are ignored.
					while(fCurrentWindow.size()>=fNumBufferRows) { fCurrentWindow.remove(0); fRowStack.removeElementAt(0); }
					// The start offset is recorded before the read, so a later seek to it re-reads
					// this row.
					fRowStack.add(new Long(fDataStream.getFilePointer()));
					ArrayList<String> rowData = readRow(fDataStream,fRowRegex,fColRegex,fQuoteRegex);
					fCurrentWindow.add(rowData);
					if(fDataStream.getFilePointer()>=fDataStream.length()) break;
				} catch(Exception ex)
				{ }
			}
		}

		return fCurrentWindow;
	}

	public ArrayList<ArrayList<String>> parseAll() throws IOException {
		if(fFixedWidth) {
			return parseAllFixedWidth();
		} else {
			return parseFile(fInputFile,fRowRegex,fColRegex,fQuoteRegex,fNumIgnoreLines,-1);
		}
	}

	public void setFixedWidthColumnPositions(ArrayList<Integer> cols) {
		fFixedWidthColumnPositions = cols;
	}

	public ArrayList<Integer> getFixedWidthColumnPositions() throws IOException {
		if(fFixedWidthColumnPositions!=null) {
			return fFixedWidthColumnPositions;
		}

		// Positions are computed lazily, once, and cached. A set list takes priority. When not
		// fixed width the result can stay null.
		if(fFixedWidth) {

			//Find the black list
			HashMap<String,Integer> delims = findDelimeters(fInputFile,fNumBufferRows);
			char blackListChar = ' ';
			if(delims.containsKey(PATTERN_SPACE)) {
				blackListChar = ' ';
			} else if(delims.containsKey(".")) {
				blackListChar = '.';
			}

			//Calculate the fixed width column positions
			fFixedWidthColumnPositions = getFixedWidthCharacterPositions(fInputFile,fRowRegex,blackListChar,fNumIgnoreLines,fNumBufferRows,fFixedWidthRowPercentHit,fFixedWidthColPercentHit);
		}
		return fFixedWidthColumnPositions;
	}

	public void addFixedWidthColumnPosition(int col) throws IOException {
		// The positions list must already exist, either from getFixedWidthColumnPositions or from
		// setFixedWidth. The list is kept sorted ascending and holds no duplicates.
		if(fFixedWidthColumnPositions.contains(new Integer(col))==false) {
			fFixedWidthColumnPositions.add(new Integer(col));
			Collections.sort(fFixedWidthColumnPositions,
							 new Comparator() {
								public int compare(Object obj1, Object obj2) {
									Integer num1 = (Integer)obj1;
									Integer num2 = (Integer)obj2;
									return (num1.intValue()-num2.intValue());
								}
							 });
		}
	}

	public void removeFixedWidthColumnPosition(int col) throws IOException {
		fFixedWidthColumnPositions.remove(new Integer(col));
	}

	private ArrayList<ArrayList<String>> parseAllFixedWidth() throws IOException {
		return parseFixedFile(fInputFile,fRowRegex,getFixedWidthColumnPositions(),fNumIgnoreLines,fNumBufferRows);
	}

	public boolean isFixedWidth() {
		return fFixedWidth;
	}

	public void setFixedWidth(boolean fixedWidth) throws IOException {
		// When the file does not look fixed width, an empty list is used so the user can add
		// boundaries by hand.
		if(fixedWidth&&fFixedWidthColumnPositions==null) {
			if(isFixedWidth(fInputFile,DEFAULT_CHARACTER_BUFFER_SIZE)==false) {
				fFixedWidthColumnPositions = new ArrayList<Integer>();
			} else {
				fFixedWidthColumnPositions = getFixedWidthCharacterPositions(fInputFile,DEFAULT_CHARACTER_BUFFER_SIZE);
			}
		}
		fFixedWidth = fixedWidth;
	}

	public double getFixedWidthRowPercentHit() { return fFixedWidthRowPercentHit; }

	public void setFixedWidthRowPercentHit(double percent) { fFixedWidthRowPercentHit = percent; }

	public double getFixedWidthColPercentHit() { return fFixedWidthColPercentHit; }

	public void setFixedWidthColPercentHit(double percent) { fFixedWidthColPercentHit = percent; }

	public static ArrayList<ArrayList<String>> parseFile(File dataFile, String rowRegEx, String colRegEx, String quoteRegEx, int numIgnoreLines) throws IOException {
		return parseFile(dataFile,rowRegEx,colRegEx,quoteRegEx,numIgnoreLines,-1);
	}

	public static ArrayList<ArrayList<String>> parseFile(File dataFile, String rowRegEx, String colRegEx, String quoteRegEx, int numIgnoreLines, int numRows) throws IOException {
		RandomAccessFile dataStream = new RandomAccessFile(dataFile, "r");
		ArrayList<ArrayList<String>> data = parseStream(dataStream,rowRegEx,colRegEx,quoteRegEx,numIgnoreLines,numRows,null);
		dataStream.close();
		return data;
	}

	/**
	 * rowTrackerStack, when given, receives the start offset of every row read, including ignored
	 * rows and the final failed read at end of file. numRows -1 reads to the end. Ignore lines are
	 * counted only over non-empty rows.
	 */
	public static ArrayList<ArrayList<String>> parseStream(RandomAccessFile dataStream,String rowRegEx, String colRegEx, String quoteRegEx, int numIgnoreLines, int numRows, Stack rowTrackerStack) throws IOException {
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		int rowCount = 0, lineCount = 0;
		while(rowCount<numRows||numRows==-1) {
			//Keep track of the last start position in case we pass it
			if(rowTrackerStack!=null) {
				rowTrackerStack.push(new Long(dataStream.getFilePointer()));
			}

			//Read the first row
			ArrayList<String> rowData = readRow(dataStream,rowRegEx,colRegEx,quoteRegEx);

			//If we read something
			if(rowData != null && rowData.size() > 0) {
				lineCount++;
				if(lineCount>numIgnoreLines) {
					rowCount++;
					data.add(rowData);
				}
			}
			//Otherwise end of file
			else {
				break;
			}
		}
		return data;
	}

	public static ArrayList<String> readRow(RandomAccessFile dataStream, String rowRegEx, String colRegEx, String quoteRegEx) throws IOException {
		//Compile the regular expressions
		Pattern pattern = Pattern.compile(rowRegEx,Pattern.DOTALL);

		//Read first row string
		StringBuilder readChars = new StringBuilder();
		int curChar = dataStream.read();
		long lastPos = 0;

		//If we didn't read anything, return null
		if(curChar==-1) return null;

		//Read in the first characters
		readChars.append((char)curChar);

		//Find the start of the row string
		Matcher results = pattern.matcher(readChars);
		// Grows the buffer one byte at a time until the whole buffer matches the row regex with
		// DOTALL. Each byte is cast straight to a char, so multi-byte encodings come out as
		// separate chars. With the default "(.*)((\r\n|\r|\n)+)" the first match is reached at the
		// first line break.
		while(!results.matches() && curChar!=-1) {

			//Read another character
			curChar = dataStream.read();

			//Append it to the character string
			if(curChar>-1) {
				readChars.append((char)curChar);
				results = pattern.matcher(readChars);
			}
		}

		//Find the end of the row string
		while(results.matches() && curChar!=-1) {

			//Remeber position before next char
			lastPos = dataStream.getFilePointer();

			//Read another character
			curChar = dataStream.read();

			//If it gave us another char in the group, append it
			if(curChar>-1) {
				readChars.append((char)curChar);
				results = pattern.matcher(readChars);
			}
		}

		//If we didn't reach the end of the file
		if(curChar!=-1) {
			//Set the position back to before the last character read
			dataStream.seek(lastPos);

			//Back up one spot from the end to handle the last regex char we read
			readChars.setLength(readChars.length()-1);
		}

		//Apply the column regex to the string
		return extractColumns(rowRegEx,colRegEx,quoteRegEx,readChars);
	}

	public static ArrayList<String> unreadRow(RandomAccessFile dataStream, String rowRegEx, String colRegEx, String quoteRegEx) throws IOException {

		//Compile the regular expressions
		Pattern pattern = Pattern.compile(rowRegEx,Pattern.DOTALL);

		//Read first row backwords
		StringBuilder readChars = new StringBuilder();
		StringBuilder readCharsBwd = new StringBuilder();

		// Steps back one byte from the current position. A position of 0 or 1 is treated as the
		// start of the file and throws, so the first row cannot be unread.
		long lastPos = dataStream.getFilePointer()-1;
		if(lastPos<=0) {
			throw new IOException("Already at beginning of file! Can't reverse rows.");
		}
		dataStream.seek(lastPos);
		int curChar = dataStream.read();
		dataStream.seek(lastPos);
		readCharsBwd.append((char)curChar);

		//Find the reverse version of the string
		Matcher results = pattern.matcher(readCharsBwd);
		// The first backward pass collects the delimiter run that ends the previous row, working
		// right to left until it alone matches the row regex.
		while(!results.matches() && curChar!=-1 && lastPos>0) {

			//Read another character backwords
			lastPos--;
			dataStream.seek(lastPos);
			curChar = dataStream.read();
			dataStream.seek(lastPos);

			//Append it to the character string
			if(curChar>-1) {
				readCharsBwd.insert(0,(char)curChar);
				results = pattern.matcher(readCharsBwd);
			}
		}
		readChars.append(readCharsBwd.toString());

		//Find the reverse version of the row string
		readCharsBwd.setLength(0);
		results = pattern.matcher(readCharsBwd);
		// The second pass keeps prepending bytes and tries each prefix of the buffer against the
		// row regex. When a prefix matches, the part after it is moved into readChars. The loop
		// ends when the whole buffer matches or the start of the file is reached.
		while(!results.matches() && curChar!=-1 && lastPos>0) {

			//Read another character backwords
			lastPos--;
			dataStream.seek(lastPos);
			curChar = dataStream.read();
			dataStream.seek(lastPos);

			//Append it to the character string and match
			if(curChar>-1) {
				readCharsBwd.insert(0,(char)curChar);
				results = pattern.matcher(readCharsBwd);

				//Shorten the backwards string until full match
				for(int i=readCharsBwd.length();i>=0;i--) {
					String subReadChars = readCharsBwd.substring(0,i);
					Matcher subResults = pattern.matcher(subReadChars);
					if(subResults.matches()) {
						if(i>1) {
							readChars.insert(0,readCharsBwd.substring(i,readCharsBwd.length()-1));
						}
						readCharsBwd.setLength(i);
						results = pattern.matcher(readCharsBwd);
						break;
					}
				}
			}
		}

		//Position the reader at the start of the found row
		if(lastPos>0) dataStream.seek(lastPos+readCharsBwd.length());
		else readChars.insert(0,readCharsBwd);

		//Apply the column regex to the string
		return extractColumns(rowRegEx,colRegEx,quoteRegEx,readChars);
	}

	public static ArrayList<String> extractColumns(String rowRegEx, String colRegEx, String quoteRegEx, CharSequence readChars) {
		//Compile the regular expressions
		Pattern rowPattern 	 = Pattern.compile(rowRegEx,Pattern.DOTALL);
		Pattern colPattern 	 = Pattern.compile(colRegEx,Pattern.DOTALL);
		Pattern quotePattern = Pattern.compile(quoteRegEx,Pattern.DOTALL);

		//Run the row string through the row pattern and save results
		StringBuilder rowChars = new StringBuilder();
		Matcher rowMatcher = rowPattern.matcher(readChars);
		// Only the first match of the row regex is used. Group 1 holds the row content without its
		// delimiters when the regex comes from rowSeparatorToRegex. Otherwise the whole match is
		// used.
		if(rowMatcher.find()) {
			if(rowMatcher.group(1)!=null) {
				rowChars.append(rowMatcher.group(1));
			} else {
				rowChars.append(rowMatcher.group());
			}
		} else {
			rowChars.append(readChars);
		}

		//Find all the column strings in the row string
		ArrayList<String> columns = new ArrayList<String>();

		//Look for quoted text
		StringBuffer rowCharsReplaced = new StringBuffer();
		Matcher quoteMatcher = quotePattern.matcher(rowChars);
		// Inside quoted segments, literal occurrences of the column text are swapped for this
		// placeholder so the split below leaves them alone. The swap uses String.replace, so it
		// only works when colRegEx is plain text rather than a pattern with metacharacters. Cell
		// text that already holds the placeholder would also be turned back into the delimiter.
		String colPatPlaceholderText = "_*_*_COL_PAT_*_*_";
		while(quoteMatcher.find()) {
			if(quoteMatcher.group(1)!=null) {
				// appendReplacement reads '$' and '\' in the replacement as group references and
				// escapes, so the replacement text is passed through quoteReplacement first.
				quoteMatcher.appendReplacement(rowCharsReplaced,Matcher.quoteReplacement(quoteMatcher.group(1).replace(colRegEx, colPatPlaceholderText)));
			} else {
				quoteMatcher.appendReplacement(rowCharsReplaced,Matcher.quoteReplacement(quoteMatcher.group().replace(colRegEx, colPatPlaceholderText)));
			}
		}
		quoteMatcher.appendTail(rowCharsReplaced);

		//Split the cleaned up string based on the delimeter
		String[] colSplit = colPattern.split(rowCharsReplaced);
		if(colSplit!=null && colSplit.length>0) {
			for(int i=0;i<colSplit.length;i++) {
				columns.add(colSplit[i].replace(colPatPlaceholderText,colRegEx));
			}
		}

		//Return the columns from the row
		return columns;
	}

	public static String rowSeparatorToRegex(String rowDelimeter) {
		return rowSeparatorToRegex(rowDelimeter,false);
	}

	public static String rowSeparatorToRegex(String rowDelimeter, boolean oneOrMore) {
		//Escape any special characters in the delimeter
		String escapedDelim = rowDelimeter.replace("\n",PATTERN_NL).replace("\r",PATTERN_CR).replace("\t",PATTERN_TAB);

		//Row content in the first group, one or more delimeters after it
		return "(." + (oneOrMore?"+":"*") + ")((" + escapedDelim + ")+)";
	}

	public static String quoteSeparatorToRegex(String quoteToken,boolean dualToken) {
		return quoteSeparatorToRegex(quoteToken,dualToken,true);
	}

	public static String quoteSeparatorToRegex(String quoteToken,boolean dualToken,boolean greedyMatch) {
		//If nothing passed in, default to empty
		if(quoteToken==null||quoteToken.length()==0) {
			quoteToken = "()";
		}

		//Otherwise,
		else {
			//Escape any special characters in the delimeter
			String escapedToken = quoteToken.replace("\n",PATTERN_NL).replace("\r",PATTERN_CR).replace("\t",PATTERN_TAB);

			//Ensure that we don't match more than the quote token
			String regexString = escapedToken + "(." + (greedyMatch?"+":"*") + "?)" + escapedToken;

			//If start and end quote characters are different
			if(dualToken) {

				//Allow for period matches in result (non-greedy)
				regexString = escapedToken+"."+(greedyMatch?"+":"*")+"?"+escapedToken;


				//Add a group around the entire string to be able to strip it out
				regexString = "(" + regexString + ")";
			}

			quoteToken = regexString;
		}

		return quoteToken;
	}

	public static String columnSeparatorToRegex(String colDelimeter) {
		//Escape any special characters in the delimeter
		return colDelimeter.replace("\n",PATTERN_NL).replace("\r",PATTERN_CR).replace("\t",PATTERN_TAB);
	}

	public static HashMap<String,Integer> findDelimeters(File dataFile, int numLines) throws IOException {
		//Initialize the output structure
		HashMap<String,Integer> commonTokens = new HashMap<String,Integer>();

		//Read a few characters from the beginning of the file
		StringBuilder sampleData = readPartialFile(dataFile,numLines);

		//Compile regular expressions
		Pattern crnlTokens			   = Pattern.compile(TEST_CRNL_REGEX,Pattern.DOTALL);
		Pattern crTokens			   = Pattern.compile(TEST_CR_REGEX,Pattern.DOTALL);
		Pattern nlTokens			   = Pattern.compile(TEST_NL_REGEX,Pattern.DOTALL);
		Pattern tabTokens  		 	   = Pattern.compile(TEST_TAB_REGEX,Pattern.DOTALL);
		Pattern commaTokens			   = Pattern.compile(TEST_COMMA_REGEX,Pattern.DOTALL);
		Pattern spaceTokens			   = Pattern.compile(TEST_SPACE_REGEX,Pattern.DOTALL);
		Pattern singleQuoteTokens      = Pattern.compile(TEST_SINGLE_QUOTE_REGEX,Pattern.DOTALL);
		Pattern doubleQuoteTokens      = Pattern.compile(TEST_DOUBLE_QUOTE_REGEX,Pattern.DOTALL);
		Pattern genericColumnTokens  = Pattern.compile(TEST_ANY_SEPARATOR_REGEX,Pattern.DOTALL);

		//Test for row tokens
		boolean foundRowSeperator   = false;

		foundRowSeperator = getMatchCount(commonTokens,sampleData,crnlTokens,PATTERN_CRNL) || foundRowSeperator;
		foundRowSeperator = getMatchCount(commonTokens,sampleData,crTokens,PATTERN_CR) || foundRowSeperator;
		foundRowSeperator = getMatchCount(commonTokens,sampleData,nlTokens,PATTERN_NL) || foundRowSeperator;

		//Test for column tokens
		getMatchCount(commonTokens,sampleData,tabTokens,PATTERN_TAB);
		getMatchCount(commonTokens,sampleData,commaTokens,PATTERN_COMMA);
		getMatchCount(commonTokens,sampleData,spaceTokens,PATTERN_SPACE);

		//Test for quote tokens
		getMatchCount(commonTokens,sampleData,singleQuoteTokens,PATTERN_SINGLE_QUOTE);
		getMatchCount(commonTokens,sampleData,doubleQuoteTokens,PATTERN_DOUBLE_QUOTE);

		//Check for matches to generic column delimiter (used for fixed width files)
		Matcher genericColumnMatches = genericColumnTokens.matcher(sampleData);
		while(genericColumnMatches.find()) {

			//Record each token there was a match to
			for(int groupNum=1;groupNum<=genericColumnMatches.groupCount();groupNum++) {
				if(!commonTokens.containsKey(genericColumnMatches.group(groupNum))) {

					commonTokens.put(genericColumnMatches.group(groupNum),new Integer(1));
				} else {

					Integer count = commonTokens.get(genericColumnMatches.group(groupNum))+1;
					commonTokens.remove(genericColumnMatches.group(groupNum));
					commonTokens.put(genericColumnMatches.group(groupNum),count);
				}
			}
		}

		//Return the list of common tokens found
		return commonTokens;
	}

	private static boolean getMatchCount(HashMap<String,Integer> commonTokens,StringBuilder sampleData,Pattern tokenPattern,String token) {
		//Check for match to the pattern
		boolean tokenFound = false;
		Matcher tabMatches = tokenPattern.matcher(sampleData);
		int tabLineMatches = 0;
		// The count starts at 1 and the loop adds one more for the final failed find. The stored
		// value is therefore one more than the real number of matches.
		boolean result = tabMatches.find();
		if(result) {
			tabLineMatches = 1;
			while(result) {
				result = tabMatches.find();
				tabLineMatches++;
			}
			commonTokens.put(token,new Integer(tabLineMatches));
			tokenFound = true;
		}
		return tokenFound;
	}

	public static ArrayList<Integer> findBlocks(ArrayList<ArrayList<String>> data) {
		ArrayList<Integer> blocks = new ArrayList<Integer>();

		//Add the first block as it will always be there
		blocks.add(new Integer(0));

		//Find all the discrepencies in column count
		for(int i=1;i<data.size();i++) {
			if(data.get(i-1).size()!=data.get(i).size()) {
				blocks.add(new Integer(i));
			}
		}

		//Return the block row counts
		return blocks;
	}

	/**
	 * The chosen row delimiter is passed on, but the three-argument overload only runs the default
	 * position scan and ignores it.
	 */
	public static boolean isFixedWidth(File dataFile, int maxNumChars) throws IOException {

		//Delimeters
		HashMap<String,Integer> delims = findDelimeters(dataFile,maxNumChars);
		String rowDelim = PATTERN_CRNL;
		if(delims.containsKey(PATTERN_CRNL)) {
			rowDelim = PATTERN_CRNL;
		} else if(delims.containsKey(PATTERN_CR)) {
			rowDelim = PATTERN_CR;
		} else if(delims.containsKey(PATTERN_NL)) {
			rowDelim = PATTERN_NL;
		}

		return isFixedWidth(dataFile,maxNumChars,rowDelim);
	}

	public static boolean isFixedWidth(File dataFile, int numBufferRows, String rowDelimRegex) throws IOException {
		int scoreThreshold = 0;
		return getFixedWidthCharacterPositions(dataFile,numBufferRows)!=null;
	}

	public static ArrayList<Integer> getFixedWidthCharacterPositions(File dataFile, int numBufferRows) throws IOException {

		//Find the delimeters in a sample of the file
		HashMap<String,Integer> delims = findDelimeters(dataFile,(numBufferRows>0 ? numBufferRows*80 : -1));
		String rowRegex = rowSeparatorToRegex("(\r\n)|(\r)|(\n)");
		
		//Find the black list
		char blackListChar = ' ';
		if(delims.containsKey(PATTERN_SPACE)) {
			blackListChar = ' ';
		} else if(delims.containsKey(".")) {
			blackListChar = '.';
		}

		//Return the fixed width column positions
		return getFixedWidthCharacterPositions(dataFile, rowRegex, blackListChar, 0, numBufferRows, 0.75, 0.25);
	}

	public static ArrayList<Integer> getFixedWidthCharacterPositions(File dataFile, String rowRegex, char blackListChar, int numIgnoreLines, int numBufferLines, double stepRowsPercentHit, double stepColPercentHit) throws IOException {
		boolean fixedWidth = false;
		ArrayList<Integer> fixedWidthStepPositions = new ArrayList<Integer>();

		//Read in a subset of the file rows
		RandomAccessFile dataStream = new RandomAccessFile(dataFile, "r");
		int rowCount = 0;
		ArrayList<String> sampleRows = new ArrayList<String>();
		if(numBufferLines==-1) {
			// Reading to end of file expects each readRow to give a non-null list. rowData.get(0)
			// holds the whole line because the column regex never splits.
			while(dataStream.getFilePointer()!=dataStream.length()) {

				//Read the first row
				ArrayList<String> rowData = readRow(dataStream,rowRegex,columnSeparatorToRegex("^"),quoteSeparatorToRegex("",false));

				rowCount++;

				//If we passed the ignore lines, track it
				if(rowCount>numIgnoreLines) {
					sampleRows.add(rowData.get(0));
				}
			}
		} else {
			while(rowCount<(numIgnoreLines+numBufferLines)&&dataStream.getFilePointer()!=dataStream.length()) {

				//Read the first row
				ArrayList<String> rowData = readRow(dataStream,rowRegex,columnSeparatorToRegex("$"),quoteSeparatorToRegex("",false));

				rowCount++;

				//If we passed the ignore lines, track it
				if(rowCount>numIgnoreLines) {
					sampleRows.add(rowData.get(0));
				}
			}
		}
		dataStream.close();

		//Find the stepping discrepencies
		HashMap<Integer,Integer> stepCounts = new HashMap<Integer,Integer>();
		HashMap<Integer,Integer> stepPosCount = new HashMap<Integer,Integer>();

		//Compile the match pattern
		String blackListStr = blackListChar + "";
		blackListStr.replace(".","\\." );
		blackListStr.replace("[","\\[" );
		blackListStr.replace("]","\\]" );
		blackListStr.replace("^","\\^" );
		// The replace results are not stored, so blackListStr stays the raw character. The pattern
		// matches any other character followed by the blacklist character. The position stored is
		// the index of that blacklist character.
		Pattern blackListPositions = Pattern.compile("[^" + blackListChar + "][" + blackListStr + "]");

		//Find the line and column discrepencies, and delimeter positions
		//To simulate a fixed width file, need any white space overwritten or empty space
		//In other words, cannot have any single or none spaces denoting possible delimeters
		for(int i=0;i<sampleRows.size();i++) {
			//Check the number of steps in row
			Integer row = new Integer(sampleRows.get(i).length());
			Integer count = new Integer(0);
			if(stepCounts.containsKey(row)) {
				count = stepCounts.get(row);
				stepCounts.remove(row);
			}
			count = count + 1;
			stepCounts.put(row,count);
			// A row length counts as fixed width once it occurs in more than stepRowsPercentHit of
			// the sampled rows. Example: 20 rows at 0.75 needs a length shared by at least 16
			// rows.
			if(count>(sampleRows.size()*stepRowsPercentHit)) fixedWidth = true;

			//Check the positions of breaks
			Matcher blacklistedMatches = blackListPositions.matcher(sampleRows.get(i));
			while(blacklistedMatches.find()) {
				Integer step = new Integer(blacklistedMatches.start()+1);
				Integer stepCount = new Integer(0);
				if(stepPosCount.containsKey(step)) {
					stepCount = stepPosCount.get(step);
					stepPosCount.remove(step);
				}
				stepCount = stepCount + 1;
				stepPosCount.put(step,stepCount);
				// A break position is kept once more than stepColPercentHit of the rows have it.
				// Example: 20 rows at 0.25 needs 6 hits. Each position is added only once.
				if(stepCount>(sampleRows.size()*stepColPercentHit)&&!fixedWidthStepPositions.contains(step)) {
					fixedWidthStepPositions.add(step);
				}
			}

		}

		//Check if we met our thresholds
		if(fixedWidth==false) {
			// A null result means not fixed width, which isFixedWidth relies on.
			return null;
		} else {
			//Return positions
			Collections.sort(fixedWidthStepPositions,
							 new Comparator() {
								public int compare(Object obj1, Object obj2) {
									Integer num1 = (Integer)obj1;
									Integer num2 = (Integer)obj2;
									return (num1.intValue()-num2.intValue());
								}
							 });
			return fixedWidthStepPositions;
		}
	}

	private static StringBuilder readPartialFile(File dataFile, int numChars) throws IOException {
		//Initialize the output structure
		int totalRead = 0;
		StringBuilder sampleData = new StringBuilder();

		//Stream through the file
		FileReader dataReader = new FileReader(dataFile);
		if(numChars<=0) {
			//Read the file
			int nextCharacter = dataReader.read();

			//Keep reading until we reach the end of the file
			while(nextCharacter!=-1) {
				sampleData.append((char)nextCharacter);
				nextCharacter = dataReader.read();
			}

			dataReader.close();
		} else {
			//Read the file
			int nextCharacter = dataReader.read();

			//Keep reading until we have all the character or reach the end of the file
			while(nextCharacter!=-1&&totalRead<numChars) {
				sampleData.append((char)nextCharacter);
				nextCharacter = dataReader.read();
				totalRead++;
			}

			dataReader.close();
		}

		//Return the buffered partial file
		return sampleData;
	}

	public static ArrayList<ArrayList<String>> parseFixedFile(File dataFile, int numIgnoreLines, int numBufferRows) throws IOException {
		return parseFixedFile(dataFile,
							  rowSeparatorToRegex("(\r\n)|(\r)|(\n)"),
							  getFixedWidthCharacterPositions(dataFile,numBufferRows),
							  numIgnoreLines,
							  numBufferRows);
	}

	public static ArrayList<ArrayList<String>> parseFixedFile(File dataFile, String rowDelimeter, ArrayList<Integer> fixedWidthCols, int numIgnoreLines, int numBufferRows) throws IOException {
		RandomAccessFile dataStream = new RandomAccessFile(dataFile, "r");
		ArrayList<ArrayList<String>> data = parseFixedStream(dataStream,rowDelimeter,fixedWidthCols,numIgnoreLines,numBufferRows,null);
		dataStream.close();
		return data;
	}

	public static ArrayList<ArrayList<String>> parseFixedStream(RandomAccessFile dataStream,String rowDelimeter, ArrayList<Integer> fixedWidthCols,  int numIgnoreLines, int numBufferRows, Stack rowTrackerStack) throws IOException {
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		int rowCount = 0, lineCount = 0;

		while(rowCount<numBufferRows||numBufferRows==-1) {
			//Keep track of the last start position in case we pass it
			if(rowTrackerStack!=null) {
				rowTrackerStack.push(new Long(dataStream.getFilePointer()));
			}

			//Read the first row
			ArrayList<String> rowData = readRow(dataStream,rowDelimeter,columnSeparatorToRegex("^"),quoteSeparatorToRegex("",false));

			//If we read something
			if(rowData != null && rowData.size() > 0) {
				lineCount++;
				if(lineCount>numIgnoreLines) {
					rowCount++;
					// Only rows longer than the first boundary are cut. Shorter rows stay as a
					// single column. Example: boundaries [5,12] on a 20-char line give [0,5),
					// [5,12), [12,20).
					if(rowData.size()==1&&fixedWidthCols!=null&&fixedWidthCols.size()>0&&rowData.get(0).length()>fixedWidthCols.get(0).intValue()) {
						String unsplitText = rowData.get(0);
						rowData.clear();

						// Text before the first boundary becomes its own column unless that
						// boundary is 0.
						if(fixedWidthCols.get(0).intValue()!=0) rowData.add(unsplitText.substring(0,fixedWidthCols.get(0).intValue()));

						for(int i=0;i<fixedWidthCols.size();i++) {
							int startCol = fixedWidthCols.get(i).intValue();
							int endCol = unsplitText.length();
							if(i<fixedWidthCols.size()-1) {
								endCol = fixedWidthCols.get(i+1).intValue();
								if(endCol>=unsplitText.length()) endCol = unsplitText.length();
							}
							if(startCol>unsplitText.length() || endCol>unsplitText.length()) break;
							else {
								rowData.add(unsplitText.substring(startCol,endCol));
							}
						}
					}
					data.add(rowData);
				}
			}
			//Otherwise end of file
			else {
				break;
			}
		}
		return data;
	}

	public static void main(String[] args) {
		String srcPath = "\\\\fileserver.example\\someuser\\Documents\\current\\datafiles\\";
		String[] srcNames = { "weightLossData.txt", "AlaskaElectricityData.txt", "ERPdata.txt", "ThreeChanData.txt", "autodata2.txt", "datafile.txt", "ImageData.txt" };

		try {
			for(int fileSel=0;fileSel<srcNames.length;fileSel++) {
				System.out.println("**************************************************");
				File importFile = new File(srcPath+srcNames[fileSel]);

				boolean isFixedWidth = isFixedWidth(importFile,-1);
				System.out.println("File " + importFile.getName() + " is" + (isFixedWidth ? "" : " not") + " fixed width.");
				if(isFixedWidth) {
					RegexTextParser parser = new RegexTextParser(importFile,0,-1);
					ArrayList<Integer> fixedWidths = parser.getFixedWidthColumnPositions();
					System.out.print("\tColumns: ");
					for(int i=0;i<fixedWidths.size();i++) {
						if(i>0) System.out.print(",");
						System.out.print(fixedWidths.get(i));
					}
					System.out.println("");
					
					ArrayList<ArrayList<String>> data = null;
					data = parser.parseCurrentWindow();
					
					int maxCols = -1;
					for(int i=0;i<data.size();i++) {
						if(data.get(i).size()>maxCols) maxCols = data.get(i).size();
					}
					System.out.println("Max Dimensions: " + data.size() + "x" + maxCols);
					System.out.println("******************************");
					for(int i=0;i<data.size();i++) {
						for(int j=0;j<data.get(i).size();j++) {
							System.out.print("[");
							System.out.print(data.get(i).get(j));
							System.out.print("]");
						}
						System.out.println("");
					}
					System.out.println("******************************");
				}
				System.out.println("**************************************************");
			}
		} catch(Exception ex) {
			System.err.println(ex.getMessage());
			ex.printStackTrace();
		}
	}

}
