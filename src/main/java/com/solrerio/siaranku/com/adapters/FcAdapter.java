/*
 * Works like the emoticon adapter but uses the faces layout. Here wRow sizes the image view itself
 * rather than the root, and each cell has a check overlay. Ion loads each image from the remote
 * emoticon URL when idFace is 0, or from the bundled assets faces folder otherwise. Only position
 * 0 shows the check mark; every other row clears the overlay, so the first face always looks
 * selected.
 */
package com.solrerio.siaranku.com.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.ion.Ion;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.models.ClassEmo;

import java.util.ArrayList;

public class FcAdapter extends BaseAdapter {

    final String TAG = getClass().getSimpleName();
    Activity activity;
    ArrayList<ClassEmo> ListItems;
    int wRow;
    LayoutInflater inflater;
    SiarankuConfiguration config;
    /**
     * Prefix for bundled asset files, used when idFace is non-zero.
     */
    String basePath;

    public FcAdapter(Activity activity, ArrayList<ClassEmo> ListItems, int wRow) {
        this.activity = activity;
        this.ListItems = ListItems;
        this.wRow = wRow;

        config = new SiarankuConfiguration(this.activity);
        basePath = "file:///android_asset/faces/";

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_faces, parent, false);
            holder = new ViewHolder();
            holder.ivEm = (ImageView) convertView.findViewById(R.id.drawerFR_ivFc);
            holder.ivOk = (ImageView) convertView.findViewById(R.id.drawerFR_ivOk);

            Log.d(TAG, "getView: row width : " + wRow);
            // The cast needs the image view's parent in drawer_faces to be a RelativeLayout. The
            // image becomes a wRow square, set once per inflation.
            RelativeLayout.LayoutParams paramsIv = (RelativeLayout.LayoutParams) holder.ivEm.getLayoutParams();
            paramsIv.width = wRow;
            paramsIv.height = (wRow);

            convertView.setTag(holder);
        }else
            holder = (ViewHolder) convertView.getTag();

        // A null item skips binding, leaving the recycled cell's image and overlay as they were.
        ClassEmo item = ListItems.get(position);

        if (item != null){
            Log.d(TAG, "getView: " + config.getImgEmUrl() + item.getPc() );

            // idFace 0 loads the remote URL from the configuration; any other value loads from the
            // assets folder. pc is the file name in both cases.
            if (item.getIdFace() == 0)
                Ion.with(activity)
                    .load(config.getImgEmUrl() + item.getPc())
                    .intoImageView(holder.ivEm);
            else
                Ion.with(activity)
                        .load( basePath + item.getPc())
                        .intoImageView(holder.ivEm);

            // The check depends only on position, not on item data. Clearing to transparent on
            // other rows stops a recycled first-row view from carrying its check into a later
            // position.
            if (position == 0)
                holder.ivOk.setImageResource(R.drawable.img_check_ok);
            else
                holder.ivOk.setImageResource(R.color.transparent);

        }


        return convertView;
    }

    class ViewHolder {
        ImageView ivEm;
        ImageView ivOk;
    }
}
