/*
 * Backs a friend list in which each row shows a circular profile picture and a name. Rows whose
 * type is "pending" replace the options icon with accept and reject controls, which call back into
 * the hosting FriendListS activity. The activity passed in must therefore be a FriendListS, since
 * the click handlers cast it. getView inflates drawer_friend only when no recycled view is given,
 * sizes its children from the constructor's Point, and keeps the found views in a ViewHolder tag
 * so later calls only rebind data. updateData replaces the backing list so the list redraws.
 */
package com.solrerio.siaranku.com.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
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
import com.solrerio.siaranku.com.activities.FriendListS;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.models.ClassFriend;
import com.solrerio.siaranku.com.models.FontBank;

import java.util.ArrayList;

public class FriendAdapter extends BaseAdapter {

    final String TAG = getClass().getSimpleName();

    Activity activity;
    ArrayList<ClassFriend> ListItems;
    LayoutInflater inflater;
    /**
     * Position of the row getView is binding; set at the top of each call and read back to pick
     * the item.
     */
    int currPos;
    /**
     * Caller-supplied Point whose x and y are the bases for the percentage sizes in getView.
     */
    Point p;
    SiarankuConfiguration config;

    public FriendAdapter(Activity a, ArrayList<ClassFriend> data, Point p){

        this.activity=a;
        this.ListItems=data;
        this.p=p;
        config = new SiarankuConfiguration(a);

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
        currPos = position;

        // Typeface and sizing run only on inflation; a recycled view already carries them and its
        // ViewHolder.
        if (vi == null){

            holder = new ViewHolder();

            vi = inflater.inflate(R.layout.drawer_friend,parent,false);

            holder.row = (LinearLayout) vi.findViewById(R.id.drawerF_row);
            holder.imgFriend = (ImageView) vi.findViewById(R.id.drawerF_iv_friend);
            holder.name = (TextView) vi.findViewById(R.id.drawerF_tv_name);
            holder.btnAccept = (RelativeLayout) vi.findViewById(R.id.drawerF_btnAccept);
            holder.btnReject = (ImageView) vi.findViewById(R.id.drawerF_btnReject);
            holder.icOptF = (ImageView) vi.findViewById(R.id.drawerF_optF);


            holder.name.setTypeface(FontBank.getRbt(activity,activity.getResources()
                    .getString(R.string.fnt_rbt_r)));

            ViewGroup.LayoutParams paramsRow = holder.row.getLayoutParams();
            // Integer division truncates: with p = (1080, 1920) the row is 1920*8/100 = 153 px,
            // and the picture is 96 px square with a 43 px left margin.
            paramsRow.height = (p.y * 8)/100;

            LinearLayout.LayoutParams paramsImgF = (LinearLayout.LayoutParams) holder.imgFriend.getLayoutParams();
            paramsImgF.leftMargin = (p.x * 4)/100;
            paramsImgF.width = (p.y * 5)/100;
            paramsImgF.height = (p.y * 5)/100;

            LinearLayout.LayoutParams paramsAcc = (LinearLayout.LayoutParams) holder.btnAccept.getLayoutParams();
            paramsAcc.height = (p.y * 5)/100;
            // Height follows p.y but width follows p.x, e.g. 1080*22/100 = 237 px.
            paramsAcc.width = (p.x * 22)/100;

            LinearLayout.LayoutParams paramsRej = (LinearLayout.LayoutParams) holder.btnReject.getLayoutParams();
            paramsRej.width = (p.y * 5)/100;
            paramsRej.height = (p.y * 5)/100;
            paramsRej.rightMargin = (p.x * 4)/100;

            LinearLayout.LayoutParams paramsIcOpt = (LinearLayout.LayoutParams) holder.icOptF.getLayoutParams();
            paramsIcOpt.width = (p.y * 4)/100;
            paramsIcOpt.height = (p.y * 4)/100;
            paramsIcOpt.rightMargin = (p.x * 4)/100;

            vi.setTag(holder);

        }else{
            holder = (ViewHolder) vi.getTag();
        }

        ClassFriend va = ListItems.get(currPos);

        if(va!=null){

            loadImg(config.getImgUsUrl()+va.getPc(),holder.imgFriend);

            holder.name.setText(va.getName());

            // Visibility is set in both branches because a recycled view may come from the other
            // kind of row; hiding the buttons also puts listeners left from an earlier binding out
            // of reach.
            if(va.getType().equals("pending")){

                holder.btnAccept.setVisibility(View.VISIBLE);
                holder.btnReject.setVisibility(View.VISIBLE);
                holder.icOptF.setVisibility(View.GONE);

                holder.btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ListItems is read at click time, at the position captured for this
                        // binding, so the item comes from whatever list updateData last installed.
                        Log.d(TAG, "onClick: accept adapter friend : "+ListItems.get(position).getName());
                        ((FriendListS)activity).acceptReq(ListItems.get(position));
                    }
                });

                holder.btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "onClick: reject adapter friend : "+ListItems.get(position).getName());
                        ((FriendListS)activity).rejectReq(ListItems.get(position));
                    }
                });

            }else{

                holder.btnAccept.setVisibility(View.GONE);
                holder.btnReject.setVisibility(View.GONE);
                holder.icOptF.setVisibility(View.VISIBLE);

            }

        }

        return vi;
    }

    /**
     * Glide loads img as a bitmap; after super.setResource shows it, the override replaces it with
     * a circular RoundedBitmapDrawable of the same bitmap.
     */
    private void loadImg(String img, final ImageView iv){
        Glide.with(activity).load(img).asBitmap().placeholder(R.drawable.img_profile_default)
                .into(new BitmapImageViewTarget(iv) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                iv.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    class ViewHolder{
        LinearLayout row;
        TextView name;
        ImageView imgFriend;
        RelativeLayout btnAccept;
        ImageView btnReject,icOptF;
    }

    /**
     * Swaps the list reference without copying it and tells the list view to re-query count and
     * rows.
     */
    public void updateData(ArrayList<ClassFriend> newData) {
        this.ListItems = newData;
        notifyDataSetChanged();
    }

}
