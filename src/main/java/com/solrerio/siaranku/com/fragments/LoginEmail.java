/*
 * Collects an email and password in a fragment and hands the outcome to the host activity as one
 * pipe-separated string. The dictionary that supplies the labels comes from a bundle nested inside
 * the arguments, with an English dictionary as fallback. onAttach takes the host as the listener,
 * onCreate loads the dictionary, onCreateView binds views, fonts and texts, and both buttons lead
 * through onClick to onBack. A login press sends "email|password" and a forgot-password press
 * sends a resource string followed by "|null".
 */
package com.solrerio.siaranku.com.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.FontBank;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LoginEmail.OnBackFromFragment} interface
 * to handle interaction events.
 * Use the {@link LoginEmail#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoginEmail extends Fragment implements View.OnClickListener {
    final String TAG = getClass().getSimpleName();
    /**
     * Key of the outer arguments entry only; the dictionary inside it is stored under the
     * R.string.pass_dcs key.
     */
    private static final String ARG_PARAM1 = "dics";
    private static final String ARG_PARAM2 = "param2";
    Activity                    activity;
    Resources                   ress;
    Button                      btnMsk, btnForgetPass;
    EditText                    edEmail, edPassword;
    TextView                    tvEmail, tvPassword;

    private ClassDictionary     dics;

    private String              mParam1;
    private String              mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so results produced while detached are dropped by
     * onBack.
     */
    private OnBackFromFragment mListener;

    public LoginEmail() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param dics bundle holding the serialized dictionary
     * @return A new instance of fragment LoginEmail.
     */
    public LoginEmail newInstance(Bundle dics){
        LoginEmail fragment = new LoginEmail();
        Bundle args = new Bundle();
        // The caller's bundle is nested as a whole, so onCreate has to unwrap two levels to reach
        // the dictionary.
        args.putBundle(ARG_PARAM1, dics);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity    = getActivity();
        ress        = activity.getResources();
        // Without arguments dics stays null, and setTextFromDics in onCreateView depends on it
        // being set.
        if (getArguments() != null) {
            dics    = (ClassDictionary)getArguments().getBundle(ARG_PARAM1).getSerializable(ress.getString(R.string.pass_dcs));
            // A missing entry in the nested bundle falls back to a new dictionary built with "en".
            if (dics == null){
                Log.d(TAG, "onCreate: disc null, create new one");
                dics    = new ClassDictionary(activity, "en");
            }
            else
                Log.d(TAG, "onCreate: dics not null : " + dics.getProcessCanceled());


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login_email, container, false);

        edEmail     = (EditText)view.findViewById(R.id.logE_ed_email);
        edPassword  = (EditText)view.findViewById(R.id.logE_ed_pw);
        tvEmail     = (TextView)view.findViewById(R.id.logE_tv_email);
        tvPassword  = (TextView)view.findViewById(R.id.logE_tv_pwd);
        btnMsk      = (Button)view.findViewById(R.id.logE_btn_login);
        btnForgetPass      = (Button)view.findViewById(R.id.logE_btn_lupa_pw);

        // Both buttons share onClick, which tells them apart by view id.
        btnMsk.setOnClickListener(this);
        btnForgetPass.setOnClickListener(this);

        // Fields and labels get the regular font resource, while the two buttons below get the
        // bold one.
        edEmail.setTypeface(FontBank.getRbt(activity, activity.getResources().getString(R.string.fnt_rbt_r)));
        edPassword.setTypeface(FontBank.getRbt(activity, activity.getResources().getString(R.string.fnt_rbt_r)));
        tvEmail.setTypeface(FontBank.getRbt(activity, activity.getResources().getString(R.string.fnt_rbt_r)));
        tvPassword.setTypeface(FontBank.getRbt(activity, activity.getResources().getString(R.string.fnt_rbt_r)));
        btnMsk.setTypeface(FontBank.getRbt(activity, activity.getResources().getString(R.string.fnt_rbt_b)));
        btnForgetPass.setTypeface(FontBank.getRbt(activity, activity.getResources().getString(R.string.fnt_rbt_b)));


        // Must run after the findViewById calls above, since it writes into those views.
        setTextFromDics();

        return view;
    }

    void onBack(String result) {
        // The null check keeps clicks made while detached from reaching a cleared listener.
        if (mListener != null) {
            mListener.OnBackFromFragment(result);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnBackFromFragment, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnBackFromFragment) {
            mListener = (OnBackFromFragment) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBackFromFragment");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.logE_btn_login :
                // Only fully empty fields are rejected; text made of spaces passes and is sent
                // unchanged.
                if(edEmail.getText().toString().equals("") || edPassword.getText().toString().equals("")){
                    Toast.makeText(activity,"Use valid user credential.",Toast.LENGTH_SHORT).show();
                }
                else
                    onBack(edEmail.getText().toString() + "|" + edPassword.getText().toString());
            break;
            case R.id.logE_btn_lupa_pw :
                // The second part is the literal text "null", not a null reference, so the result
                // keeps the same "first|second" shape as a login.
                onBack(ress.getString(R.string.en_forgetPassword) + "|null");
            break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnBackFromFragment {
        /**
         * Receives either "email|password" or the forgot-password string followed by "|null".
         */
        void OnBackFromFragment(String result);
    }

    void setTextFromDics(){
        edEmail.setHint(dics.getEmail());
        edPassword.setHint(dics.getPassword());
        // The labels receive their words as hints rather than as text, so they show only while the
        // labels have no text of their own.
        tvEmail.setHint(dics.getEmail());
        tvPassword.setHint(dics.getPassword());
        btnMsk.setText(dics.getLogin());
        btnForgetPass.setText(dics.getForgetPassword());

    }
}
