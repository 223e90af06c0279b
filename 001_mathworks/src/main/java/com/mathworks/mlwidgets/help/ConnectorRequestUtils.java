/*
 * Posts one JSON message to the Connector's secure message-service endpoint and returns the
 * server's reply as text. sendRequestResponse resolves the endpoint URL, requires an HTTPS
 * connection and sets it up for a JSON POST. It then builds the message envelope with
 * createJsonMessage and passes it to getResponse, which writes the body and reads the reply. No
 * state is shared between calls; each call opens its own connection.
 */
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
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ConnectorRequestUtils {

    public static String sendRequestResponse(String messageKey, JsonEntity requestObj) throws Exception {
        URLConnection connection = new URL(Connector.getUrl("messageservice/json/secure")).openConnection();
        // Only an HTTPS connection goes ahead; any other kind throws IllegalStateException before
        // anything is sent.
        if(connection instanceof HttpsURLConnection){
            HttpsURLConnection conn = (HttpsURLConnection) connection;
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; utf-8");
            // Output must be enabled here, before getResponse calls getOutputStream, or writing
            // the request body fails.
            conn.setDoOutput(true);

            String message = createJsonMessage(messageKey, requestObj);
            return getResponse(conn, message);
        } else {
            throw new IllegalStateException("Cannot send request to insecure URL");
        }
    }

    /**
     * Produces {"uuid": <random UUID>, "messages": {messageKey: [obj]}}, so the entity sits alone
     * in a one-element array under its key, and each call gets a new UUID.
     */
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
        // The body is written and its stream closed before getInputStream, which sends the request
        // and waits for the reply; an error status makes getInputStream throw IOException.
        try(OutputStream os = connection.getOutputStream()) {
            byte[] input = message.getBytes("utf-8");
            os.write(input, 0, input.length);
        }

        try(BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"))) {
            StringBuilder response = new StringBuilder();
            String responseLine = null;
            while ((responseLine = br.readLine()) != null) {
                // Each line is trimmed and joined with no separator, so "{\n  \"a\":1\n}" comes
                // back as "{\"a\":1}".
                response.append(responseLine.trim());
            }
            return response.toString();
        }
    }

    private static void configureConnectionCertificates(HttpsURLConnection connection) {

        try {
            TrustManager[] trustAllCerts = new TrustManager[]{
                    new ConnectorTrustManager()
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCerts, null);
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            //Do nothing
        }
    }

    private static class ConnectorTrustManager implements X509TrustManager {

        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            // Do nothing
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            // Do nothing
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
