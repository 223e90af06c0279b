/*
 * Reports whether an example is open. It calls the MATLAB function isExampleOpened with the
 * message's "id" value on the MATLAB thread, then publishes {"status":"true"} or
 * {"status":"false"} from the AWT event dispatch thread. Any exception, or an output that is not
 * exactly one value, reports false.
 */
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.json.JsonString;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.html.messages.BrowserMessageHandler;
import com.mathworks.mlwidgets.html.messages.BrowserMessageResponseListener;
import com.mathworks.mlwidgets.html.messages.HtmlRequestMessage;

/**
 * Implementation of example handler functionality. Responds with whether
 * the requested example is opened.
 */
public class ExampleChannelHandler implements BrowserMessageHandler
{
    private final HelpSystemMessageParser fParser = new HelpSystemMessageParser();

    public ExampleChannelHandler()
    {
        
    }

    @Override
    public void handle(final HtmlRequestMessage msg, final BrowserMessageResponseListener callback)
    {
        final String id = msg.getDataMap().get("id");
        final MatlabWorker<Boolean> worker = new MatlabWorker<Boolean>()
        {
            @Override
            public Boolean runOnMatlabThread() throws Exception
            {
                boolean status = false;
                try
                {
                    // One output is requested and cast to boolean[]. A failed cast is caught below
                    // and leaves status false.
                    boolean[] output = (boolean[])Matlab.mtFeval("isExampleOpened", new Object[]{id}, 1);
                    if(output.length == 1)
                    {
                        status = output[0];
                    }
                }
                catch(Exception ignored)
                {
                    
                }
                return status;
            }

            @Override
            public void runOnAWTEventDispatchThread(final Boolean status)
            {
                final JsonObject o = new JsonObject();
                // The status is sent as the JSON string "true" or "false", not as a JSON boolean.
                o.addJsonProperty("status", new JsonString(String.valueOf(status)));
                callback.publishResponse(msg, o);
            }
        };

        // start returns immediately, and the response is published later from the event dispatch
        // thread.
        worker.start();
    }
}
