/*
 * Renders redeem rows, each showing a text and a gold amount on a button, with a coin icon whose
 * visibility depends on the opt string given at construction. getView inflates drawer_redeem only
 * when no recycled view is given, sets two typefaces and screen-relative sizes, and caches the
 * children in a ViewHolder tag. Each call then sets both texts and applies opt.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.models.ClassRedeem;
import com.solrerio.siaranku.com.models.FontBank;

import java.util.ArrayList;

public class RdmAdapter extends BaseAdapter {

    final String TAG = getClass().getSimpleName();

    Activity activity;
    ArrayList<ClassRedeem> ListItems;
    LayoutInflater inflater;
    Point p;
    /**
     * Mode fixed for the whole adapter: "cn" shows the coin icon on every row and "ch" hides it.
     */
    String opt;

    public RdmAdapter(Activity a, ArrayList<ClassRedeem> data, Point p, String opt){

        this.activity=a;
        this.ListItems=data;
        this.p=p;
        this.opt= opt;

        inflater=(LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        if (view == null){

            holder = new ViewHolder();

            view = inflater.inflate(R.layout.drawer_redeem,viewGroup,false);

            holder.row = (LinearLayout) view.findViewById(R.id.drawerRdm_row);
            holder.main = (RelativeLayout) view.findViewById(R.id.drawerRdm_main);
            holder.icCoin = (ImageView) view.findViewById(R.id.drawerRdm_icCoin);
            holder.showTxt = (TextView) view.findViewById(R.id.drawerRdm_showTxt);
            holder.btnTxt = (TextView) view.findViewById(R.id.drawerRdm_btnTxt);
            holder.btnRedeem = (RelativeLayout) view.findViewById(R.id.drawerRdm_lyout_btnRedeem);


            holder.showTxt.setTypeface(FontBank.getRbt(activity,activity.getResources()
                    .getString(R.string.fnt_rbt_r)));
            // The button text uses the fnt_rbt_b resource, while the shown text uses fnt_rbt_r.
            holder.btnTxt.setTypeface(FontBank.getRbt(activity,activity.getResources()
                    .getString(R.string.fnt_rbt_b)));

            ViewGroup.LayoutParams paramsRow = holder.row.getLayoutParams();
            // With p = (1080, 1920): row 1920*8/100 = 153 px, side margins 1080*4/100 = 43 px, and
            // a redeem button 216 px wide with 32 px top and bottom margins; integer division
            // truncates.
            paramsRow.height = (p.y * 8)/100;

            LinearLayout.LayoutParams paramsMain = (LinearLayout.LayoutParams) holder.main.getLayoutParams();
            paramsMain.rightMargin = (p.x * 4)/100;
            paramsMain.leftMargin = (p.x * 4)/100;

            // The cast relies on btnRedeem sitting inside a RelativeLayout in drawer_redeem; any
            // other parent type would make it throw ClassCastException.
            RelativeLayout.LayoutParams paramsRedeem = (RelativeLayout.LayoutParams) holder.btnRedeem.getLayoutParams();
            paramsRedeem.width = (p.x * 20)/100;
            paramsRedeem.topMargin = (p.x * 3)/100;
            paramsRedeem.bottomMargin = (p.x * 3)/100;

            view.setTag(holder);

        }else{
            holder = (ViewHolder) view.getTag();
        }

        ClassRedeem va = ListItems.get(position);

        if(va!=null){

            holder.showTxt.setText(va.getShowTxt());
            holder.btnTxt.setText(va.getGold());

            // Any opt other than "cn" or "ch" leaves the icon's visibility untouched, so it keeps
            // the layout default or a recycled row's state; a null opt would throw here.
            if(opt.equals("cn")){
                holder.icCoin.setVisibility(View.VISIBLE);
            }else if(opt.equals("ch")){
                holder.icCoin.setVisibility(View.GONE);
            }

        }

        return view;
    }

    private class ViewHolder{

        LinearLayout row;
        RelativeLayout main,btnRedeem;
        ImageView icCoin;
        TextView showTxt,btnTxt;

    }
}
