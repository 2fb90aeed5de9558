package ijkplayer.media.widget;

import android.view.View;
import android.widget.MediaController;

/**
 * Abstraction of a playback controller, so the video view can use something other than the
 * platform MediaController.
 */
public interface IMediaController {
    
    /**
     * Hide the controller.
     */
    void hide();

    boolean  isShowing();


    /**
     * Set the view that acts as the anchor for the control view.
     * @param view The view to which to anchor the controller when it is visible.
     */
    void setAnchorView(View view);

    /**
     * Control the action when the seekbar dragged by user
     * @param enabled whether the seekbar can be dragged
     */
    void setEnabled(boolean enabled);
    
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Show the controller on screen.
     */
    void show();

    /**
     * Show the controller on screen for the given time.
     * @param timeout The timeout in milliseconds.
     */
    void show(int timeout);

    /**
     * Shows the controller anchored to the given view; the exact behaviour is left to the
     * implementation.
     */
    void showOnce(View view);

}
