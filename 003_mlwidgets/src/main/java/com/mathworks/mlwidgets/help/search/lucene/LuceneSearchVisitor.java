/*
 * Turns a tree of search expressions into one Lucene Query by visiting it depth first. Each visit
 * builds a BooleanQuery with one clause per weighted field and stores it, with the expression's
 * own operator, in shared fields. The enclosing compound visit reads those fields right after
 * calling accept on each child. Field lists come from the expression itself, else from a stack
 * filled by enclosing compound expressions, else from the subclass defaults. Callers accept the
 * root expression and then read getBaseQuery.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.CompoundSearchExpression;
import com.mathworks.search.ExactPhraseSearchExpression;
import com.mathworks.search.PartialWordSearchExpression;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.mlwidgets.help.search.SearchStringParseException;
import com.mathworks.search.SearchVisitor;
import com.mathworks.search.SimpleSearchExpression;
import com.mathworks.search.UnarySearchExpression;
import com.mathworks.search.WeightedSearchField;
import com.mathworks.search.WildcardSearchExpression;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.Locale;
import java.util.Stack;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;

abstract class LuceneSearchVisitor implements SearchVisitor
{
    /**
     * Field lists of enclosing compound expressions that declared their own fields; the top is the
     * innermost one and applies to children that name no fields.
     */
    private Stack<Collection<WeightedSearchField>> fSearchFieldsStack = new Stack<Collection<WeightedSearchField>>();

    /**
     * Result of the most recent visit; each visit overwrites it, so a compound must read it right
     * after each child's accept.
     */
    private Query fBaseQuery;
    /**
     * Operator of the most recently visited expression; the enclosing compound uses it to pick the
     * clause occurrence for that child's query.
     */
    private BooleanSearchOperator fOperator;

    /**
     * Static and set once when the class loads, so every instance shares the analyzer chosen by
     * the language check below.
     */
    private static AnalyzerSource sAnalyzerSource;

    static
    {
        if (HelpUtils.isJapanese())
        {
            sAnalyzerSource = new AnalyzerSource(1);
        }
        else
        {
            sAnalyzerSource = new AnalyzerSource(0);
        }
    }


    /*
     * @see com.mathworks.mlwidgets.help.search.SearchVisitor#visit(com.mathworks.mlwidgets.help.search.SimpleSearchExpression)
     */
    public void visit(SimpleSearchExpression searchString) throws SearchException
    {
        String string = searchString.getSearchString();
        BooleanSearchOperator operator = searchString.getBooleanOperator();
        Collection<WeightedSearchField> fields = getFields(searchString);
        handleSimpleSearchString(string, fields, operator);
    }

    /**
     * Builds one clause per field. Tokenized fields parse the string with QueryParser and the
     * search analyzer, so query syntax in it is interpreted; untokenized fields take the whole
     * string as one exact term. Example: fields title (weight 2, MUST) and body (weight 1, SHOULD)
     * give a BooleanQuery with a required title clause boosted by 2 and an optional body clause.
     */
    private void handleSimpleSearchString(String string, Collection<WeightedSearchField> fields, BooleanSearchOperator operator) throws SearchStringParseException
    {
        BooleanQuery booleanQuery = new BooleanQuery();
        for (WeightedSearchField field : fields)
        {
            Query query;
            if (field.getSearchField().isTokenized())
            {
                //  Tokenized
                QueryParser parser = new QueryParser(field.getFieldName(), sAnalyzerSource.getSearchAnalyzer());
                try
                {
                    query = parser.parse(string);
                }
                catch (ParseException e)
                {
                    // The ParseException is kept as the cause of the thrown exception.
                    throw new SearchStringParseException(3, e);
                }
            }
            else
            {
                //  Untokenized
                query = new TermQuery(new Term(field.getFieldName(), string));
            }
            // The field weight becomes the boost, raising that field's share of the score.
            query.setBoost(field.getWeight());
            booleanQuery.add(query, getOccurrence(field.getBooleanOperator()));
        }
        // Publish the result for the caller or the enclosing compound visit.
        setBaseQuery(booleanQuery);
        setBooleanOperator(operator);
    }


    /*
     * @see com.mathworks.mlwidgets.help.search.SearchVisitor#visit(com.mathworks.mlwidgets.help.search.PartialWordSearchExpression)
     */
    public void visit(PartialWordSearchExpression searchString) throws SearchStringParseException
    {
        String string = searchString.getSearchString();
        BooleanQuery booleanQuery = new BooleanQuery();

        Collection<WeightedSearchField> fields = getFields(searchString);
        // Prefix queries bypass the analyzer, so they are used only when the analyzer keeps the
        // string as a single token; otherwise the string goes through the ordinary simple search.
        if (checkForWildcardSupport(string, fields))
        {
            for (WeightedSearchField field : fields)
            {

                if (field.getSearchField().isTokenized())
                {
                    string = string.toLowerCase(Locale.getDefault());    // We want case to be irrelevant here.
                }

                // The prefix term is not analyzed; for example, 'Plot' on a tokenized field
                // becomes the prefix 'plot', matching any term in that field that starts with it.
                PrefixQuery query = new PrefixQuery(new Term(field.getFieldName(), string));
                query.setBoost(field.getWeight());
                booleanQuery.add(query, getOccurrence(field.getBooleanOperator()));
            }

            setBaseQuery(booleanQuery);
            setBooleanOperator(searchString.getBooleanOperator());
        }
        else
        {
            handleSimpleSearchString(string, fields, searchString.getBooleanOperator());
        }
    }


    /*
     * @see com.mathworks.mlwidgets.help.search.SearchVisitor#visit(com.mathworks.mlwidgets.help.search.WildcardSearchExpression)
     */
    public void visit(WildcardSearchExpression searchString) throws SearchStringParseException
    {
        String string = searchString.getSearchString();
        // Asterisks are removed only for the analyzer check and the fallback; the WildcardQuery
        // itself keeps them, so 'plo*' is checked as 'plo'.
        String wildcardStripped = string.replaceAll("\\*", "");
        Collection<WeightedSearchField> fields = getFields(searchString);

        if (checkForWildcardSupport(wildcardStripped, fields))
        {
            BooleanQuery booleanQuery = new BooleanQuery();

            for (WeightedSearchField field : fields)
            {
                if (field.getSearchField().isTokenized())
                {
                    string = string.toLowerCase(Locale.getDefault());    // We want case to be irrelevant here.
                }

                WildcardQuery query = new WildcardQuery(new Term(field.getFieldName(), string));
                query.setBoost(field.getWeight());
                booleanQuery.add(query, getOccurrence(field.getBooleanOperator()));
            }

            setBaseQuery(booleanQuery);
            setBooleanOperator(searchString.getBooleanOperator());
        }
        else
        {
            // The fallback searches without asterisks, so 'ab*cd' becomes the simple search
            // 'abcd'.
            handleSimpleSearchString(wildcardStripped, fields, searchString.getBooleanOperator());
        }
    }

    /**
     * Decides from the first tokenized field in iteration order only; later fields are not
     * checked.
     */
    private static boolean checkForWildcardSupport(String searchString, Collection<WeightedSearchField> fields)
    {
        for (WeightedSearchField field : fields)
        {
            if (field.getSearchField().isTokenized())
            {
                return isWildcardCharacterSupported(searchString, field.getFieldName());
            }
        }
        return true;    // Only logically defined if a field is tokenized - assume otherwise.
    }

    /**
     * True only when the second next() call returns null, meaning the analyzer yields no second
     * token; an IOException leaves the answer false. A one-word string such as 'plot' passes,
     * while a string the analyzer splits in two fails.
     */
    private static boolean isWildcardCharacterSupported(String searchString, String fieldName)
    {
        boolean retVal = false;

        TokenStream tokenStream = sAnalyzerSource.getSearchAnalyzer().tokenStream(fieldName, new StringReader(searchString));
        try
        {
            tokenStream.next();
            retVal = tokenStream.next() == null;
        }
        catch (IOException ignored)
        {
        }
        finally
        {
            try
            {
                // Closed in finally so the stream is released whether or not reading failed; a
                // close failure does not change the result.
                tokenStream.close();
            }
            catch (IOException ignored)
            {
            }
        }

        return retVal;
    }


    /*
     * @see com.mathworks.mlwidgets.help.search.SearchVisitor#visit(com.mathworks.mlwidgets.help.search.ExactPhraseSearchExpression)
     */
    public void visit(ExactPhraseSearchExpression searchString) throws SearchException
    {
        String string = searchString.getSearchString();
        try
        {
            BooleanQuery booleanQuery = new BooleanQuery();
            for (WeightedSearchField field : getFields(searchString))
            {
                QueryParser parser = new QueryParser(field.getFieldName(), sAnalyzerSource.getSearchAnalyzer());
                // Every field, tokenized or not, is parsed as a quoted phrase through the search
                // analyzer.
                Query query = parser.parse("\"" + string + "\"");
                query.setBoost(field.getWeight());
                booleanQuery.add(query, getOccurrence(field.getBooleanOperator()));
            }
            setBaseQuery(booleanQuery);
            setBooleanOperator(searchString.getBooleanOperator());
        }
        catch (ParseException e)
        {
            // Unlike the simple path, the ParseException is not attached as a cause.
            throw new SearchStringParseException(3);
        }
    }


    /*
     * @see com.mathworks.mlwidgets.help.search.SearchVisitor#visit(com.mathworks.mlwidgets.help.search.CompoundSearchExpression)
     */
    public void visit(CompoundSearchExpression searchString) throws SearchException
    {
        BooleanQuery booleanQuery = new BooleanQuery();
        // Fields declared on the compound apply to every descendant without its own fields until
        // the matching pop below.
        boolean pushedFields = pushSearchFields(searchString);
        for (SearchExpression compoundElement : searchString.getExpressions())
        {
            // The child's visit overwrites the shared query and operator, which are read at once.
            // Example: children 'a' (MUST) and 'b' (MUST_NOT) give a query requiring a and
            // excluding b.
            compoundElement.accept(this);
            booleanQuery.add(getBaseQuery(), getOccurrence(getBooleanOperator()));
        }
        setBaseQuery(booleanQuery);
        // Setting the compound's own operator last lets a parent compound treat this whole group
        // as one clause.
        setBooleanOperator(searchString.getBooleanOperator());

        // Pop only when this compound pushed, so the stack stays balanced for parent compounds.
        if (pushedFields)
        {
            popSearchFields();
        }
    }


