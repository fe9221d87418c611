/*
 * Supplies tiles in which each tile shows a gift image and its coin price. getView inflates
 * drawer_gft only when no recycled view is given. It then sizes the tile and image from the screen
 * Point returned by SizeScreen.get and stores a ViewHolder as the view's tag, so later calls only
 * rebind the image and text.
 */
package com.solrerio.siaranku.com.adapters;

import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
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
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.models.ClassGift;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.SizeScreen;

import java.util.ArrayList;

public class GiftAdapter extends BaseAdapter {

    final String TAG = getClass().getSimpleName();

    ArrayList<ClassGift> ListItems;
    LayoutInflater inflater;
    Activity activity;
    Point p;
    SiarankuConfiguration config;

    public GiftAdapter(Activity a, ArrayList<ClassGift> list){
        this.activity=a;
        this.ListItems=list;
        this.inflater=(LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        config = new SiarankuConfiguration(a);
        // Screen size is fetched here instead of being passed in; every size in getView is a
        // percentage of p.x.
        p = SizeScreen.get(a);
    }
    @Override
    public int getCount() {
        return ListItems.size();
    }

    @Override
    public Object getItem(int i) {
        return ListItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        if(view == null){
            view = inflater.inflate(R.layout.drawer_gft,viewGroup,false);

            holder = new ViewHolder();

            holder.root = (RelativeLayout) view.findViewById(R.id.drawerGft_root);
            holder.ivGift = (ImageView) view.findViewById(R.id.drawerGft_iv_gft);
            holder.tvPrc = (TextView) view.findViewById(R.id.drawerGft_tv_prc);

            holder.tvPrc.setTypeface(FontBank.getRbt(activity,activity.getResources()
                    .getString(R.string.fnt_rbt_r)));

            ViewGroup.LayoutParams params = holder.root.getLayoutParams();
            // Computed in float then cast, so fractions are dropped: with p.x = 1080 the tile is
            // 270 by 324 px and the image 216 px square.
            params.width = (int) ((p.x * 25) / 100.0f);
            params.height = (int) ((p.x * 30) / 100.0f);

            LinearLayout.LayoutParams paramsIv = (LinearLayout.LayoutParams) holder.ivGift.getLayoutParams();
            paramsIv.width = (int) ((p.x * 20) / 100.0f);
            paramsIv.height= (int) ((p.x * 20) / 100.0f);

            view.setTag(holder);

        }else{
            holder = (ViewHolder) view.getTag();
        }

        ClassGift gift =ListItems.get(i);

        if(gift!=null){
            // The image URL is the config prefix plus the gift id. Glide shows img_default_gift
            // until the bitmap loads, and binding into holder.ivGift lets Glide replace an earlier
            // load aimed at the same recycled view.
            Glide.with(activity).load(Uri.parse(config.getImgGUrl()+gift.getId())).asBitmap()
                    .placeholder(R.drawable.img_default_gift).into(holder.ivGift);
            holder.tvPrc.setText(gift.getCoin());
        }

        return view;
    }

    class ViewHolder{

        RelativeLayout root;
        ImageView ivGift;
        TextView tvPrc;

    }
}
