/*
 * Fills a list or grid with square cells built from a list of ClassBc items. Each cell shows a
 * full image and a circular thumbnail, both loaded by Glide from urlImg plus the item's pic, along
 * with a name and a status label. getView inflates a cell only when no recycled view is offered,
 * caches its child views in a ViewHolder stored as the view's tag, and then fills those views from
 * the item at that position. The tag string given to the constructor picks one of two label styles
 * for every cell, and updateData swaps the backing list and triggers a redraw.
 */
package com.solrerio.siaranku.com.adapters;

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
import com.solrerio.siaranku.com.models.ClassBc;
import com.solrerio.siaranku.com.models.FontBank;

import java.util.ArrayList;

public class SearchBcAdapter extends BaseAdapter {

    final String TAG = getClass().getSimpleName();

    private Context context;
    private ArrayList<ClassBc> ListItems;
    private LayoutInflater inflater;

    private String urlImg;
    private String tag;
    /**
     * Only p.x is read; it sets both the width and the height of each cell.
     */
    private Point p;

    public SearchBcAdapter(Context context, ArrayList<ClassBc> listItems, Point p, String urlImg, String tag) {
        this.context = context;
        this.ListItems = listItems;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means the widget has no recycled cell, so the layout is inflated and
        // its children are looked up once; recycled cells skip all of this.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.drawer_search_bc, parent, false);
            holder.row = (RelativeLayout) convertView.findViewById(R.id.drawerSBC_root);
            holder.contLive = (LinearLayout) convertView.findViewById(R.id.drawerSBC_cont_live);
            holder.icLive = (TextView) convertView.findViewById(R.id.drawer_SBC_icLive);
            holder.tvLive = (TextView) convertView.findViewById(R.id.drawerSBC_txtLive);
            holder.ivBc = (ImageView) convertView.findViewById(R.id.drawerSBC_iv_bc);
            holder.ivSmallBc = (ImageView) convertView.findViewById(R.id.drawerSBC_iv_smallBc);
            holder.tvBcName = (TextView) convertView.findViewById(R.id.drawerSBC_tv_bcName);

            ViewGroup.LayoutParams paramsRow = holder.row.getLayoutParams();
            // The multiply comes before the divide so integer math keeps precision, e.g. p.x =
            // 1080 gives 1080 * 33 = 35640, then / 100 = 356 px for both sides.
            paramsRow.height = p.x * 33 /100;
            paramsRow.width = p.x * 33 /100;

            // Typefaces are set only on fresh cells, because a recycled cell keeps the typeface it
            // was given here.
            holder.tvLive.setTypeface(FontBank.getRbt(context,context.getResources().getString(R.string.fnt_rbt_r)));
            holder.tvBcName.setTypeface(FontBank.getRbt(context,context.getResources().getString(R.string.fnt_rbt_r)));

            convertView.setTag(holder);
        } else {
            // A recycled view still carries the holder that was attached by setTag when the view
            // was first built.
            holder = (ViewHolder) convertView.getTag();
        }

        ClassBc item = ListItems.get(position);
        // For a null entry nothing is filled, and the views are left as they are.
        if(item != null){
            loadImgBc(urlImg+item.getPic(),holder.ivBc);
            loadImgBcSmall(urlImg+item.getPic(),holder.ivSmallBc);
            // tag must be non-null here. Each branch sets the background, icon visibility, text
            // colour and text, so a recycled cell does not keep the other style.
            if (tag.equals("fav")) {
                holder.contLive.setBackgroundResource(R.drawable.drw_bg_live_text2);
                holder.icLive.setVisibility(View.VISIBLE);
                holder.tvLive.setTextColor(ContextCompat.getColor(context, R.color.white));
                // The check ignores case, so "a" or "A" gives "Go Live" and any other source gives
                // "Live". getSrc must not return null.
                if (item.getSrc().toLowerCase().equals("a")){
                    holder.tvLive.setText("Go Live");
                }else {
                    holder.tvLive.setText("Live");
                }
            }else {
                holder.contLive.setBackgroundResource(R.drawable.drw_bg_start_text);
                holder.icLive.setVisibility(View.GONE);
                holder.tvLive.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                // Outside "fav" mode the label shows the item's getStrt value instead of a live
                // state.
                holder.tvLive.setText(item.getStrt());
            }
            holder.tvBcName.setText(item.getFname());
        }
        return convertView;
    }

    /**
     * Loads straight into the view; the host placeholder is shown until the bitmap arrives.
     */
    private void loadImgBc(String url, ImageView iv) {
        Glide.with(context)
                .load(Uri.parse(url))
                .asBitmap()
                .placeholder(R.drawable.img_default_host)
                .into(iv);
    }

    /**
     * Uses a custom BitmapImageViewTarget so the decoded bitmap can be turned into a circle before
     * it is shown.
     */
    private void loadImgBcSmall(String url, ImageView iv) {
        Glide.with(context)
                .load(Uri.parse(url))
                .asBitmap()
                .placeholder(R.drawable.img_default_host)
                .into(new BitmapImageViewTarget(iv){
                    @Override
                    protected void setResource(Bitmap resource) {
                        // super first sets the plain bitmap, and the next lines replace it with a
                        // circular drawable built from the same bitmap.
                        super.setResource(resource);
                        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(context.getResources(),resource);
                        round.setCircular(true);
                        iv.setImageDrawable(round);
                    }
                });

    }

    class ViewHolder {
        RelativeLayout row;

        TextView icLive;
        TextView tvLive;

        ImageView ivBc, ivSmallBc;
        TextView tvBcName;

        LinearLayout contLive;
    }

    /**
     * Stores the given list reference, then notifyDataSetChanged makes the widget call getCount
     * and getView again against the new list.
     */
    public void updateData(ArrayList<ClassBc> newData) {
        ListItems = newData;
        notifyDataSetChanged();
    }

}
