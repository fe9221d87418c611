// Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), because ijkplayer is a
// native video player that is not served from Maven. Only the listener interfaces StreamS implements
// and the player calls IjkVideoView makes are here.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    /** Error codes passed as "what" to OnErrorListener; the same values as android.media.MediaPlayer. */
    int MEDIA_ERROR_UNKNOWN = 1;
    int MEDIA_ERROR_IO = -1004;

    void setDataSource(String path);

    void prepareAsync();

    void start();

    void stop();

    void release();

    boolean isPlaying();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
