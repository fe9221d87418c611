// Stand-in for Autobahn|Android's WebSocketException (de.tavendo.autobahn), because that library is
// not served from Maven. Thrown by WebSocketConnection.connect.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
