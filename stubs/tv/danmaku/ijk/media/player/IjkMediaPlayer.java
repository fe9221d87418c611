// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), because ijkplayer is a
// native video player that is not served from Maven. It decodes nothing: prepareAsync reports
// prepared when the source can be opened (an HTTP request, or a socket to the host for other
// schemes such as rtmp), else an error; start/stop/release only keep the state.
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public class IjkMediaPlayer implements IMediaPlayer {

    static final int CONNECT_TIMEOUT = 10000;

    static final int STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2, STATE_STARTED = 3,
            STATE_STOPPED = 4, STATE_RELEASED = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private volatile int state = STATE_IDLE;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;

    /** There are no native libraries to load; the loader (null means the default one) is not used. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /** Native profiling has nothing to profile here. */
    public static void native_profileBegin(String libName) {
    }

    @Override
    public void setDataSource(String path) {
        dataSource = path;
        state = STATE_IDLE;
    }

    @Override
    public void prepareAsync() {
        state = STATE_PREPARING;
        final String source = dataSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean opened = canOpen(source);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // stop() or release() while opening drops the result
                        if (state != STATE_PREPARING) return;
                        if (opened) {
                            state = STATE_PREPARED;
                            if (onPreparedListener != null)
                                onPreparedListener.onPrepared(IjkMediaPlayer.this);
                        } else {
                            state = STATE_IDLE;
                            if (onErrorListener != null)
                                onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                        }
                    }
                });
            }
        }, "IjkMediaPlayer-prepare").start();
    }

    /** Opens the source the way a player would start reading it, and closes it again. */
    static boolean canOpen(String source) {
        if (source == null) return false;
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        try {
            if ("http".equals(scheme) || "https".equals(scheme)) {
                HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(CONNECT_TIMEOUT);
                try {
                    return conn.getResponseCode() < 400;
                } finally {
                    conn.disconnect();
                }
            }
            int port = uri.getPort();
            if (port == -1) port = defaultPort(scheme);
            if (uri.getHost() == null || port == -1) return false;
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT);
                return true;
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    static int defaultPort(String scheme) {
        if ("rtmp".equals(scheme)) return 1935;
        if ("rtsp".equals(scheme)) return 554;
        return -1;
    }

    @Override
    public void start() {
        if (state == STATE_PREPARED || state == STATE_STARTED)
            state = STATE_STARTED;
    }

    @Override
    public void stop() {
        if (state != STATE_RELEASED)
            state = STATE_STOPPED;
    }

    @Override
    public void release() {
        state = STATE_RELEASED;
        onPreparedListener = null;
        onErrorListener = null;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
