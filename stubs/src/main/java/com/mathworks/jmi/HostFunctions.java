// Stand-in for the host's own workspace helper functions (workspacefunc), part of the Octave-backed engine stand-in.
package com.mathworks.jmi;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The host engine ships helper functions that the desktop calls by name. This stand-in writes its
 * own Octave version of workspacefunc (whos information, short values, new and copy names) next to
 * jmi_put, runs the desktop's "eval('workspacefunc(...)')" requests as plain expressions and takes
 * each value from the caller's workspace as an assignment (so they leave no ans behind), and turns
 * the whos information into the desktop's WhosInformation object, as the host does.
 */
final class HostFunctions {

    static final String WORKSPACEFUNC = String.join("\n",
            "function varargout = workspacefunc(cmd, varargin)",
            "  switch cmd",
            "    case 'getwhosinformation'",
            "      s = varargin{1};",
            "      varargout{1} = {{s.name}, {s.size}, [s.bytes], {s.class}, logical([s.complex]), logical([s.sparse]), logical([s.global])};",
            "    case {'getshortvalueobjectswithevalj', 'getshortvalueobjectsj', 'getshortvalues', 'getshortvalueobjects'}",
            "      names = varargin{end};",
            "      out = cell(1, numel(names));",
            "      for k = 1:numel(names)",
            "        try",
            "          out{k} = jmi_shortvalue(evalin('caller', ['jmi_v__ = ' names{k} ';']));",
            "          evalin('caller', 'clear jmi_v__');",
            "        catch",
            "          out{k} = '';",
            "        end",
            "      end",
            "      varargout{1} = out;",
            "    case 'getnewname'",
            "      varargout{1} = jmi_uniquename('unnamed', varargin{1});",
            "    case 'getcopyname'",
            "      varargout{1} = jmi_uniquename([varargin{1} 'Copy'], varargin{2});",
            "    case {'areAnyVariablesReadOnly', 'readonly'}",
            "      varargout{1} = false;",
            "    case 'getabstractvaluesummariesjnames'",
            "      names = varargin{1};",
            "      out = cell(1, numel(names));",
            "      for k = 1:numel(names)",
            "        v = evalin('caller', ['jmi_v__ = ' names{k} ';']);",
            "        evalin('caller', 'clear jmi_v__');",
            "        nf = 0;",
            "        if isstruct(v)",
            "          nf = numel(fieldnames(v));",
            "        end",
            "        out{k} = jmi_java('com.mathworks.widgets.spreadsheet.data.ValueSummary', strjoin(arrayfun(@num2str, size(v), 'UniformOutput', false), 'x'), class(v), nf);",
            "      end",
            "      varargout{1} = out;",
            "    case 'getvariableclass'",
            "      varargout{1} = class(evalin('caller', ['jmi_v__ = ' varargin{1} ';']));",
            "      evalin('caller', 'clear jmi_v__');",
            "    case 'requestupdate'",
            "    otherwise",
            "      error('workspacefunc: ''%s'' is not supported by this engine', cmd);",
            "  end",
            "end",
            "",
            "function n = jmi_uniquename(base, existing)",
            "  n = base;",
            "  k = 1;",
            "  while any(strcmp(n, existing))",
            "    n = sprintf('%s%d', base, k);",
            "    k = k + 1;",
            "  end",
            "end",
            "",
            "function s = jmi_shortvalue(v)",
            "  if ischar(v) && rows(v) <= 1",
            "    s = ['''' v ''''];",
            "  elseif (isnumeric(v) || islogical(v)) && ndims(v) == 2 && numel(v) <= 10 && isreal(v) && ~issparse(v)",
            "    if isscalar(v)",
            "      s = num2str(v, 5);",
            "    else",
            "      s = mat2str(v, 5);",
            "    end",
            "  else",
            "    s = sprintf('%s %s', strjoin(arrayfun(@num2str, size(v), 'UniformOutput', false), 'x'), class(v));",
            "  end",
            "end",
            "");

    private static final String WHOS_CLASS = "com.mathworks.mlwidgets.workspace.WhosInformation";

    private HostFunctions() {
    }

    /**
     * The engine's edit (edit.m, through jmi_post): opens the file in the desktop's Editor (a live
     * script in the Live Editor), or a new untitled document for an empty name. The engine thread does not wait for the Swing thread.
     */
    public static void edit(String file) {
        javax.swing.SwingUtilities.invokeLater(() -> {
            com.mathworks.matlab.api.editor.EditorApplication editor = com.mathworks.mlservices.MLEditorServices.getEditorApplication();
            if (editor == null) return;
            if (file.isEmpty()) editor.newEditor("");
            else openInAppropriateEditor(new File(file));
        });
    }

