/*
 * Feeds the sliding menu rows from a fixed array of name and icon ItemBeans through BaseAdapter,
 * with the row at position 0 drawn highlighted. moveToTop reorders the array in place and rebinds,
 * so the chosen entry takes over the highlight. Row ids are the entries' icon resource ids.
 */
package net.bralavex.download.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.bralavex.download.R;
import net.bralavex.download.bean.ItemBean;

/**
 * 设置侧滑菜单的显示Adapter
 */
public class SlidingMenuAdapter extends BaseAdapter {
    private Context context;
    private ItemBean[] items;

    /**
     * hasYoutube only adds the Youtube entry. The order is otherwise fixed and News is always last.
     */
    public SlidingMenuAdapter(Context context, boolean hasYoutube) {
        this.context = context;
        if (hasYoutube) {
            items = new ItemBean[]{
                    new ItemBean("FaceBook", R.mipmap.nav_facebook),
                    new ItemBean("Twitter", R.mipmap.nav_twitter),
                    new ItemBean("Instagram", R.mipmap.nav_instagram),
                    new ItemBean("Youtube", R.mipmap.nav_youtube),
                    new ItemBean("News", R.mipmap.news)
            };
        } else {
            items = new ItemBean[]{
                    new ItemBean("FaceBook", R.mipmap.nav_facebook),
                    new ItemBean("Twitter", R.mipmap.nav_twitter),
                    new ItemBean("Instagram", R.mipmap.nav_instagram),
                    new ItemBean("News", R.mipmap.news)
            };
        }
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The icon resource id doubles as the row id; every entry here uses a different icon.
        return items[position].getIcon();
    }

    /**
     * Shifts the entries above position down by one and puts the chosen one first; with [A, B, C,
     * D] and position 2 the result is [C, A, B, D], and position 0 leaves the order unchanged.
     */
    public void moveToTop(int position) {
        ItemBean bean = items[position];
        for (int i = position - 1; i >= 0; i--) {
            items[i + 1] = items[i];
        }
        items[0] = bean;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SlidingViewHolder holder;
        // Recycled rows reuse the holder stored as the view tag; new rows are inflated and the
        // holder is attached.
        if (convertView == null) {
            holder = new SlidingViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.slidingitem, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.sliding_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.sliding_tv);
            convertView.setTag(holder);
        } else {
            holder = (SlidingViewHolder) convertView.getTag();
        }
        //突出显示第一项
        if (position == 0) {
            holder.titleView.setTextColor(Color.RED);
            holder.titleView.setTextSize(18);
            // Minimum icon size is set only on the first row.
            holder.iconView.setMinimumWidth(50);
            holder.iconView.setMinimumHeight(50);
        } else {
            // A recycled first row drops the highlight.
            holder.titleView.setTextColor(Color.BLACK);
            holder.titleView.setTextSize(14);
        }
        holder.titleView.setText(items[position].getName());
        holder.iconView.setImageResource(items[position].getIcon());
        return convertView;
    }

    static class SlidingViewHolder {
        ImageView iconView;
        TextView titleView;
    }
}
