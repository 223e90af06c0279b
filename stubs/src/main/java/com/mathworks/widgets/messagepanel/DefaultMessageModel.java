// Stand-in for the platform's message bar (com.mathworks.widgets.messagepanel), written from its callers.
package com.mathworks.widgets.messagepanel;

public class DefaultMessageModel extends AbstractMessageModel<DefaultMessage> {
    @SuppressWarnings("unchecked")
    public DefaultMessageModel(java.util.List messages, int lineCount) {
        super((java.util.List<DefaultMessage>) messages, lineCount);
    }

    protected int getLineNumber(DefaultMessage message) {
        return message.getLineNumber();
    }
}