    /** Opens the file in the editor the desktop chooses for it (a live script in the Live Editor). */
    private static void openInAppropriateEditor(File file) {
        try {
            Class.forName("com.mathworks.mde.editor.EditorUtils").getMethod("openFileInAppropriateEditor", File.class).invoke(null, file);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The engine's web (web.m, through jmi_post): the page in the desktop's active web browser, or
     * in a new one when asked (-new) or when none is open.
     */
    public static void web(String url, boolean newBrowser) throws ReflectiveOperationException {
        Class<?> c = Class.forName("com.mathworks.mde.webbrowser.WebBrowser");
        Object browser = newBrowser ? null : c.getMethod("getActiveBrowser").invoke(null);
        if (browser == null) browser = c.getMethod("createBrowser").invoke(null);
        c.getMethod("setCurrentLocation", String.class).invoke(browser, url);
    }

    /** Writes the helper functions into the engine's function folder. */
    static void writeFiles(File dir) throws IOException {
        File f = new File(dir, "workspacefunc.m");
        Files.write(f.toPath(), WORKSPACEFUNC.getBytes(StandardCharsets.UTF_8));
        f.deleteOnExit();
    }

    /** The expression of an eval request for a helper function, or null for any other request. */
    static String helperExpression(String function, Object[] args) {
        if (!"eval".equals(function) || args == null || args.length == 0 || !(args[0] instanceof String))
            return null;
        String e = ((String) args[0]).trim();
        return e.startsWith("workspacefunc(") ? e : null;
    }

    /** Runs a helper request; a failure answers with its message, as eval's catch string lasterr does. */
    static OctaveEngine.Result run(String expression, Object[] args, int nargout) {
        OctaveEngine.Result r = OctaveEngine.evalValue(expression, Math.max(nargout, 1));
        if (r.failed && args.length > 1 && "lasterr".equals(args[1]))
            return new OctaveEngine.Result(r.output, "", false, new Object[] { r.errorMessage() });
        if (!r.failed && expression.startsWith("workspacefunc('getwhosinformation'"))
            return new OctaveEngine.Result(r.output, r.error, false, new Object[] { whosInformation(r.value()) });
        return r;
    }

    /** {names, sizes, bytes, classes, complex, sparse, global} as a WhosInformation. */
    private static Object whosInformation(Object value) {
        Object[] parts = value instanceof Object[] ? (Object[]) value : new Object[0];
        String[] names = strings(part(parts, 0));
        Object[] sizes = part(parts, 1) instanceof Object[] ? (Object[]) part(parts, 1) : new Object[0];
        double[] b = part(parts, 2) instanceof double[] ? (double[]) part(parts, 2) : new double[0];
        long[] bytes = new long[b.length];
        for (int i = 0; i < b.length; i++) bytes[i] = (long) b[i];
        try {
            Constructor<?> c = Class.forName(WHOS_CLASS).getConstructor(String[].class, Object[].class, long[].class,
                    String[].class, boolean[].class, boolean[].class, boolean[].class);
            return c.newInstance(names, sizes, bytes, strings(part(parts, 3)), flags(part(parts, 4)),
                    flags(part(parts, 5)), flags(part(parts, 6)));
        } catch (ReflectiveOperationException e) {
            return "The workspace information could not be made: " + e;
        }
    }

    private static Object part(Object[] parts, int i) {
        return i < parts.length ? parts[i] : null;
    }

    private static String[] strings(Object o) {
        if (o instanceof String[]) return (String[]) o;
        if (o instanceof String) return new String[] { (String) o };
        if (o instanceof Object[]) {
            Object[] a = (Object[]) o;
            String[] s = new String[a.length];
            for (int i = 0; i < a.length; i++) s[i] = String.valueOf(a[i]);
            return s;
        }
        return new String[0];
    }

    private static boolean[] flags(Object o) {
        if (o instanceof boolean[]) return (boolean[]) o;
        if (o instanceof double[]) {
            double[] d = (double[]) o;
            boolean[] f = new boolean[d.length];
            for (int i = 0; i < d.length; i++) f[i] = d[i] != 0;
            return f;
        }
        return new boolean[0];
    }
}
