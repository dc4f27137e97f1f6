/*
 * Describes a media controller overlay that can be shown, including with a timeout, or hidden,
 * anchored to a view, enabled, and bound to a MediaPlayerControl.
 */
package com.ps.gsp.gatherstudypithy.widget.videoplay.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
    
    void hide();
    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void show(); 
    void show(int timeout);
    
    void showOnce(View view);
 
    void setMediaPlayer(MediaController.MediaPlayerControl player);
}
