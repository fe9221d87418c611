/*
 * Shows a host's picture inside a fragment whose root and image can be forced visible through a
 * creation argument. newInstance stores the flag under IS_VISIBLE, onCreate reads it back and
 * builds the configuration object, and onCreateView inflates the layout and applies the flag.
 * Callers then push image data through loadImgFromBytes, which only works after onCreateView has
 * set img.
 */
package com.solrerio.siaranku.com.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HostFrag#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HostFrag extends Fragment {
    final String TAG = getClass().getSimpleName();
    Activity activity;
    boolean isVisible;
    RelativeLayout hostFragRoot;
    ImageView img;
    /**
     * IS_VISIBLE is the argument key shared by newInstance and onCreate, so both must keep using
     * the same field.
     */
    String URL_IMG = "urlImg", IS_VISIBLE = "isvisible";
    SiarankuConfiguration config;
    String bcId, urlImg;
    String params = "";
    boolean isHasNext = false, isHasPrev = false;

    public HostFrag() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment HostFrag.
     */
    public HostFrag newInstance(boolean isVisible) {
        // Runs on an existing instance but builds and returns a separate fragment; the receiver's
        // own state is not changed.
        HostFrag fragment = new HostFrag();


        Bundle args = new Bundle();
        args.putBoolean(IS_VISIBLE, isVisible);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        config = new SiarankuConfiguration(activity);

        // Reads the flag that newInstance put into the arguments bundle.
        isVisible = getArguments().getBoolean(IS_VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_host, container, false);
        hostFragRoot = (RelativeLayout) view.findViewById(R.id.hostFrag_root);
        img = (ImageView) view.findViewById(R.id.hostFrag_img);

        // Only the true case touches visibility; when false, both views keep whatever visibility
        // the layout gives them.
        if (isVisible){
            hostFragRoot.setVisibility(View.VISIBLE);
            img.setVisibility(View.VISIBLE);
        }

        return view;
    }


    public String getBcId() {
        return bcId;
    }


    private void loadImg(String url, ImageView img) {
        Glide
                .with(activity)
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.img_default_host)
                .into(img);
    }

    public void loadImgFromBytes(byte[] bytes) {
        // The default image is set first, so a null or undecodable array leaves the placeholder
        // showing instead of the previous picture.
        img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.img_default_host));
        if (bytes == null) {
            if (activity == null)
                Log.d(TAG, "loadImgFromBytes : activity null");
            else
                Log.d(TAG, "loadImgFromBytes: activity not null");

        } else {
            // decodeByteArray returns null for data it cannot decode, which the check below treats
            // like a missing image.
            Bitmap  decodedByte = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (decodedByte != null){
                img.setImageBitmap(decodedByte);
            }
        }
    }


}
