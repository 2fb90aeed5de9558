/*
 * Shows a chat transcript panel inside a given root layout and rebuilds one row view per ChatItem
 * on every updateChat. Visibility depends on two inputs. The IDisplay calls set showing, and
 * setRecordControlStatus hides the panel whenever the status is not NORMAL. A layout listener and
 * a scroll listener share mAutoScroll and mScrollY. Together they keep the list following new rows
 * while the user is near the bottom, and otherwise restore the last scroll offset after a rebuild.
 */
package com.cyvonex.app.playback.presenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonex.app.playback.R;
import com.cyvonex.app.playback.iinterface.IDisplay;
import com.cyvonex.app.playback.iinterface.RecordControlStatus;
import com.cyvonex.app.playback.view.data.ChatItem;

import java.util.ArrayList;
import java.util.List;

public class PlaybackChatPresenter implements IDisplay {

    private RelativeLayout mRootView;
    private Activity mActivity;

    private TextView mChatNoContentText;
    private LinearLayout mChatContentListContainer;
    private ScrollView mChatContentScroll;
    private LinearLayout mChatContentList;

    private boolean showing = false;

    private List<ChatItem> mItems = new ArrayList<>();

    /**
     * Written by the scroll listener and read by the layout listener. It is true while the bottom
     * of the view is within mFirstChatMarginTop pixels of the list's end.
     */
    private boolean mAutoScroll = true;
    private int mScrollY = 0;
    /**
     * Top padding in pixels for the first row, also used as the near-bottom tolerance.
     */
    private int mFirstChatMarginTop;

    private RecordControlStatus recordControlStatus = RecordControlStatus.NORMAL;

    public PlaybackChatPresenter(Activity activity, RelativeLayout rootView) {
        mActivity = activity;
        mRootView = rootView;
        mFirstChatMarginTop = mActivity.getResources().getDimensionPixelOffset(R.dimen.m_playback_chat_first_margin_top);
        initView();
    }

    private void initView() {
        // Inflating into mRootView adds the chat box as its child, so the findViewById calls below
        // search inside it.
        LayoutInflater.from(mActivity).inflate(R.layout.m_playback_chatbox_layout,mRootView);

        mChatNoContentText = mRootView.findViewById(R.id.playback_chat_no_content);
        mChatContentListContainer = mRootView.findViewById(R.id.playback_chat_list_container);
        mChatContentScroll = mRootView.findViewById(R.id.playback_chat_scroll);
        mChatContentList = mRootView.findViewById(R.id.playback_chat_list);

        // Fires when a rebuild changes the list's layout. It scrolls to the end while
        // auto-scrolling; otherwise it reapplies the saved offset so the reader stays in place.
        mChatContentList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {

                if(mAutoScroll){
                    mChatContentScroll.smoothScrollTo(0,mChatContentList.getHeight());
                } else {
                    mChatContentScroll.scrollTo(0, mScrollY);
                }
            }
        });
        mChatContentScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Example for the check below: scrollY 500, view height 400, list height 960 and
                // margin 40 compare 900 with 920 and turn auto-scroll off. At scrollY 540 the
                // comparison is 940 with 920, which turns it back on.
                mScrollY = mChatContentScroll.getScrollY();

                // keep following new messages only while the user is near the bottom
                if((mScrollY + mChatContentScroll.getHeight()) > (mChatContentList.getHeight() - mFirstChatMarginTop)){
                    mAutoScroll = true;
                }else{
                    mAutoScroll = false;
                }
            }
        });
    }

    @Override
    public boolean isDisplayShow() {
        return showing;
    }

    @Override
    public void displayInit() {
        showing = false;
        mRootView.setVisibility(View.GONE);
    }

    @Override
    public void displayShow() {
        showing = true;
        // While recording or sharing the panel stays hidden; NORMAL brings it back.
        mRootView.setVisibility(recordControlStatus == RecordControlStatus.NORMAL ? View.VISIBLE : View.GONE);
        updateChatContentDisplay();
    }

    @Override
    public void displayHide() {
        showing = false;
        mRootView.setVisibility(View.GONE);
    }

    private void updateChatContentDisplay(){
        // Only switches between the placeholder text and the list container; the root's visibility
        // is left to the display methods.
        if(mItems.size() == 0){
            mChatContentListContainer.setVisibility(View.GONE);
            mChatNoContentText.setVisibility(View.VISIBLE);
        }else{
            mChatContentListContainer.setVisibility(View.VISIBLE);
            mChatNoContentText.setVisibility(View.GONE);
        }
    }

    public void updateChat(List<ChatItem> itemList){
        // A null list and an empty list both clear every row, which wipes the previous transcript.
        if(itemList == null || itemList.size() == 0){
            updateData(new ArrayList<ChatItem>());
            updateChatContentDisplay();
        }else{
            updateData(itemList);
            updateChatContentDisplay();
        }
    }

    /**
     * Copies the entries into mItems, so later changes to the caller's list don't alter what is
     * held, then redraws every row.
     */
    private void updateData(List<ChatItem> items){
        mItems.clear();
        if(items != null){
            for(ChatItem item : items){
                mItems.add(item);
            }
        }
        updateData();
    }

    private void updateData(){
        mChatContentList.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < mItems.size(); i++) {
            View view = createView(i,mItems.get(i));
            mChatContentList.addView(view,layoutParams);
        }
    }

    private View createView(int index,ChatItem item){
        // Inflated without a parent, so the row's layout params come from those passed to addView.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.m_playback_chat_list_item,null);
        TextView typeText = view.findViewById(R.id.playback_chat_item_type_text);
        TextView contentText = view.findViewById(R.id.playback_chat_item_content_text);

        // Only the first row gets the top gap. The other rows are set to zero, which replaces any
        // padding their layout declares.
        if(index == 0){
            view.setPadding(0,mFirstChatMarginTop,0,0);
        }else{
            view.setPadding(0,0,0,0);
        }

        if(item == null){
            typeText.setText("");
            contentText.setText("");
        }else{
            // Label letters: S for student, T for teacher, F for assistant. Any other type leaves
            // the label blank.
            String type = "";
            if(item.type == ChatItem.Type.STUDENT){
                type = "S";
            }else if(item.type == ChatItem.Type.TEACHER){
                type = "T";
            }else if(item.type == ChatItem.Type.ASSISTANT){
                type = "F";
            }
            typeText.setText(type);
            contentText.setText(item.content);
        }

        return view;
    }

    public void setRecordControlStatus(RecordControlStatus status){
        // A repeated status returns early, so visibility changes only when the status changes.
        if(recordControlStatus == status) return;
        recordControlStatus = status;

        // Going back to NORMAL restores whatever the display calls last asked for.
        if(recordControlStatus == RecordControlStatus.NORMAL){
            if(showing){
                mRootView.setVisibility(View.VISIBLE);
            }else{
                mRootView.setVisibility(View.GONE);
            }
        }else if(recordControlStatus == RecordControlStatus.PREPARE_RECORDING ||
                recordControlStatus == RecordControlStatus.READY_RECORDING ||
                recordControlStatus == RecordControlStatus.SHARING){
            mRootView.setVisibility(View.GONE);
        }else{
            // Any status not listed above throws, so a value added to RecordControlStatus must be
            // handled here.
            throw new RuntimeException("Unknown record control status!!");
        }
    }
}
