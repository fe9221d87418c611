/*
 * Renders product rows from a list of ClassProduct, each with a coin icon, a description and a
 * price. getView inflates drawer_product only when no recycled view is supplied and applies the
 * typeface and screen-relative sizes once. It keeps the found views in a ViewHolder tag, so
 * rebinding only sets the two texts.
 */
package com.solrerio.siaranku.com.adapters;

import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.models.ClassProduct;
import com.solrerio.siaranku.com.models.FontBank;

import java.util.ArrayList;

public class PrdAdapter extends BaseAdapter {

    final String TAG = getClass().getSimpleName();

    Activity activity;
    ArrayList<ClassProduct> ListItems;
    LayoutInflater inflater;
    /**
     * Caller-supplied Point; x sets the margins and y sets the row height.
     */
    Point p;

    public PrdAdapter(Activity a, ArrayList<ClassProduct> data, Point p){

        this.activity=a;
        this.ListItems=data;
        this.p=p;

        inflater=(LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return ListItems.size();
    }

    @Override
    public Object getItem(int pos) {
        return ListItems.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(final int position, View vi, ViewGroup parent) {

        ViewHolder holder;

        if (vi == null){

            holder = new ViewHolder();

            vi = inflater.inflate(R.layout.drawer_product,parent,false);

            holder.row = (LinearLayout) vi.findViewById(R.id.drawerPrd_row);
            holder.icCoin = (ImageView) vi.findViewById(R.id.drawerPrd_ic_coin);
            holder.tvDcn = (TextView) vi.findViewById(R.id.drawerPrd_tv_dcn);
            holder.tvPrc = (TextView) vi.findViewById(R.id.drawerPrd_prc);

            // Both texts share the same typeface, from FontBank.getRbt for the fnt_rbt_r resource.
            holder.tvDcn.setTypeface(FontBank.getRbt(activity,activity.getResources()
                    .getString(R.string.fnt_rbt_r)));
            holder.tvPrc.setTypeface(FontBank.getRbt(activity,activity.getResources()
                    .getString(R.string.fnt_rbt_r)));

            ViewGroup.LayoutParams paramsRow = holder.row.getLayoutParams();
            // Integer percentages truncate: with p = (1080, 1920) the row is 153 px tall, the
            // price gets 32 px top and bottom margins and 43 px on the right, and the coin icon
            // gets 43 px on the left.
            paramsRow.height = (p.y * 8)/100;

            LinearLayout.LayoutParams paramsPrc = (LinearLayout.LayoutParams) holder.tvPrc.getLayoutParams();
            paramsPrc.topMargin = (p.x * 3)/100;
            paramsPrc.bottomMargin = (p.x * 3)/100;
            paramsPrc.rightMargin = (p.x * 4)/100;

            LinearLayout.LayoutParams paramsIcCOin = (LinearLayout.LayoutParams) holder.icCoin.getLayoutParams();
            paramsIcCOin.leftMargin = (p.x * 4)/100;

            vi.setTag(holder);

        }else{
            holder = (ViewHolder) vi.getTag();
        }

        ClassProduct va = ListItems.get(position);

        // A null entry leaves the recycled view showing whatever it held before.
        if(va!=null){

            holder.tvDcn.setText(va.getDesc());
            holder.tvPrc.setText(va.getPrice());

        }

        return vi;
    }

    class ViewHolder{
        LinearLayout row;
        ImageView icCoin;
        TextView tvDcn,tvPrc;
    }


}
