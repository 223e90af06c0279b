package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.matlabserver.connector.api.Connector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class ConnectorRequestUtils {

    public static String sendRequestResponse(String messageKey, JsonEntity requestObj) throws Exception {
        URLConnection connection = new URL(Connector.getUrl("messageservice/json/secure")).openConnection();
        if(connection instanceof HttpsURLConnection){
            HttpsURLConnection conn = (HttpsURLConnection) connection;
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; utf-8");
            conn.setDoOutput(true);

            String message = createJsonMessage(messageKey, requestObj);
            return getResponse(conn, message);
        } else {
            throw new IllegalStateException("Cannot send request to insecure URL");
        }
    }

    private static String createJsonMessage(String messageKey, JsonEntity obj) {
        JsonObject wrapper = new JsonObject();
        wrapper.addStringProperty("uuid", UUID.randomUUID().toString());

        JsonObject messages = new JsonObject();
        JsonArray messageArray = new JsonArray();
        messageArray.addEntity(obj);
        messages.addJsonProperty(messageKey, messageArray);
        wrapper.addJsonProperty("messages",messages);
        return wrapper.toString();
    }

    private static String getResponse(HttpsURLConnection connection, String message) throws IOException {
        try(OutputStream os = connection.getOutputStream()) {
            byte[] input = message.getBytes("utf-8");
            os.write(input, 0, input.length);
        }

        try(BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"))) {
            StringBuilder response = new StringBuilder();
            String responseLine = null;
            while ((responseLine = br.readLine()) != null) {
                response.append(responseLine.trim());
            }
            return response.toString();
        }
    }
}
