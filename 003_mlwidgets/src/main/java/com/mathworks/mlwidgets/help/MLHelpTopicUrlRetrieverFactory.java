package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocUrlNavigationRule;
import com.mathworks.help.helpui.HelpTopicException;
import com.mathworks.help.helpui.HelpTopicUrlRetrieverFactory;
import com.mathworks.help.helpui.TopicUrlRetriever;
import com.mathworks.html.Url;

/**
 * A HelpTopicUrlRetrieverFactory specialized for MATLAB Help Browser.
 * 
 */
public class MLHelpTopicUrlRetrieverFactory extends HelpTopicUrlRetrieverFactory {
	
	public MLHelpTopicUrlRetrieverFactory() {
		this(DocCenterDocConfig.getInstance());
	}
	
	public MLHelpTopicUrlRetrieverFactory(final DocConfig<? extends Url> config) {
		// Every retriever built here also applies ClassicDocConversionDocUrlRule, in addition to
		// the rules from the config.
		super((DocConfig) config, new DocUrlNavigationRule[] { new ClassicDocConversionDocUrlRule() });
	}
	
    /**
     * Build a MATLAB specific CS help Topic Url Retriever
     * 
     * @param csDocFile
     *            File path to the classic .map file.
     */
    public TopicUrlRetriever buildMatlabMapFileRetriever(final String csDocFile) {
        TopicUrlRetriever csRet = null;

        // Try to build a CS map file retriever.
        try {
            csRet = buildMapFileRetriever(csDocFile);
        } catch (HelpTopicException e1) {
            // continue without a map file retriever
        }

        return new AggregateMapTopicUrlRetriever(csRet, csDocFile);
    }
	
}
