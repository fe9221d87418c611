/*
 * Shows a list of ClassViewer items as rows that each have a circular picture and a name. getView
 * inflates the drawer_vw layout only when no recycled row is passed in. It sizes and styles that
 * new row once and keeps its views in a ViewHolder tag, then binds the item at the given position.
 * Picture paths become full URLs, either by adding "http:" in front or by joining them to the base
 * URL held by SiarankuConfiguration. loadImg fetches the picture with Glide, and updateData swaps
 * the whole list and triggers a rebind.
 */
package com.solrerio.siaranku.com.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.FontBank;

import java.util.ArrayList;

public class VwAdapter extends BaseAdapter {
    final String TAG = getClass().getSimpleName();
    Activity activity;
    ArrayList<ClassViewer> ListItems;
    LayoutInflater inflater;
    SiarankuConfiguration config;
    int wDrawer, hDrawer;
    float txSize;

    public VwAdapter(Activity activity, ArrayList<ClassViewer> ListItems, int wDrawer, int hDrawer, float txSize) {
        this.activity = activity;
        this.ListItems = ListItems;
        // getImgUsUrl reads the preferences again on every bind, so a base URL committed later
        // through setImgUsUrl applies to rows bound after that.
        config = new SiarankuConfiguration(activity);
        inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        this.wDrawer = wDrawer;
        this.hDrawer = hDrawer;
        this.txSize = txSize;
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
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        LinearLayout root;
        ImageView ivVw;
        TextView tvName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Image size, text size and typeface are set only here, so a recycled row keeps the values
        // it got when it was first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.drawer_vw, parent, false);

            holder.root = (LinearLayout) convertView.findViewById(R.id.drawerVw_root);

            holder.ivVw = (ImageView) convertView.findViewById(R.id.drawerVw_iv_vw);

            holder.tvName = (TextView) convertView.findViewById(R.id.drawerVw_tv_nme);
            holder.tvName.setTextSize(txSize);

            // This edits the params object the ImageView already holds, before the row is attached
            // and laid out, so no setLayoutParams call is made.
            LinearLayout.LayoutParams paramsIv = (LinearLayout.LayoutParams) holder.ivVw.getLayoutParams();
            paramsIv.width = wDrawer;
            paramsIv.height = hDrawer;

            holder.tvName.setTypeface(FontBank.getRbt(activity, activity.getResources().getString(R.string.fnt_rbt_r)));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClassViewer item = ListItems.get(position);
        // When the item is null, a recycled row keeps showing the previous item's picture and
        // name.
        if (item != null) {
            Log.d(TAG, "getView: viwewr pic url : " + item.getPc());
            // A path that starts with "//www" is protocol-relative and gets "http:" in front of
            // it. Any other path, for example "p/1.jpg", is appended to the stored base URL. When
            // no base is stored, the getter returns "" and the path is used as it is.
            if (item.getPc().startsWith("//www")){
                loadImg("http:" + item.getPc(), holder.ivVw);
            } else {
                loadImg(config.getImgUsUrl() + item.getPc(), holder.ivVw);
            }
            holder.tvName.setText(item.getName());
        }

        return convertView;
    }

    /**
     * Glide shows the default profile image until the bitmap arrives. The super call first sets
     * the plain bitmap, and then the circular drawable made from that same bitmap replaces it.
     */
    void loadImg (String url, final ImageView iv){
        Glide.with(activity).load(url).asBitmap().placeholder(R.drawable.img_profile_default).into(new BitmapImageViewTarget(iv) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);

                RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                round.setCircular(true);

                iv.setImageDrawable(round);
            }
        });
    }

    /**
     * The adapter keeps the passed list itself and does not copy it. notifyDataSetChanged makes
     * the list view call getView again for the visible rows.
     */
    public void updateData (ArrayList<ClassViewer> newData){
        ListItems = newData;
        notifyDataSetChanged();
    }
}
