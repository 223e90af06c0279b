/*
 * Turns a command issued from a documentation page, or a set of given parts, into the fields of a
 * UI event: element id, element type, event type and a map of values. parseCommand splits the
 * command into a function name and the rest. Example-opening commands get their single argument
 * extracted, known help commands are accepted as they are, and any other command is accepted only
 * without arguments. The values map records the command line, any argument, and the product and
 * relative path of the page the command came from. The scope is always DocPage.
 */
package com.mathworks.mlwidgets.help.ddux;

import com.mathworks.ddux.ddux;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocUrlParser;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DduxUIEventData
{
    private static final String UI_SCOPE = "DocPage";

    /**
     * Two patterns, one for each quote character, recognise function syntax with a single quoted
     * argument such as ('name').
     */
    private static final Pattern[] FUNCTION_SYNTAX_PATTERNS = { createFunctionSyntaxPattern('\''), createFunctionSyntaxPattern('"') };

    /**
     * Commands whose argument is extracted and recorded under arg0.
     */
    private static final Set<String> OPEN_EXAMPLE_COMMANDS = new HashSet<String>();

    static
    {
        OPEN_EXAMPLE_COMMANDS.add("openExample");
        OPEN_EXAMPLE_COMMANDS.add("edit");
    }

    /**
     * Commands accepted with any arguments; those arguments are not recorded, and the events get
     * element type NONE.
     */
    private static final Set<String> HELP_COMMANDS = new HashSet<String>();

    static
    {
        HELP_COMMANDS.add("demo");
        HELP_COMMANDS.add("doc");
        HELP_COMMANDS.add("help");
        HELP_COMMANDS.add("helpPopup");
        HELP_COMMANDS.add("helpview");
        HELP_COMMANDS.add("info");
        HELP_COMMANDS.add("showAddonExplorer");
        HELP_COMMANDS.add("showAddonExplorerForHardwareSupportPackages");
        HELP_COMMANDS.add("showdemo");
        HELP_COMMANDS.add("showHelpPreferences");
        HELP_COMMANDS.add("web");
    }

    private final String fElementId;
    private final ddux.ElementType fElementType;
    private final ddux.EventType fEventType;
    private final Map<String, String> fValues;

    public DduxUIEventData(final com.mathworks.html.Url pageUrl, final String command)
    {
        this(DocCenterDocConfig.getInstance().getDocUrlParser(), pageUrl, command);
    }

    /**
     * Throws IllegalArgumentException when the command is empty or not a recognised form, so
     * callers must catch it to skip logging.
     */
    public DduxUIEventData(final DocUrlParser docUrlParser, final com.mathworks.html.Url pageUrl, final String command)
    {
        final CommandData data = parseCommand(command);

        if(data == null)
        {
            throw new IllegalArgumentException("Could not parse command " + command);
        }

        fElementId = data.getCommand();
        fElementType = data.getElementType();
        fEventType = data.getEventType();
        fValues = new LinkedHashMap<String, String>();
        fValues.putAll(getUIEventValues(docUrlParser, pageUrl, data));
    }

    /**
     * Builds event data directly from the given parts; a null or empty values map leaves the copy
     * empty.
     */
    public DduxUIEventData(final String elementId, final ddux.ElementType type, final ddux.EventType eventType,
                           final Map<String, String> values)
    {
        fElementId = elementId;
        fElementType = type;
        fEventType = eventType;
        fValues = new LinkedHashMap<String, String>();

        if(values != null && !values.isEmpty())
        {
            fValues.putAll(values);
        }
    }

    public String getUiScope()
    {
        return UI_SCOPE;
    }

    public String getElementId()
    {
        return fElementId;
    }

    public ddux.ElementType getElementType()
    {
        return fElementType;
    }

    public ddux.EventType getEventType()
    {
        return fEventType;
    }

    /**
     * Returns a read-only view, so callers cannot alter the values to be logged.
     */
    public Map<String, String> getValues()
    {
        return Collections.unmodifiableMap(fValues);
    }

    /**
     * Always records the full command line under command, and arg0 when an argument was extracted.
     * Product and relativeUrl are added only when the page URL resolves to a doc page with a
     * relative URL; product is empty if that page has no doc set.
     */
    private Map<String, String> getUIEventValues(final DocUrlParser docUrlParser, final com.mathworks.html.Url pageUrl, final CommandData data)
    {
        final Map<String, String> mapping = new HashMap<String, String>();

        mapping.put("command", data.getCommandLine());
        final String argument = data.getArgument();

        if(argument != null)
        {
            mapping.put("arg0", argument);
        }

        final com.mathworks.html.RelativeUrl relativeUrl;
        final String relativePath;
        final DocSetItem docSetItem;
        if (pageUrl != null)
        {
            final DocPage docPage = docUrlParser.resolve(pageUrl);
            if (docPage != null)
            {
                docSetItem = docPage.getDocSetItem();
                relativeUrl = docPage.getRelativeUrl();
                if (relativeUrl != null)
                {
                    relativePath = relativeUrl.getRelativePath();
                    mapping.put("product", docSetItem != null ?  docSetItem.getShortName() : "");
                    mapping.put("relativeUrl", relativePath);
                }
            }
        }
        return mapping;
    }

    private CommandData parseCommand(final String command)
    {
        if(command == null || command.isEmpty())
        {
            return null;
        }

        // The pattern splits the command into a leading run of word characters and a rest that
        // must begin with a non-word character. For example, edit foo.m gives edit and " foo.m",
        // while doc gives doc with no rest.
        final String trimmedCommand = command.trim();
        final Pattern commandPattern = Pattern.compile("^(\\w*)(\\W.*)?");
        final Matcher commandMatcher = commandPattern.matcher(trimmedCommand);

        if(!commandMatcher.matches())
        {
            return null;
        }

        final String commandFunction = commandMatcher.group(1);

        if(OPEN_EXAMPLE_COMMANDS.contains(commandFunction))
        {
            return parseArguments(trimmedCommand, commandFunction, commandMatcher.group(2));
        }
        else if(HELP_COMMANDS.contains(commandFunction))
        {
            return buildCommandData(trimmedCommand, commandFunction);
        }
        else if(isZeroArguments(commandMatcher.group(2)))
        {
            return buildCommandData(trimmedCommand, commandFunction);
        }

        return null;
    }

    /**
     * Immutable holder of the parse result: the trimmed command line, the function name, the
     * optional argument and the event classification.
     */
    private static class CommandData
    {
        private final String iCommandLine;
        private final String iCommand;
        private final String iArgument;
        private final ddux.ElementType iElementType;
        private final ddux.EventType iEventType;

        private CommandData(final String iCommandLine, final String command, final String argument,
                            final ddux.ElementType elementType, final ddux.EventType eventType)
        {
            this.iCommandLine = iCommandLine;
            this.iCommand = command;
            this.iArgument = argument;
            this.iElementType = elementType;
            this.iEventType = eventType;
        }

        private String getCommandLine()
        {
            return iCommandLine;
        }

        private String getCommand()
        {
            return iCommand;
        }

        private String getArgument()
        {
            return iArgument;
        }

        private ddux.ElementType getElementType()
        {
            return iElementType;
        }

        private ddux.EventType getEventType()
        {
            return iEventType;
        }
    }

    /**
     * Tries function syntax first, then command syntax. For example, ('a/b.m') yields a/b.m, "
     * foo.m" yields foo.m, and "ex1" yields ex1 once the matching quotes are stripped. If
     * whitespace remains, or the argument is a parenthesised list the patterns reject, the
     * argument is null, but a BUTTON click event is still produced.
     */
    private static CommandData parseArguments(final String commandLine, final String commandFunction, final String path)
    {
        String argument = (path != null) ? path.trim() : "";

        for(final Pattern argumentPattern : FUNCTION_SYNTAX_PATTERNS)
        {
            final Matcher argumentMatcher = argumentPattern.matcher(argument);

            if(argumentMatcher.matches())
            {
                final String functionArgument = argumentMatcher.group(1);
                return new CommandData(commandLine, commandFunction, functionArgument, ddux.ElementType.BUTTON, ddux.EventType.CLICK);
            }
        }

        // Parenthesised arguments that did not match a single quoted string, such as (x, y), are
        // not parsed further.
        if(argument.length() > 0 && !argument.matches("^\\(.*\\)$"))
        {
            final char startChar = argument.charAt(0);

            // Outer quotes are stripped only when the first and last characters are the same quote
            // character.
            if((startChar == '\'' || startChar == '"') && startChar == argument.charAt(argument.length() - 1))
            {
                argument = argument.substring(1, argument.length() - 1);
            }

            // The remaining argument is recorded only if it is a single token with no whitespace.
            if(argument.matches("^\\S+$"))
            {
                return new CommandData(commandLine, commandFunction, argument, ddux.ElementType.BUTTON, ddux.EventType.CLICK);
            }
        }

        return new CommandData(commandLine, commandFunction, null, ddux.ElementType.BUTTON, ddux.EventType.CLICK);
    }

    private boolean isZeroArguments(final String parameters)
    {
        if(parameters == null)
        {
            return true;
        }

        // Matches only empty parentheses with optional whitespace around and inside them, such as
        // " ( )".
        final Pattern ZERO_ARG_FUNCTION_SYNTAX_PATTERN = Pattern.compile("^(\\s*\\(\\s*\\))$");
        final Matcher matcher = ZERO_ARG_FUNCTION_SYNTAX_PATTERN.matcher(parameters);
        return matcher.matches();
    }

    private CommandData buildCommandData(final String commandLine, final String command)
    {
        return new CommandData(commandLine, command, null, ddux.ElementType.NONE, ddux.EventType.CLICK);
    }

    private static Pattern createFunctionSyntaxPattern(final char quoteChar)
    {
        // For the single quote the pattern is ^\(\s*'([^']+)'\s*\)$, which captures one non-empty
        // run containing no quote of that kind.
        return Pattern.compile(String.format("^\\(\\s*%s([^%s]+)%s\\s*\\)$", quoteChar, quoteChar, quoteChar));
    }
}
