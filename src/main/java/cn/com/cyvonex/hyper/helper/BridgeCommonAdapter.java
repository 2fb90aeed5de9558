package cn.com.cyvonex.hyper.helper;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each item's toString() in a list whose rows alternate between gray-on-white and
 * black-on-white.
 */
public class BridgeCommonAdapter extends RecyclerView.Adapter<BridgeCommonAdapter.SimpleHolder> {
    private List mData;

    public BridgeCommonAdapter(List data) {
        this.mData = data;
    }

    @NonNull
    @Override
    public SimpleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SimpleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleHolder simpleHolder, int position) {
        // Even positions get a gray row with white text and odd positions a white row with black
        // text; both branches set both colours because holders are reused.
        if (position % 2 == 0) {
            simpleHolder.itemView.setBackgroundColor(Color.GRAY);
            simpleHolder.mContent.setTextColor(Color.WHITE);
        } else {
            simpleHolder.itemView.setBackgroundColor(Color.WHITE);
            simpleHolder.mContent.setTextColor(Color.BLACK);
        }
        simpleHolder.mContent.setText(mData.get(position).toString());
    }

    /**
     * Reads the list given to the constructor on every call, so the caller's later changes show up
     * once the adapter is notified.
     */
    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    public class SimpleHolder extends RecyclerView.ViewHolder {
        private TextView mContent;

        public SimpleHolder(@NonNull View itemView) {
            super(itemView);
            mContent = itemView.findViewById(R.id.content);
        }
    }
}
