// Stand-in for Autobahn|Android's WebSocket (de.tavendo.autobahn), because that library is not
// served from Maven. Only the handler interface the app implements is here.
package de.tavendo.autobahn;

public interface WebSocket {

    /**
     * Events of one connection, called on the main thread. onClose codes: 1 closed normally
     * (disconnect or a normal close by the server), 2 could not connect, 3 connection lost.
     */
    interface ConnectionHandler {

        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }
}
