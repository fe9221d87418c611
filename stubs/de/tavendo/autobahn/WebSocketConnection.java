// Stand-in for Autobahn|Android's WebSocketConnection (de.tavendo.autobahn), because that library
// is not served from Maven. It hands the connection on to Java-WebSocket's WebSocketClient and calls
// the handler on the main thread, since the app's handlers touch views.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

public class WebSocketConnection {

    static final int CLOSE_NORMAL = 1, CLOSE_CANNOT_CONNECT = 2, CLOSE_CONNECTION_LOST = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Client client;

    public void connect(String wsUri, WebSocket.ConnectionHandler handler) throws WebSocketException {
        if (isConnected())
            throw new WebSocketException("already connected");
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI: " + wsUri);
        }
        client = new Client(uri, handler);
        client.connect();
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    public void sendTextMessage(String payload) {
        // like a write on a closed socket, a message sent while not connected is lost
        if (isConnected())
            client.send(payload);
    }

    public void disconnect() {
        if (client != null) {
            client.disconnecting = true;
            client.close();
            client = null;
        }
    }

    /** One connection; its events go to the handler it was opened with. */
    private class Client extends WebSocketClient {

        final WebSocket.ConnectionHandler handler;
        volatile boolean disconnecting, opened;

        Client(URI uri, WebSocket.ConnectionHandler handler) {
            super(uri);
            this.handler = handler;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            opened = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onOpen();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onTextMessage(message);
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            final byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onBinaryMessage(payload);
                }
            });
        }

        @Override
        public void onClose(int code, final String reason, boolean remote) {
            final int closeCode;
            if (disconnecting || code == CloseFrame.NORMAL) closeCode = CLOSE_NORMAL;
            else if (!opened) closeCode = CLOSE_CANNOT_CONNECT;
            else closeCode = CLOSE_CONNECTION_LOST;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onClose(closeCode, reason);
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            // onClose follows with the outcome
        }
    }
}
