// Stand-in for the platform's widget library (com.mathworks.widgets): the source of tokenizers, written from its callers.
package com.mathworks.widgets;

public class TokenizerFactory {
    private static final Tokenizer M_TOKENIZER = new Tokenizer();

    /** The tokenizer of the engine's language. */
    public static Tokenizer getMTokenizer() {
        return M_TOKENIZER;
    }

    /** The tokenizers of the other languages that the editor colours, by content type. */
    private static final java.util.Map<String, Tokenizer> OTHER_TOKENIZERS = new java.util.HashMap<String, Tokenizer>();
    static {
        String c = "#include #define #if #ifdef #ifndef #else #endif auto break case char const continue default do double else enum extern "
                + "float for goto if int long return short signed sizeof static struct switch typedef union unsigned void volatile while";
        OTHER_TOKENIZERS.put(com.mathworks.widgets.text.cplusplus.CPlusPlusLanguage.INSTANCE.getMimeType(), new Tokenizer(
                new com.mathworks.widgets.text.cplusplus.CAndCPlusPlusSyntaxHighlighting(), "//", "/*", "*/", false,
                c + " bool catch class delete false namespace new private protected public template this throw true try using virtual"));
        OTHER_TOKENIZERS.put(com.mathworks.widgets.text.cuda.CudaLanguage.INSTANCE.getMimeType(), new Tokenizer(
                new com.mathworks.widgets.text.cuda.CudaSyntaxHighlighting(), "//", "/*", "*/", false,
                c + " __global__ __device__ __host__ __shared__ __constant__"));
        OTHER_TOKENIZERS.put(com.mathworks.widgets.text.java.JavaLanguage.INSTANCE.getMimeType(), new Tokenizer(
                new com.mathworks.widgets.text.java.JavaSyntaxHighlighting(), "//", "/*", "*/", false,
                "abstract boolean break byte case catch char class continue default do double else enum extends false final finally float for "
                + "if implements import instanceof int interface long new null package private protected public return short static super "
                + "switch this throw throws true try void while"));
        OTHER_TOKENIZERS.put(com.mathworks.widgets.text.xml.XMLLanguage.INSTANCE.getMimeType(), new Tokenizer(
                com.mathworks.widgets.text.xml.XMLSyntaxHighlighting.INSTANCE, null, "<!--", "-->", false, "<"));
        OTHER_TOKENIZERS.put(com.mathworks.widgets.text.tlc.TLCLanguage.INSTANCE.getMimeType(), new Tokenizer(
                new com.mathworks.widgets.text.tlc.TLCSyntaxHighlighting(), "%%", "/%", "%/", false,
                "%assign %break %case %continue %default %else %elseif %endfor %endforeach %endfunction %endif %endswitch %endwith "
                + "%for %foreach %function %if %include %return %switch %with"));
        OTHER_TOKENIZERS.put(com.mathworks.widgets.text.verilog.VerilogLanguage.INSTANCE.getMimeType(), new Tokenizer(
                com.mathworks.widgets.text.verilog.VerilogSyntaxHighlighting.INSTANCE, "//", "/*", "*/", false,
                "always assign begin case default else end endcase endmodule if initial inout input integer module output parameter "
                + "posedge negedge reg signed wire $display"));
        OTHER_TOKENIZERS.put(com.mathworks.widgets.text.vhdl.VHDLLanguage.INSTANCE.getMimeType(), new Tokenizer(
                com.mathworks.widgets.text.vhdl.VHDLSyntaxHighlighting.INSTANCE, "--", null, null, true,
                "architecture begin case downto else elsif end entity for generic if in is loop of others out port process signal "
                + "then to type variable when"));
    }

    /** The tokenizer of a content type: the engine's language or another that the editor colours; null for plain text. */
    public static Tokenizer getTokenizer(String contentType) {
        return SyntaxTextPane.M_MIME_TYPE.equals(contentType) ? M_TOKENIZER : OTHER_TOKENIZERS.get(contentType);
    }

    /** The colour of a colour preference name ("Colors_M_Keywords"), or null. */
    public static java.awt.Color getColorFromName(String name) {
        return name == null ? null : com.mathworks.services.ColorPrefs.getColorPref(name);
    }
}
