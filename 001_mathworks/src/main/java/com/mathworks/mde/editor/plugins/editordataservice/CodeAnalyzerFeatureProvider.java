/*
 * Creates a CodeAnalyzerFeature at priority 0 for each document. The feature receives the
 * broadcast, the document and the message service obtained from MessageServiceFactory.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class CodeAnalyzerFeatureProvider implements EditorDataServiceFeatureProvider
{
    public boolean isApplicable(Document document)
    {
        // No document is excluded, so each document gets its own feature and its own configuration
        // listener.
        return true;
    }

    public EditorFeature createFeature(EditorDataServiceBroadcast broadcast, Document document)
    {
        MessageService messageService = MessageServiceFactory.getMessageService();
        return new CodeAnalyzerFeature(broadcast, document, messageService);
    }

    @Override
    public int priority()
    {
        return 0;
    }
}
