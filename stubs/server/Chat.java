// Part of the stand-in for the Siaranku backend (see Backend.java), because the real service is not
// reachable here. The live chat: a WebSocket server (Java-WebSocket) on loopback at the URL mode a4
// returns as er_ws. A connection joins a room with {"ws_g_id", "ws_g_name", "ws_g_type" (1 viewer,
// 2 host), "ws_g_level", "ws_g_user_picture", "ws_g_room"}; after that it sends {"ws_g_action", ...}.
// Everyone in the room gets {"ws_action", "ws_time", "ws_name", ...} and, on each join and leave,
// the visitor list {"ws_pengunjung": {...}}. Gifts (action 2) cost coins; a hot-seat line (action
// 1 with ws_hotseat) and a request refresh (action 4) go to the room. Messages are handled one at
// a time on the backend's worker, like the HTTP modes, so they may change the seed without locking.
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

class Chat extends WebSocketServer {

    /** One joined connection. */
    static class Member {
        String id, name, type, level, pic, room, rid;
    }

    private final Backend backend;
    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<WebSocket, Member> members = new HashMap<>();
    /** Per room, the ids its host has kicked; they can't join it again. */
    private final Map<String, Set<String>> kicked = new HashMap<>();
    private int joins;

    Chat(Backend backend, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.backend = backend;
        setReuseAddr(true);
    }

