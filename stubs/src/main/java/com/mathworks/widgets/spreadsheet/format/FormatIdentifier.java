// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet.format;

/** The numeric display formats, as the engine's format command names them. */
public enum FormatIdentifier {
    SHORT("short", "3.1416"),
    LONG("long", "3.141592653589793"),
    SHORT_E("shortE", "3.1416e+00"),
    LONG_E("longE", "3.141592653589793e+00"),
    SHORT_G("shortG", "3.1416"),
    LONG_G("longG", "3.14159265358979"),
    SHORT_ENG("shortEng", "3.1416e+000"),
    LONG_ENG("longEng", "3.14159265358979e+000"),
    BANK("bank", "3.14"),
    RATIONAL("rat", "355/113"),
    HEX("hex", "400921fb54442d18"),
    PLUS("+", "+");

    private final String fName;
    private final String fSample;

    FormatIdentifier(String name, String sample) {
        fName = name;
        fSample = sample;
    }

    public static FormatIdentifier getDefaultInstance() {
        return SHORT;
    }

    public String getName() {
        return fName;
    }

    public String getSample() {
        return fSample;
    }

    /** The format in which a value is edited: full precision. */
    public FormatIdentifier getEditorIdentifier() {
        return LONG_G;
    }

    public Formatter getFormatter() {
        return new Formatter(this, '.');
    }
}
