/*
 * Renders a top-ranking list of ClassTopR entries. Each entry is either of type "host" or of
 * another type. Every row shows a rank marker, a circular avatar, a name and a level image; host
 * rows also show an income line with a gold icon. Sizes are worked out from the screen point p
 * when a row is first inflated, and a ViewHolder tag lets recycled rows reuse their child lookups.
 * config provides three base URLs: host avatars, user avatars and level images. Each image is
 * loaded through Glide by one of the private load helpers.
 */
package com.solrerio.siaranku.com.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.models.ClassTopR;
import com.solrerio.siaranku.com.models.FontBank;

import java.util.ArrayList;

public class TopRAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<ClassTopR> ListItems;
    LayoutInflater inflater;
    /**
     * Both p.x and p.y are read: some sizes come from the width and some from the height.
     */
    Point p;

    SiarankuConfiguration config;
    /**
     * Holds the label text built for the row currently being bound; it is rebuilt on every getView
     * call.
     */
    String gdText;

    public TopRAdapter(Activity activity, ArrayList<ClassTopR> listItems, Point p) {
        this.activity = activity;
        config = new SiarankuConfiguration(activity);
        this.ListItems = listItems;
        this.p = p;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_top_rank, parent, false);
            holder = new ViewHolder();

            holder.row = (LinearLayout) convertView.findViewById(R.id.drawerTopR_row);
            holder.lyoutSpend = (LinearLayout) convertView.findViewById(R.id.drawerTopR_lyout_nSpend);
            holder.tvPos = (TextView) convertView.findViewById(R.id.drawerTopR_tv_pos);
            holder.tvName = (TextView) convertView.findViewById(R.id.drawerTopR_tv_nme);
            holder.tvNSpend = (TextView) convertView.findViewById(R.id.drawerTopR_tv_nSpend);
            holder.posImg = (ImageView) convertView.findViewById(R.id.drawerTopR_iv_pos);
            holder.ivVw = (ImageView) convertView.findViewById(R.id.drawerTopR_iv_vw);
            holder.ivLvel = (ImageView) convertView.findViewById(R.id.drawerTopR_ivLvel);
            holder.icSpend = (ImageView) convertView.findViewById(R.id.drawerTopR_ic_nSpend);

            holder.tvNSpend.setTextColor(ContextCompat.getColor(activity, R.color.text_status));

            ViewGroup.LayoutParams paramsRow = holder.row.getLayoutParams();
            // Row height is 10% of p.y, e.g. 1920 * 10 / 100 = 192 px.
            paramsRow.height = p.y * 10 /100;

            LinearLayout.LayoutParams paramsIvPos = (LinearLayout.LayoutParams) holder.posImg.getLayoutParams();
            // Rank image and rank text are 8% of p.x, e.g. 1080 * 8 / 100 = 86 px squares (integer
            // division drops the .4).
            paramsIvPos.width = p.x * 8 /100;
            paramsIvPos.height = p.x * 8 /100;

            LinearLayout.LayoutParams paramsIvVw = (LinearLayout.LayoutParams) holder.ivVw.getLayoutParams();
            // The avatar is sized from p.y instead, e.g. 1920 * 8 / 100 = 153 px square.
            paramsIvVw.width = p.y * 8 /100;
            paramsIvVw.height = p.y * 8 /100;

            LinearLayout.LayoutParams paramsTvPos = (LinearLayout.LayoutParams) holder.tvPos.getLayoutParams();
            paramsTvPos.width = p.x * 8 /100;
            paramsTvPos.height = p.x * 8 /100;

            // The level image needs a RelativeLayout parent for this cast. Its width is 13% of p.y
            // and its height is 7% of p.x, so on 1080 x 1920 it is 249 x 75 px.
            RelativeLayout.LayoutParams paramsIvLvl = (RelativeLayout.LayoutParams) holder.ivLvel.getLayoutParams();
            paramsIvLvl.width = p.y * 13 /100;
            paramsIvLvl.height = p.x * 7 /100;

            holder.tvPos.setTypeface(FontBank.getRbt(activity,activity.getResources().getString(R.string.fnt_rbt_r)));
            holder.tvName.setTypeface(FontBank.getRbt(activity,activity.getResources().getString(R.string.fnt_rbt_r)));
            holder.tvNSpend.setTypeface(FontBank.getRbt(activity,activity.getResources().getString(R.string.fnt_rbt_r)));

            holder.tvName.setTextColor(ContextCompat.getColor(activity, R.color.black));
            holder.tvNSpend.setTextColor(ContextCompat.getColor(activity, R.color.black));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClassTopR item = ListItems.get(position);
        if (item != null) {
            // Rank comes from the position: positions 0 to 2 get medal images and later positions
            // get their number plus one. Both views have their visibility set in every branch so
            // that recycled rows stay consistent.
            switch (position){
                case 0 :
                    holder.tvPos.setVisibility(View.GONE);
                    holder.posImg.setVisibility(View.VISIBLE);

                    holder.posImg.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_vw_rank1));
                    break;
                case 1 :
                    holder.tvPos.setVisibility(View.GONE);
                    holder.posImg.setVisibility(View.VISIBLE);

                    holder.posImg.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_vw_rank2));
                    break;
                case 2 :
                    holder.tvPos.setVisibility(View.GONE);
                    holder.posImg.setVisibility(View.VISIBLE);

                    holder.posImg.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_vw_rank3));
                    break;
                default :
                    holder.posImg.setVisibility(View.GONE);
                    holder.tvPos.setVisibility(View.VISIBLE);
                    holder.tvPos.setText(""+ (position + 1));
                    break;
            }

            // The match is exact and case-sensitive, and getType must not be null. Hosts use the
            // host image base URL, the host placeholder and a visible income line with a gold
            // icon. Every other type uses the user image base URL, and its spend line is hidden.
            if (item.getType().equals("host")){
                loadImgHs(config.getImgBcUrl()+item.getPc(),holder.ivVw);
                gdText = "Income : "+item.getGd();
                // Visibility is set in both branches, because a recycled row may have been bound
                // to the other type.
                holder.lyoutSpend.setVisibility(View.VISIBLE);
                holder.tvNSpend.setText(gdText);
                holder.icSpend.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_gold));
            }else {
                loadImgSpd(config.getImgUsUrl()+item.getPc(),holder.ivVw);
                gdText = "Spend : "+item.getGd();
                holder.lyoutSpend.setVisibility(View.GONE);
                holder.icSpend.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_coins));
            }

            holder.tvName.setText(item.getName());
            // The level image URL is the level base URL followed by the entry's getLvl value.
            loadImgLvl(config.getImgLUrl()+item.getLvl(), holder.ivLvel);
        }

        return convertView;
    }

    /**
     * Makes the host avatar circular after loading; it differs from loadImgSpd only in its
     * placeholder.
     */
    private void loadImgHs(String url, ImageView iv) {
        Glide.with(activity)
                .load(Uri.parse(url))
                .asBitmap()
                .placeholder(R.drawable.img_default_host)
                .into(new BitmapImageViewTarget(iv){
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(activity.getResources(),resource);
                        round.setCircular(true);
                        // Replaces the plain bitmap set by super with the circular version.
                        iv.setImageDrawable(round);
                    }
                });
    }

    private void loadImgSpd(String url, ImageView iv) {
        Glide.with(activity)
                .load(Uri.parse(url))
                .asBitmap()
                .placeholder(R.drawable.img_profile_default)
                .into(new BitmapImageViewTarget(iv){
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(activity.getResources(),resource);
                        round.setCircular(true);
                        iv.setImageDrawable(round);
                    }
                });
    }

    /**
     * Loads the level image without rounding; the transparent placeholder keeps the slot empty
     * until the bitmap arrives.
     */
    private void loadImgLvl(String url, ImageView iv) {
        Glide.with(activity)
                .load(Uri.parse(url))
                .asBitmap()
                .placeholder(R.drawable.drw_bg_transparent)
                .into(iv);
    }

    /**
     * Stores the given list reference and notifies the widget, so getCount and getView run against
     * the new data.
     */
    public void updateData(ArrayList<ClassTopR> newData) {
        ListItems = newData;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        LinearLayout row, lyoutSpend;
        TextView tvPos, tvName, tvNSpend;
        ImageView posImg, ivVw, ivLvel, icSpend;
    }

}
