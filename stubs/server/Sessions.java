// Part of the stand-in for the Siaranku backend (see Backend.java), because the real service is not
// reachable here. Keeps the session ids (mode a1) and the sign-in tokens in memory.
package server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class Sessions {

    private final SecureRandom random = new SecureRandom();
    private final Set<String> sids = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();

    /**
     * The sid rule of mode a1: a sid this server issued is returned as is; an empty or unknown one
     * is replaced by a new random sid.
     */
    synchronized String sid(String sent) {
        if (sids.contains(sent))
            return sent;
        String sid = newId();
        sids.add(sid);
        return sid;
    }

    synchronized boolean knownSid(String sid) {
        return sids.contains(sid);
    }

    /** A new token for a signed-in user; later requests carry it as "token". */
    synchronized String issueToken(String userId) {
        String token = newId();
        tokens.put(token, userId);
        return token;
    }

    /** The user a token was issued to, or null when this server never issued it or it has ended. */
    synchronized String userOfToken(String token) {
        return tokens.get(token);
    }

    /** Ends a token (sign-out): the server no longer knows it. */
    synchronized void endToken(String token) {
        tokens.remove(token);
    }

    private String newId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
