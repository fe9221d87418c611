/*
 * Renders a ranked list of ClassSpender entries. Each row shows its rank (a medal image for the
 * first three positions, a number for the rest), a circular profile picture, a name and a spend
 * value. The profile picture is loaded from the configured user image base URL plus the entry's
 * pic. Row height and icon sizes come from wRow and hRow given to the constructor and are applied
 * only when a row is first inflated. A ViewHolder kept in each row's tag lets recycled rows skip
 * the view lookups, and updateData replaces the list and triggers a redraw.
 */
package com.solrerio.siaranku.com.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.models.ClassSpender;
import com.solrerio.siaranku.com.models.FontBank;

import java.util.ArrayList;

public class SpdAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<ClassSpender> ListItems;
    LayoutInflater inflater;
    SiarankuConfiguration config;
    /**
     * hRow is the row height in pixels; wRow is the width that the icon and rank-number sizes are
     * taken as percentages of.
     */
    int wRow, hRow;

    public SpdAdapter(Activity activity, ArrayList<ClassSpender> listItems, int wRow, int hRow) {
        this.activity = activity;
        // config supplies the user image base URL that getView puts in front of each entry's pic.
        config = new SiarankuConfiguration(activity);
        this.ListItems = listItems;
        this.wRow = wRow;
        this.hRow = hRow;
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
            convertView = inflater.inflate(R.layout.drawer_spender, parent, false);
            holder = new ViewHolder();
            holder.row = (LinearLayout) convertView.findViewById(R.id.drawerSpd_root);
            holder.tvPos = (TextView) convertView.findViewById(R.id.drawerSpd_tv_pos);
            holder.tvName = (TextView) convertView.findViewById(R.id.drawerSpd_tv_nme);
            holder.tvNSpend = (TextView) convertView.findViewById(R.id.drawerSpd_tv_nSpend);
            holder.posImg = (ImageView) convertView.findViewById(R.id.drawerSpd_iv_pos);
            holder.ivVw = (ImageView) convertView.findViewById(R.id.drawerSpd_iv_vw);

            // The edited params object is the one the view already holds, so the new sizes take
            // effect when the row is laid out.
            ViewGroup.LayoutParams paramsRow = holder.row.getLayoutParams();
            paramsRow.height = hRow;

            // These casts require the rank image, avatar and rank text to sit directly inside a
            // LinearLayout in drawer_spender; otherwise they throw ClassCastException.
            LinearLayout.LayoutParams paramsIvPos = (LinearLayout.LayoutParams) holder.posImg.getLayoutParams();
            // With wRow = 1000, the rank image and rank text become 1000 * 8 / 100 = 80 px squares
            // and the avatar becomes 100 px.
            paramsIvPos.width = wRow * 8 /100;
            paramsIvPos.height = wRow * 8 /100;

            LinearLayout.LayoutParams paramsIvVw = (LinearLayout.LayoutParams) holder.ivVw.getLayoutParams();
            paramsIvVw.width = wRow * 10 /100;
            paramsIvVw.height = wRow * 10 /100;

            LinearLayout.LayoutParams paramsTvPos = (LinearLayout.LayoutParams) holder.tvPos.getLayoutParams();
            paramsTvPos.width = wRow * 8 /100;
            paramsTvPos.height = wRow * 8 /100;

            holder.tvPos.setTypeface(FontBank.getRbt(activity,activity.getResources().getString(R.string.fnt_rbt_r)));
            holder.tvName.setTypeface(FontBank.getRbt(activity,activity.getResources().getString(R.string.fnt_rbt_r)));
            holder.tvNSpend.setTypeface(FontBank.getRbt(activity,activity.getResources().getString(R.string.fnt_rbt_r)));

            holder.tvName.setTextColor(ContextCompat.getColor(activity, R.color.black));
            holder.tvNSpend.setTextColor(ContextCompat.getColor(activity, R.color.black));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClassSpender item = ListItems.get(position);
        if (item != null) {
            // Rank is taken from the list position, so the list is expected to arrive already
            // sorted. Every branch sets the visibility of both the image and the text, so a
            // recycled row that showed a medal can show a number, and the reverse.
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
                    // Position 3 shows "4". Concatenating with "" passes a String, because setText
                    // with an int would treat the number as a resource id.
                    holder.tvPos.setText(""+(position + 1));
                    break;
            }
            // Gives the anonymous target below a final reference to this row's holder.
            final ViewHolder holder1 = holder;
            // The picture URL is the configured user image base URL followed by the entry's pic
            // value; the default profile image is shown until the load finishes.
            Glide.with(activity)
                    .load(Uri.parse(config.getImgUsUrl()+item.getPic()))
                    .asBitmap()
                    .placeholder(R.drawable.img_profile_default)
                    .into(new BitmapImageViewTarget(holder.ivVw){
                        @Override
                        protected void setResource(Bitmap resource) {
                            // super sets the plain bitmap, which is then replaced by a circular
                            // drawable made from it.
                            super.setResource(resource);
                            RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(activity.getResources(),resource);
                            round.setCircular(true);
                            holder1.ivVw.setImageDrawable(round);
                        }
                    });
            holder.tvName.setText(item.getNme());
            holder.tvNSpend.setText(item.getnSpend());
        }
        return convertView;
    }

    /**
     * Keeps the passed list itself, not a copy, and asks the widget to rebuild its rows.
     */
    public void updateData(ArrayList<ClassSpender> newData) {
        ListItems = newData;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        LinearLayout row;
        TextView tvPos, tvName, tvNSpend;
        ImageView posImg, ivVw;
    }

}
