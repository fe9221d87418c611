/*
 * Renders request rows with a position, title, sender and count text, plus a status icon and
 * colours chosen from the item's status string. getView inflates drawer_req only for new views,
 * forces the root to the width and height given at construction, and caches the children in a
 * ViewHolder tag. updateData swaps the backing list so the list redraws.
 */
package com.solrerio.siaranku.com.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.models.ClassRq;

import java.util.ArrayList;

public class RqAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<ClassRq> ListItems;
    LayoutInflater inflater;
    /**
     * Row size in pixels, fixed by the caller and applied to the root of every newly inflated row.
     */
    int wRow,hRow;

    public RqAdapter(Activity a, ArrayList<ClassRq> data, int w, int h){

        this.activity=a;
        this.ListItems=data;
        this.wRow =w;
        this.hRow=h;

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

            vi = inflater.inflate(R.layout.drawer_req, parent, false);

            holder = new ViewHolder();

            holder.rootLayout = (LinearLayout) vi.findViewById(R.id.drawerReq_root);
            holder.bgOver = (FrameLayout) vi.findViewById(R.id.drawerReq_bg_over);
            holder.bgBot = (RelativeLayout) vi.findViewById(R.id.drawerReq_bg_bottm);

            holder.tvPos = (TextView) vi.findViewById(R.id.drawerReq_no);
            holder.tvRq = (TextView) vi.findViewById(R.id.drawerReq_title);
            holder.tvSender = (TextView) vi.findViewById(R.id.drawerReq_sender);
            holder.tvCn = (TextView) vi.findViewById(R.id.drawerReq_tv_cn);
            holder.ivStatus = (ImageView) vi.findViewById(R.id.drawerReq_iv_status);

            ViewGroup.LayoutParams paramsRoot = holder.rootLayout.getLayoutParams();
            // The size comes from the constructor arguments rather than the layout, so every row
            // is wRow by hRow regardless of content.
            paramsRoot.width = wRow;
            paramsRoot.height = hRow;

            vi.setTag(holder);

        }else{
            holder = (ViewHolder) vi.getTag();
        }

        ClassRq va = ListItems.get(position);

        if(va!=null){

            holder.tvPos.setText(va.getPos());
            holder.tvRq.setText(va.getReq());
            holder.tvSender.setText(va.getSender());
            holder.tvCn.setText(va.getCn());

            // Gold and dark backgrounds are reset on every bind because case "3" swaps two of them
            // to the pending drawable; without the reset, a recycled pending row would keep
            // pending colours after rebinding to another status.
            holder.ivStatus.setBackgroundResource(R.drawable.drw_bg_round_gold);
            holder.bgBot.setBackgroundResource(R.drawable.drw_bg_round_gold);
            holder.bgOver.setBackgroundResource(R.drawable.drw_bg_round_333333);

            // Request status: "1" playing, "2" waiting, "3" pending
            switch (va.getStt()) {
                // Status values other than "1", "2" or "3" set no icon, so the image from a
                // recycled row stays; a null status would throw from the string switch.
                case "1":
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.img_ic_req_play));
                    break;

                case "2":
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.img_ic_req_waiting));
                    break;

                case "3":
                    holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.img_ic_req_pending));
                    holder.ivStatus.setBackgroundResource(R.drawable.drw_bg_round_pending);
                    holder.bgBot.setBackgroundResource(R.drawable.drw_bg_round_pending);
                    break;
            }
        }

        return vi;
    }

    /**
     * Assigns newData itself rather than a copy, so later changes to that list show up here, and
     * notifyDataSetChanged makes the list re-query getCount and rebind the visible rows.
     */
    public void updateData(ArrayList<ClassRq> newData) {
        this.ListItems = newData;
        notifyDataSetChanged();
    }

    class ViewHolder{

        TextView tvPos,tvRq,tvCn,tvSender;
        LinearLayout rootLayout;
        FrameLayout bgOver;
        RelativeLayout bgBot;
        ImageView ivStatus;

    }
}