    /** Starts listening and waits until the port is bound. */
    void open() {
        start();
        try {
            started.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    void close() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    String url() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(final WebSocket conn, final String message) {
        backend.worker.execute(() -> {
            try {
                handle(conn, new JSONObject(message));
            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onClose(final WebSocket conn, int code, String reason, boolean remote) {
        backend.worker.execute(() -> {
            Member left = members.remove(conn);
            if (left != null)
                sendVisitors(left.room);
        });
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        // a failed connection closes; onClose follows
    }

    /** One message: a join, or an action of a joined member. */
    void handle(WebSocket conn, JSONObject msg) throws JSONException {
        Member member = members.get(conn);
        if (member == null) {
            if (!msg.has("ws_g_action"))
                join(conn, msg);
            return;
        }
        switch (msg.optString("ws_g_action")) {
            case "1": chat(member, msg); break;
            case "2": gift(member, msg); break;
            case "3": kick(member, msg); break;
            // the song requests changed: everyone in the room reads the list again
            case "4": send(member.room, event("4", member)); break;
            default: break;
        }
    }

    /**
     * Join rule: a viewer joins any room unless its host has kicked it; a host (type 2) only its
     * own room, whose name is its id, and its registered broadcast goes on air (Live). The room
     * hears the join, then gets the visitor list.
     */
    void join(WebSocket conn, JSONObject msg) throws JSONException {
        Member m = new Member();
        m.id = msg.optString("ws_g_id").trim();
        m.name = msg.optString("ws_g_name").trim();
        m.type = msg.optString("ws_g_type").trim();
        m.level = msg.optString("ws_g_level").trim();
        String pic = msg.optString("ws_g_user_picture");
        m.pic = pic.substring(pic.lastIndexOf('/') + 1);
        m.room = msg.optString("ws_g_room").trim();
        if (m.id.isEmpty() || m.room.isEmpty() || !(m.type.equals("1") || m.type.equals("2"))
                || (m.type.equals("2") && !m.id.equals(m.room)))
            return;
        if (kickedFrom(m.room).contains(m.id)) {
            sendKicked(conn, m);
            return;
        }
        m.rid = String.valueOf(++joins);
        members.put(conn, m);
        if (m.type.equals("2"))
            Live.hostJoined(backend, m.room);
        send(m.room, event("0", m)
                .put("ws_rid", m.rid)
                .put("ws_sid", m.id)
                .put("ws_message", m.name + " has joined"));
        sendVisitors(m.room);
    }

    /**
     * Chat rule: a member's message goes to everyone in its room, the sender too; an empty one is
     * dropped. An emoticon tag (oTag id cTag) becomes the emoticon's picture.
     */
    void chat(Member m, JSONObject msg) throws JSONException {
        String text = msg.optString("ws_g_message");
        if (text.trim().isEmpty())
            return;
        boolean hotSeat = msg.optString("ws_hotseat").equals("1") && holdsSeat(m);
        send(m.room, event("1", m)
                .put("ws_message", hotSeat ? text.trim() : emoticons(text))
                .put("ws_hotseat", hotSeat ? "1" : "0"));
    }

    /** Whether the viewer holds a VIP seat of the room's broadcast (mode a10 gives them). */
    private boolean holdsSeat(Member m) throws JSONException {
        JSONObject bc = broadcastOf(m.room);
        String id = Watch.decodeId(m.id);
        if (bc == null || id == null || !bc.has("seats")) return false;
        return Shop.find(bc.getJSONArray("seats"), "user", id) != null;
    }

    private JSONObject broadcastOf(String room) throws JSONException {
        return room.startsWith("room") ? backend.seedItem("broadcasts", room.substring(4)) : null;
    }

    /**
     * Gift rule: a viewer sends qty (1 or more) of a seed gift; with coins enough for price x qty
     * (Room.spend: the host gets the gold, the spend is recorded) the room sees the gift with the
     * sender's new balance as "coin"; otherwise nothing happens.
     */
    void gift(Member m, JSONObject msg) throws JSONException {
        JSONObject gift = backend.seedItem("gifts", msg.optString("ws_g_message").trim());
        String id = Watch.decodeId(m.id);
        JSONObject user = id == null ? null : backend.seedItem("users", id);
        JSONObject bc = broadcastOf(m.room);
        int qty;
        try {
            qty = Integer.parseInt(msg.optString("ws_g_qty").trim());
        } catch (NumberFormatException e) {
            qty = 0;
        }
        if (gift == null || user == null || bc == null || qty < 1
                || !Room.spend(backend, user, bc, gift.getInt("price") * qty))
            return;
        send(m.room, event("2", m)
                .put("ws_id", gift.getString("id"))
                .put("ws_sid", m.id)
                .put("ws_message", "")
                .put("ws_gift", gift.getString("name"))
                .put("ws_qty", String.valueOf(qty))
                .put("coin", String.valueOf(user.getInt("coin"))));
    }

    /**
     * Kick rule: only the room's host kicks; the viewer with the id sent gets action -1, is closed
     * and can't join again; the room gets the new visitor list.
     */
    void kick(Member host, JSONObject msg) throws JSONException {
        if (!host.type.equals("2"))
            return;
        String id = msg.optString("ws_g_id").trim();
        kickedFrom(host.room).add(id);
        for (Map.Entry<WebSocket, Member> e : new ArrayList<>(members.entrySet())) {
            Member m = e.getValue();
            if (m.room.equals(host.room) && m.id.equals(id) && m.type.equals("1")) {
                members.remove(e.getKey());
                sendKicked(e.getKey(), m);
            }
        }
        sendVisitors(host.room);
    }

    private void sendKicked(WebSocket conn, Member m) throws JSONException {
        conn.send(new JSONObject().put("ws_action", "-1").put("ws_name", m.name).toString());
        conn.close();
    }

    private Set<String> kickedFrom(String room) {
        return kicked.computeIfAbsent(room, r -> new HashSet<>());
    }

    /** "[emo:ID]" (strings oTag and cTag around an emoticon id) as the emoticon's img tag. */
    String emoticons(String text) throws JSONException {
        StringBuilder out = new StringBuilder();
        int at = 0;
        for (int open; (open = text.indexOf("[emo:", at)) >= 0; ) {
            int close = text.indexOf(']', open);
            if (close < 0) break;
            JSONObject emo = backend.seedItem("emoticons", text.substring(open + 5, close));
            out.append(text, at, open);
            if (emo == null)
                out.append(text, open, close + 1);
            else
                out.append("<img src='").append(backend.imageUrl("em")).append(emo.getString("pic")).append("'>");
            at = close + 1;
        }
        return out.append(text.substring(at)).toString();
    }

    /** The fields every room event has. */
    private static JSONObject event(String action, Member m) throws JSONException {
        return new JSONObject()
                .put("ws_action", action)
                .put("ws_time", new SimpleDateFormat("HH:mm").format(new Date()))
                .put("ws_name", m.name)
                .put("ws_type", m.type);
    }

    /** The members of a room, as {"ws_pengunjung": {"1": {...}, ...}}. */
    void sendVisitors(String room) {
        try {
            JSONObject list = new JSONObject();
            int n = 0;
            for (Member m : inRoom(room))
                list.put(String.valueOf(++n), new JSONObject()
                        .put("ws_id", m.id)
                        .put("ws_name", m.name)
                        .put("ws_type", m.type)
                        .put("ws_level", m.level)
                        .put("ws_user_picture", m.pic));
            send(room, new JSONObject().put("ws_pengunjung", list));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    List<Member> inRoom(String room) {
        List<Member> list = new ArrayList<>();
        for (Member m : members.values())
            if (m.room.equals(room)) list.add(m);
        return list;
    }

    void send(String room, JSONObject event) {
        String text = event.toString();
        for (Map.Entry<WebSocket, Member> e : members.entrySet())
            if (e.getValue().room.equals(room) && e.getKey().isOpen())
                e.getKey().send(text);
    }
}
