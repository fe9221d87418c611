/*
 * Binds ClassEmo items to square emoticon cells wRow pixels wide. Ion loads each image from one of
 * two sources. Items with idFace 0 use the remote emoticon URL from SiarankuConfiguration plus the
 * item's pc; any other idFace uses a file in the bundled assets faces folder. Cell size is set
 * once per inflation, and image binding runs on every call.
 */
package com.solrerio.siaranku.com.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.models.ClassEmo;

import java.util.ArrayList;

public class EmAdapter extends BaseAdapter {

    final String TAG = getClass().getSimpleName();
    Activity activity;
    ArrayList<ClassEmo> ListItems;
    int wRow;
    LayoutInflater inflater;
    SiarankuConfiguration config;
    /**
     * Prefix for files inside the app's assets faces folder, used when idFace is non-zero.
     */
    String basePath;

    public EmAdapter(Activity activity, ArrayList<ClassEmo> ListItems, int wRow) {
        this.activity = activity;
        this.ListItems = ListItems;
        this.wRow = wRow;

        // The configuration object supplies getImgEmUrl, read on each bind.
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
            convertView = inflater.inflate(R.layout.drawer_emo, parent, false);
            holder = new ViewHolder();
            holder.rootLyout = (FrameLayout) convertView.findViewById(R.id.drawerEm_root);
            holder.ivEm = (ImageView) convertView.findViewById(R.id.drawerEm_ivEm);


            Log.d(TAG, "getView: row width : " + wRow);
            // Square cell: width and height both equal wRow, set only when a view is first
            // inflated.
            ViewGroup.LayoutParams paramsRoot = holder.rootLyout.getLayoutParams();
            paramsRoot.width = wRow;
            paramsRoot.height = (wRow);

            convertView.setTag(holder);
        }else
            holder = (ViewHolder) convertView.getTag();

        // A null item leaves a recycled cell showing the previous image.
        ClassEmo item = ListItems.get(position);

        if (item != null){
            Log.d(TAG, "getView: " + config.getImgEmUrl() + item.getPc() );

            // idFace 0 picks the remote emoticon base URL; any other value picks the asset path.
            // In both cases pc is appended as the file name.
            if (item.getIdFace() == 0)
                Ion.with(activity)
                    .load(config.getImgEmUrl() + item.getPc())
                    .intoImageView(holder.ivEm);
            else
                Ion.with(activity)
                        .load( basePath + item.getPc())
                        .intoImageView(holder.ivEm);
        }


        return convertView;
    }

    class ViewHolder {
        FrameLayout rootLyout;
        ImageView ivEm;
    }
}
