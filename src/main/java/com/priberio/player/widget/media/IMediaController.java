package com.priberio.player.widget.media;

import android.view.View;
import android.widget.MediaController;

/**
 * Control surface for a player UI; apart from showOnce, its methods match those of the platform
 * MediaController.
 */
public interface IMediaController {

    public void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();

    void showOnce(View view);

}
