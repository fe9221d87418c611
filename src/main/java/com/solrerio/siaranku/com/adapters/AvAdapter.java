/*
 * Binds ClassAvatar items to square avatar cells for a list or grid. Each cell takes its size from
 * p, shows the avatar that Glide fetches from urlImg plus the item id, and shows the name. When
 * tag is "my" it also shows the end time and a status icon; for any other tag the end-time block
 * is hidden. updateData swaps in a new list and triggers a redraw. ViewHolder caches the child
 * lookups so recycled rows skip findViewById.
 */
package com.solrerio.siaranku.com.adapters;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.models.ClassAvatar;
import com.solrerio.siaranku.com.models.FontBank;

import java.util.ArrayList;

public class AvAdapter extends BaseAdapter {
    final String TAG = getClass().getSimpleName();
    private Context context;
    private ArrayList<ClassAvatar> ListItems;
    private LayoutInflater inflater;
    private String urlImg, tag;
    /**
     * p.x sets the side of the square cell, and p.y sets the height of the name label, both as
     * integer percentages.
     */
    private Point p;

    public AvAdapter(Context context, ArrayList<ClassAvatar> ListItems, Point p, String urlImg, String tag) {
        this.context = context;
        this.ListItems = ListItems;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.urlImg = urlImg;
        this.p = p;
        this.tag = tag;

    }

    @Override
    public int getCount() {
        return ListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return ListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Sizes and typefaces are set only when a view is first inflated, and recycled views keep
        // them. The data binding further down runs on every call.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.drawer_ava, parent, false);

            holder.avaRoot = (RelativeLayout) convertView.findViewById(R.id.drawerAv_root);
            holder.imgAva = (ImageView) convertView.findViewById(R.id.drawerAv_iv_ava);
            holder.tvNameAva = (TextView) convertView.findViewById(R.id.drawerAv_tv_name);
            holder.tvEndTime = (TextView) convertView.findViewById(R.id.drawerAv_tv_endtime);
            holder.lyoutEndTime = (LinearLayout) convertView.findViewById(R.id.drawerAv_cont_endtime);
            holder.icOk = (ImageView) convertView.findViewById(R.id.drawerAv_ic_ok);

            //set parame size :
            ViewGroup.LayoutParams paramsRow = holder.avaRoot.getLayoutParams();
            // Integer math, 33% of p.x for both sides. For example, p.x = 1080 gives 35640 / 100 =
            // 356 px square.
            paramsRow.height = (p.x * 33) / 100;
            paramsRow.width = (p.x * 33) / 100;

            RelativeLayout.LayoutParams paramsName = (RelativeLayout.LayoutParams) holder.tvNameAva.getLayoutParams();
            // Name label height is 3% of p.y. For example, p.y = 1920 gives 57 px.
            paramsName.height = (p.y * 3) / 100;
            holder.tvNameAva.setTypeface(FontBank.getRbt(context, context.getResources().getString(R.string.fnt_rbt_r)));
            holder.tvEndTime.setTypeface(FontBank.getRbt(context, context.getResources().getString(R.string.fnt_rbt_r)));

            convertView.setTag(holder);

        }else
        holder = (ViewHolder) convertView.getTag();



        // A null item skips binding, so a recycled view keeps whatever the previous row showed.
        ClassAvatar item= ListItems.get(position);

        if (item != null){
            loadImage(urlImg + item.getId(), holder.imgAva);

            // tag must not be null, or equals throws. Only the exact value "my" shows end time and
            // status.
            if (tag.equals("my")){
                holder.tvEndTime.setText(item.getEndTime());
                holder.lyoutEndTime.setVisibility(View.VISIBLE);

                // Status is trimmed and lowercased first, so " Y " counts as "y". A null status
                // would throw. The transparent drawable in the else branch clears a tick left
                // behind by a recycled row.
                if (item.getStatus().toLowerCase().trim().equals("y"))
                    holder.icOk.setImageResource(R.drawable.img_ic_ok);
                else
                    holder.icOk.setImageResource(R.drawable.drw_bg_transparent);

            }else
                holder.lyoutEndTime.setVisibility(View.GONE);



            holder.tvNameAva.setText(item.getName());

        }

        return convertView;
    }

    /**
     * asBitmap makes Glide decode a still bitmap even when the source is animated. The placeholder
     * avatar shows until the load finishes.
     */
    private void loadImage(String url, ImageView iv){
        Log.d(TAG, "loadImage: url : " + url);
        Glide.with(context).load(url).asBitmap()
        .placeholder(R.drawable.img_default_ava).into(iv);
    }

    /**
     * Stores the caller's list itself as the new backing data, then notifies the view so getCount
     * and getView read it.
     */
    public void updateData(ArrayList<ClassAvatar> newData){
       ListItems = newData;
        notifyDataSetChanged();
    }

    private class ViewHolder{
        RelativeLayout avaRoot;
        ImageView imgAva, icOk;
        TextView tvNameAva, tvEndTime;
        LinearLayout lyoutEndTime;
    }
}
