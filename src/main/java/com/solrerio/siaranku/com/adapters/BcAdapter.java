/*
 * Binds ClassBc items to fixed-size broadcast cells. Each cell has a header strip, a large host
 * image and a circular thumbnail (both loaded by Glide from urlImg plus the item's pic), the name,
 * nV, a description, a "Live" label and the location. setViewSize derives every child size and the
 * header text sizes from the width and heigh given to the constructor, once per inflated view.
 * Recycled views keep those sizes and typefaces and are only rebound with data. updateData swaps
 * the backing list and refreshes the view.
 */
package com.solrerio.siaranku.com.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.models.ClassBc;
import com.solrerio.siaranku.com.models.Dp;
import com.solrerio.siaranku.com.models.FontBank;

import java.util.ArrayList;

public class BcAdapter extends BaseAdapter {
    final String TAG = getClass().getSimpleName();
    private Context context;
    private ArrayList<ClassBc> ListItems;
    private LayoutInflater inflater;
    /**
     * Cell size in pixels; all child dimensions in setViewSize are computed from these two values.
     */
    private int width, heigh;
    private String urlImg;

    public BcAdapter(Context context, ArrayList<ClassBc> ListItems, int width, int heigh, String urlImg) {
        this.context = context;
        this.ListItems = ListItems;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.heigh = heigh;
        this.width = width;
        this.urlImg = urlImg;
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
        ViewHolder holder ;

        if(convertView==null) {

            // Inflating with parent (but not attaching) lets the parent list generate the root's
            // layout params. The AbsListView.LayoutParams cast in setViewSize relies on this.
            convertView = inflater.inflate(R.layout.drawer_bc, parent, false);

            holder = new ViewHolder();
            holder.root = (RelativeLayout) convertView.findViewById(R.id.drawerBc_root);
            holder.header = (LinearLayout) convertView.findViewById(R.id.drawerBc_lay_header);
            holder.imgHost = (ImageView) convertView.findViewById(R.id.drawerBc_iv_host);
            holder.imgHostS = (ImageView) convertView.findViewById(R.id.drawerBc_iv_hostS);
            holder.desc = (TextView) convertView.findViewById(R.id.drawerBc_tv_desc);
            holder.nm = (TextView) convertView.findViewById(R.id.drawerBc_tv_bcN);
            holder.nV = (TextView) convertView.findViewById(R.id.drawerBc_tv_nV);
            holder.txt1 = (TextView) convertView.findViewById(R.id.drawerBc_txt1);
            holder.locat = (TextView) convertView.findViewById(R.id.drawerBc_txtLocation);

            // Must run after every holder field is looked up, since it reads root, header,
            // imgHost, imgHostS, nm, desc and nV.
            setViewSize(holder);

            holder.desc.setTypeface(FontBank.getRbt(context,context.getResources().getString(R.string.fnt_rbt_r)));
            holder.nm.setTypeface(FontBank.getRbt(context,context.getResources().getString(R.string.fnt_rbt_r)));
            holder.nV.setTypeface(FontBank.getRbt(context,context.getResources().getString(R.string.fnt_rbt_r)));
            holder.txt1.setTypeface(FontBank.getRbt(context,context.getResources().getString(R.string.fnt_rbt_r)));
            holder.locat.setTypeface(FontBank.getRbt(context,context.getResources().getString(R.string.fnt_rbt_r)));

            convertView.setTag(holder);
        } else
            holder=(ViewHolder)convertView.getTag();

        ClassBc bc = ListItems.get(position);
        if (bc != null){
            // Full-size host image, loaded straight into imgHost with the default host picture as
            // placeholder.
            Glide.with(context)
                    .load(Uri.parse(urlImg + bc.getPic())) // image url
                    .placeholder(R.drawable.img_default_host) // any placeholder to load at start
                    .into(holder.imgHost);

            // circular thumbnail of the broadcaster :

            final ViewHolder holder1 = holder;
            // Same URL loaded a second time as a bitmap. The custom target turns it into a round
            // image for imgHostS. holder1 is a final copy because the anonymous target can only
            // capture final locals.
            Glide.with(context)
                    .load(Uri.parse(urlImg + bc.getPic()))
                    .asBitmap()
                    .placeholder(R.drawable.img_default_host)
                    .into( new BitmapImageViewTarget(holder.imgHostS) {

                        @Override
                        protected void setResource(Bitmap resource) {
                            // super first sets the plain bitmap; it is then replaced right away by
                            // a RoundedBitmapDrawable with setCircular(true), which clips it to a
                            // circle.
                            super.setResource(resource);
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder1.imgHostS.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            holder.nm.setText(bc.getFname());
            holder.nV.setText(bc.getV());

            // getDc must not be null. An empty description shows the fixed text "Hai!!!" instead
            // of a blank line.
            if (bc.getDc().equals(""))
                holder.desc.setText("Hai!!!");
            else
                holder.desc.setText(bc.getDc());

            // txt1 always reads "Live", whatever the item holds.
            holder.txt1.setText(("Live"));
            holder.locat.setText((bc.getLct()));


        }
        return convertView;
    }

    public void updateData(ArrayList<ClassBc> newData){
        ListItems = newData;
        notifyDataSetChanged();
    }

    void setViewSize(ViewHolder holder){
        // Root takes exactly width by heigh.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) holder.root.getLayoutParams();
        params.width = width;
        params.height = heigh;

        RelativeLayout.LayoutParams paramsHeader = (RelativeLayout.LayoutParams) holder.header.getLayoutParams();
        paramsHeader.width = width;
        // Header is 13% of width and the host image fills the rest of the height. For example,
        // width 540 and heigh 600 give a header of 7020 / 100 = 70, an image height of 530, and a
        // thumbnail side of 70 * 81 / 100 = 56.
        paramsHeader.height = (width * 13) / 100;

        RelativeLayout.LayoutParams paramsImg = (RelativeLayout.LayoutParams) holder.imgHost.getLayoutParams();
        paramsImg.width = width;
        paramsImg.height = heigh - paramsHeader.height;

        LinearLayout.LayoutParams paramsImgS = (LinearLayout.LayoutParams) holder.imgHostS.getLayoutParams();
        paramsImgS.width = (paramsHeader.height * 81) / 100;
        paramsImgS.height = (paramsHeader.height * 81) / 100;

        Log.d(TAG, "setViewSize: bc adapter , paramHeader height : " + paramsHeader.height);

        // setTextSize(float) takes sp. Sizes scale with the header height passed through Dp.get:
        // name /2.5 is largest, nV /3.0, description /3.5 smallest.
        holder.nm.setTextSize(Dp.get(context,paramsHeader.height) / 2.5f);
        holder.nm.setGravity(Gravity.CENTER_VERTICAL);
        holder.desc.setTextSize(Dp.get(context,paramsHeader.height) / 3.5f);

        holder.nV.setTextSize(Dp.get(context,paramsHeader.height) / 3.0f);
        holder.nV.setGravity(Gravity.CENTER_VERTICAL);

    }

    private class ViewHolder {
        RelativeLayout root;
        LinearLayout header;
        ImageView imgHost, imgHostS;
        TextView desc, nm, txt1, nV, locat;
    }
}
