package com.mathworks.mlwidgets.help.messages;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Job 99: help page messages reach their handler, and the answer comes back on the response channel. */
public class HelpSystemMessageChannelTest {

    // job 99: a page asks which services the help system offers
    @Test
    public void servicePreferenceRequestIsAnswered() throws Exception {
        HelpSystemMessageChannel.activateAll();
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(1);
        Subscriber listener = new Subscriber() {
            public void handle(Message message) {
                answers.add(message.getData());
            }
        };
        MessageServiceFactory.getMessageService().subscribe("/help/response/servicepref/req1", listener);
        try {
            MessageServiceFactory.getMessageService().publish("/help/request/servicepref/req1", "file:/tmp/doc/index.html");
            Object answer = answers.poll(20, TimeUnit.SECONDS);
            assertNotNull("no answer", answer);
            assertTrue(answer.toString(), answer.toString().contains("messagechannel"));
        } finally {
            MessageServiceFactory.getMessageService().unsubscribe("/help/response/servicepref/req1", listener);
            HelpSystemMessageChannel.deactivateAll();
        }
    }
}
