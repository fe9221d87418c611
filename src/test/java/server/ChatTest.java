/*
 * Checks the backend's broadcast opening (a4), badges (a6) and chat rules over real HTTP and
 * WebSocket connections. Each test gets its own backend on a free port. Member clients join a room
 * on connect and queue every JSON frame. next and said filter that queue with short timeouts, so a
 * null result means nothing matching arrived within a second.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The stand-in's watch rules: opening a broadcast (a4), badges (a6), and the chat's join, chat and kick. */
public class ChatTest {

    private Backend backend;

    @Before
    public void start() {
        // Port 0 gives each test a free port; chat.url() and base give the real addresses.
        backend = Backend.start(0);
    }

    @After
    public void stop() {
        backend.stop();
    }

    JSONObject post(String body) throws Exception {
        return Http.post(backend.base + Backend.PATH, body);
    }

    JSONObject a4(String token, String bcId) throws Exception {
        return post("{\"mode\":\"a4\",\"sid\":\"\",\"uid\":\"\",\"token\":\"" + token + "\",\"bc_id\":\"" + bcId + "\"}");
    }

    static int status(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** A chat connection that has sent its join. */
    class Member extends WebSocketClient {
        final BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();

        Member(String id, String type, String room) throws Exception {
            // The chat address comes from this backend instance, not from a fixed port.
            super(new URI(backend.chat.url()));
            connectBlocking();
            send(new JSONObject().put("ws_g_id", id).put("ws_g_name", "N" + id).put("ws_g_type", type)
                    .put("ws_g_level", "newbie01").put("ws_g_user_picture", "//h/img/u/p.png").put("ws_g_room", room).toString());
        }

        @Override public void onOpen(ServerHandshake h) { }
        @Override public void onMessage(String m) {
            try {
                heard.add(new JSONObject(m));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        @Override public void onClose(int c, String r, boolean remote) { }
        @Override public void onError(Exception e) { }

        /** The next chat message; the empty one was dropped when this is the later one. */
        JSONObject said() throws Exception {
            JSONObject m;
            // Skips frames whose action is not 1, such as joins that carry ws_message; if nothing
            // comes within a second, next returns null and getString throws.
            do m = next("ws_message"); while (!m.getString("ws_action").equals("1"));
            return m;
        }

        /** The next message with the key, or null after a second. */
        JSONObject next(String key) throws Exception {
            // Messages without the key are discarded for good; this returns null after one second
            // of silence.
            for (JSONObject m; (m = heard.poll(1, TimeUnit.SECONDS)) != null; )
                if (m.has(key)) return m;
            return null;
        }

        void say(String action, String text) throws JSONException {
            // The text doubles as ws_g_id, so for a kick (action 3) the text " e1" names the
            // viewer to remove.
            send(new JSONObject().put("ws_g_action", action).put("ws_g_message", text).put("ws_g_id", text).toString());
        }
    }

    @Test
    public void a4OpensAnOnAirBroadcastForASignedInUser() throws Exception {
        assertEquals(-1, a4("forged", "301").getInt("arp_ec"));
        String token = backend.issueToken("101");
        // Broadcasts 304 (not started) and 303 (pay per view) are refused with arp_ress 0.
        assertEquals(0, a4(token, "304").getInt("arp_ress"));   // not started
        assertEquals(0, a4(token, "303").getInt("arp_ress"));   // pay per view
        JSONObject room = a4(token, "301");
        assertEquals("Sari", room.getJSONObject("er_nm1").getString("er_nme"));
        assertEquals(backend.chat.url(), room.getJSONObject("er_nm1").getString("er_ws"));
        // er_usridec carries the encoded id of the signed-in user, which decodeId turns back into
        // 101.
        assertEquals("101", Watch.decodeId(room.getJSONObject("er_nm4").getString("er_usridec")));
        assertEquals(2, room.getJSONObject("er_nm3").getJSONArray("er_dt3").length());
        // the stream can be opened while on air
        assertEquals(200, status(room.getJSONObject("er_nm1").getString("er_rtmp")));
        assertEquals(404, status(backend.base + "/live/304.flv"));
    }

    @Test
    public void a6GivesTheBadgesAndWornAvatarsOfAnEncodedId() throws Exception {
        String token = backend.issueToken("102");
        JSONObject rina = post("{\"mode\":\"a6\",\"token\":\"" + token + "\",\"fuid\":\"" + Watch.encodeId("101") + "\"}");
        assertEquals("bdg_early.png", rina.getJSONArray("bdg_nme").getJSONObject(0).getString("bdg_pc"));
        assertEquals("1", rina.getJSONArray("av_nme").getJSONObject(0).getString("av_pc"));
        // A plain id that is not encoded is refused.
        assertEquals(0, post("{\"mode\":\"a6\",\"token\":\"" + token + "\",\"fuid\":\"101\"}").getInt("arp_ress"));
    }

    @Test
    public void joinRule() throws Exception {
        Member viewer = new Member("e1", "1", "room301");
        JSONObject join = viewer.next("ws_action");
        assertEquals("0", join.getString("ws_action"));
        assertEquals("e1", join.getString("ws_sid"));
        assertEquals("p.png", viewer.next("ws_pengunjung").getJSONObject("ws_pengunjung")
                .getJSONObject("1").getString("ws_user_picture"));
        // a host joins only its own room, and a join elsewhere is not heard here
        Member fake = new Member("room302", "2", "room301");
        Member other = new Member("e2", "1", "room302");
        assertEquals("0", other.next("ws_action").getString("ws_action"));
        // The join in room302 is not sent to room301.
        assertNull(viewer.next("ws_action"));
        assertNull(fake.next("ws_action"));
        viewer.close();
        fake.close();
        other.close();
    }

    @Test
    public void chatRule() throws Exception {
        Member a = new Member("e1", "1", "room301");
        Member b = new Member("e2", "1", "room301");
        // The whitespace-only message is dropped, so the first chat line heard is the one that
        // follows.
        b.say("1", "  ");
        b.say("1", " hi [emo:2] [emo:9]");
        JSONObject heard = a.said();
        assertEquals("Ne2", heard.getString("ws_name"));
        // [emo:2] becomes the laugh image, and [emo:9] has no image, so it stays as typed.
        assertEquals(" hi <img src='" + backend.base + "/img/em/em_laugh.png'> [emo:9]", heard.getString("ws_message"));
        // the sender hears its own message too
        assertEquals("Ne2", b.said().getString("ws_name"));
        a.close();
        b.close();
    }

    @Test
    public void kickRule() throws Exception {
        Member host = new Member("room301", "2", "room301");
        Member viewer = new Member("e1", "1", "room301");
        Member other = new Member("e2", "1", "room301");
        // Waiting for a visitor list ensures all three members have joined before the kicks are
        // sent.
        other.next("ws_pengunjung");
        // a viewer can't kick
        other.say("3", " e1");
        // The viewer hears only joins, so the viewer's kick attempt had no effect.
        for (JSONObject m; (m = viewer.next("ws_action")) != null; )
            assertEquals("0", m.getString("ws_action"));
        host.say("3", " e1");
        assertEquals("-1", viewer.next("ws_action").getString("ws_action"));
        // the room is left with the host and the other viewer
        JSONObject visitors;
        // Visitor lists keep arriving until one has two entries, showing that the kicked viewer is
        // gone.
        do visitors = other.next("ws_pengunjung").getJSONObject("ws_pengunjung"); while (visitors.length() != 2);
        // nor join again
        Member back = new Member("e1", "1", "room301");
        // The kicked id is refused again at once, with action -1, when it rejoins.
        assertEquals("-1", back.next("ws_action").getString("ws_action"));
        host.close();
        other.close();
    }
}