/*
 * Helper methods
 */
    private Collection<WeightedSearchField> getFields(UnarySearchExpression expression)
    {
        // Resolution order: the expression's own fields, then the innermost compound's fields,
        // then the subclass defaults.
        Collection<WeightedSearchField> retVal = expression.getSearchFields();
        if (retVal != null)
        {
            return retVal;
        }
        else
        {
            if (!fSearchFieldsStack.isEmpty())
            {
                return fSearchFieldsStack.peek();
            }
            else
            {
                return getDefaultFields();
            }
        }
    }

    private boolean pushSearchFields(CompoundSearchExpression compound)
    {
        Collection<WeightedSearchField> fields = compound.getSearchFields();
        if (fields != null)
        {
            fSearchFieldsStack.push(fields);
            return true;
        }
        else
        {
            return false;
        }
    }

    private void popSearchFields()
    {
        fSearchFieldsStack.pop();
    }

    /**
     * Field list used when neither the expression nor any enclosing compound names fields.
     */
    protected abstract Collection<WeightedSearchField> getDefaultFields();

    protected void setBaseQuery(Query query)
    {
        fBaseQuery = query;
    }

    /**
     * Holds the full query once the root expression has been accepted; null before any visit.
     */
    Query getBaseQuery()
    {
        return fBaseQuery;
    }

    private void setBooleanOperator(BooleanSearchOperator booleanOperator)
    {
        fOperator = booleanOperator;
    }

    private BooleanSearchOperator getBooleanOperator()
    {
        return fOperator;
    }


    /**
     * Any operator other than the two handled explicitly maps to SHOULD, making its clause
     * optional.
     */
    private static BooleanClause.Occur getOccurrence(BooleanSearchOperator booleanOperator)
    {
        switch (booleanOperator)
        {
            case MUST_OCCUR:
                return BooleanClause.Occur.MUST;
            case MUST_NOT_OCCUR:
                return BooleanClause.Occur.MUST_NOT;
            case SHOULD_OCCUR:
                return BooleanClause.Occur.SHOULD;
            default:
                return BooleanClause.Occur.SHOULD;
        }
    }
}
