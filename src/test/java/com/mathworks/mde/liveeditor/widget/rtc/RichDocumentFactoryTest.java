package com.mathworks.mde.liveeditor.widget.rtc;

import static org.junit.Assert.assertTrue;

import com.mathworks.messageservice.MessageServiceFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** The wait for a live document to be ready in its page. */
public class RichDocumentFactoryTest {

    // a page that reports the document initialized half a second after the wait began records the time in milliseconds
    @Test
    public void theInitializationTimeIsInMilliseconds() throws Exception {
        final RichDocument document = new RichDocument();
        // the document listens to its page once the connector is ready
        final CountDownLatch subscribed = new CountDownLatch(1);
        ConnectorFactory.runWhenReady(subscribed::countDown);
        assertTrue(subscribed.await(60, TimeUnit.SECONDS));
        long start = System.nanoTime();
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            Map<String, Object> event = new HashMap<String, Object>();
            event.put("eventName", "initialized");
            MessageServiceFactory.getMessageService().publish("/liveeditor/events/" + document.getUniqueKey(), (Object) event);
        }).start();
        RichDocumentFactory.waitForDocumentToBeReady(document, 30000);
        double elapsedMilliseconds = (System.nanoTime() - start) / 1000000.0;
        double recorded = document.getDocumentInitializationTime();
        assertTrue(recorded + " ms of " + elapsedMilliseconds, recorded >= 500 && recorded <= elapsedMilliseconds);
    }
}
