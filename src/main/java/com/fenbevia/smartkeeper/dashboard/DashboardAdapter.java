/*
 * Turns a list of SKMessage entries into ListView rows built from listview_item, reusing recycled
 * rows through a ViewHolder kept in each row's tag. It stores the caller's list object itself, so
 * the rows follow that list's changes once the caller calls notifyDataSetChanged. Each row shows
 * the category and id, the creation time, the time since creation and the content.
 */
package com.fenbevia.smartkeeper.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.util.TimeUtil;
import com.fenbevia.smartkeeper.dashboard.model.SKMessage;

import java.util.ArrayList;

public class DashboardAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<SKMessage> skMessages;

    public DashboardAdapter(Context context,ArrayList<SKMessage> skMessages){
        this.layoutInflater = LayoutInflater.from(context);
        this.skMessages = skMessages;
    }

    @Override
    public int getCount() {
        return skMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return skMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so every row's id shifts by one when an entry is inserted at the top.
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // With no recycled row, one is inflated with attachToRoot false so the list view adds it
        // itself, and its text views are cached in a new holder.
        if (convertView == null){

            // a.先通过LayoutInflater将一个xml文件（可以是定制的列表项模板，也可以是安卓提供的模板）实例化成一个View对象。
            convertView = layoutInflater.inflate(R.layout.listview_item,parent,false);

            viewHolder = new ViewHolder();
            viewHolder.tv_category = convertView.findViewById(R.id.lv_item_tv_category);
            viewHolder.tv_date = convertView.findViewById(R.id.lv_item_tv_date);
            viewHolder.tv_last = convertView.findViewById(R.id.lv_item_tv_last);
            viewHolder.tv_content = convertView.findViewById(R.id.lv_item_tv_content);

            // b.为这个View设置一个Tag。这个Tag可以是任意类型，上面的代码中用到了ViewHolder类。该类的属性用来存储列表项中的子组件。好处是，不需要每次getView()被调用的时候都调用findViewById()，而只要第一次创建View的时候调用，以后优先从convertView.getTag()取出即可。提高了运行效率。
            convertView.setTag(viewHolder);

        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A failure while binding is logged, and the row is returned with whatever text it held
        // before.
        try {
            // The category label reads, for example, A:SK0004 for category A and id 4; the SK000
            // prefix is fixed, so id 12 gives A:SK00012.
            SKMessage skMessage = skMessages.get(position);

            //    c.通过viewHolder与相关数据绑定。
            viewHolder.tv_category.setText(String.format("%s:SK000%d", skMessage.category, skMessage.id));

            // Whole seconds since creation: 65,900 ms elapsed gives 65.
            long timesagoInSec = (System.currentTimeMillis() - skMessage.date) / 1000;
            // The date label shows the time the message was made.
            viewHolder.tv_date.setText(TimeUtil.getCurrentHMSStr(skMessage.date));
            viewHolder.tv_last.setText(TimeUtil.getlastTimeStr(timesagoInSec));
            viewHolder.tv_content.setText(skMessage.content);

        }catch (Exception e){
            Logger.printStackTrace(e);
        }

//    d.将绑定好的View返回。
        return convertView;
    }

    /**
     * 实现缓存的控件
     */
    private class ViewHolder {
        public TextView tv_category;
        public TextView tv_date;
        public TextView tv_last;
        public TextView tv_content;
    }

}
