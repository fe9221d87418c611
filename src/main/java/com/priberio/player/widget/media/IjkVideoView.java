package com.priberio.player.widget.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view that plays a stream through an IjkMediaPlayer. Every setVideoURI opens the source on
 * a new player; the prepared and error listeners set on the view are handed to each player, so
 * the caller decides when to start.
 */
public class IjkVideoView extends FrameLayout {

    private IMediaPlayer mMediaPlayer;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    // Table for player statistics; kept for the caller, this view writes no rows into it.
    private TableLayout mHudView;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHudView(TableLayout tableLayout) {
        mHudView = tableLayout;
    }

    /**
     * Drops any player still open and starts preparing the new source. The prepared listener
     * fires once the source can be read, the error listener when it can't.
     */
    public void setVideoURI(Uri uri) {
        release();
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mMediaPlayer.setOnErrorListener(mOnErrorListener);
        mMediaPlayer.setDataSource(uri.toString());
        mMediaPlayer.prepareAsync();
    }

    public void start() {
        if (mMediaPlayer != null)
            mMediaPlayer.start();
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            release();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
        if (mMediaPlayer != null)
            mMediaPlayer.setOnPreparedListener(l);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
        if (mMediaPlayer != null)
            mMediaPlayer.setOnErrorListener(l);
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
