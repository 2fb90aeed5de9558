/*
 * Callbacks an app implements to receive progress ticks, the chat and mic events due so far, and
 * errors. It also receives the CODE_ event numbers for buffering, room loading, line switch, play
 * error, completion and course display.
 */
package com.cyvonex.playbacksdk.outer.interfaces;

import com.cyvonex.playbacksdk.model.ErrorInfo;
import com.cyvonex.playbacksdk.model.MediaInfo;
import com.cyvonex.playbacksdk.proguard.IKeep;

import java.util.List;

public interface IPlaybackCallback extends IKeep {
    int CODE_LOAD_BUFFER = 100;
    int CODE_LOAD_BUFFER_END = 101;
    int CODE_LOAD_ROOM = 102;
    int CODE_LOAD_ROOM_END = 103;
    int CODE_LOAD_ROOM_LINE_SWITCH = 104;
    int CODE_PLAY_ERROR = 105;
    int CODE_PLAY_COMPLETE = 106;
    int CODE_COURSE_SHOWN = 107;

    void onPlayProgress(int progress);

    void onChatsCallback(List<MediaInfo.ChatsBean> chatsBeans);

    void onMicInfoCallback(List<MediaInfo.MicInfoBean> micInfoBeans);

    void onError(ErrorInfo code);

    void onEventInfo(int code);
}
