/*
 * Keeps in-memory playback state shared across screens: the ids of online classes whose close
 * action has run, and a flag that suppresses further prompts. executeCloseAction records the id
 * first and then hands the activity and user number to the registered CloseCallback. From then on
 * containsOnlineClassId reports true for that id, even when no callback is set.
 */
package com.cyvonex.app.playback.helper;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class PlaybackStateHelper {

    private static PlaybackStateHelper sInstance;

    private CloseCallback mCloseCallback;

    /**
     * HashSet ignores duplicate ids. The set only grows and lasts as long as this singleton.
     */
    private Set<String> mOnlineClassIdSet = new HashSet<>();

    private boolean mNotPlay = false;   //关闭后不在提示

    public static PlaybackStateHelper getInstance() {
        if (sInstance == null) {
            synchronized (PlaybackStateHelper.class) {
                if (sInstance == null) {
                    sInstance = new PlaybackStateHelper();
                }
            }
        }
        return sInstance;
    }

    public void setCloseCallback(CloseCallback closeCallback) {
        this.mCloseCallback = closeCallback;
    }

    public boolean containsOnlineClassId(String onlineClassId) {
        return mOnlineClassIdSet.contains(onlineClassId);
    }

    public boolean isNotPlay() {
        return mNotPlay;
    }

    public void executeCloseAction(Activity activity, String onlineClassId, String userNo) {
        mOnlineClassIdSet.add(onlineClassId);
        if (mCloseCallback != null) {
            mCloseCallback.executeAction(activity, userNo);
        }
    }

    public void setNotTip(boolean notPlay) {
        this.mNotPlay = notPlay;
    }

    public interface CloseCallback {
        void executeAction(Activity activity, String userNo);
    }



}
