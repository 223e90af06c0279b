// Stand-in for the platform's messageservice classes (com.mathworks.messageservice), written from their callers.
package com.mathworks.messageservice;

public interface Subscriber {
    void handle(com.mathworks.messageservice.Message message);
}
