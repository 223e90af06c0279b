// Stand-in for the platform's widget library (com.mathworks.widgets): the source of tokenizers, written from its callers.
package com.mathworks.widgets;

public class TokenizerFactory {
    private static final Tokenizer M_TOKENIZER = new Tokenizer();

    /** The tokenizer of the engine's language. */
    public static Tokenizer getMTokenizer() {
        return M_TOKENIZER;
    }

    /** The colour of a colour preference name ("Colors_M_Keywords"), or null. */
    public static java.awt.Color getColorFromName(String name) {
        return name == null ? null : com.mathworks.services.ColorPrefs.getColorPref(name);
    }
}
