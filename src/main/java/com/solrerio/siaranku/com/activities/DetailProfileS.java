/*
 * Shows the user's profile settings screen, with rows for the photo, nickname, broadcast status
 * and avatar purchase, all labelled from the ClassDictionary passed in the launching intent.
 * onCreate binds the views, sizes them as percentages of screen width and fills in current values
 * from the SiarankuUser session. Tapping the photo row slides up a sheet offering camera or
 * gallery. Either choice goes through a 500x500 crop into the app-private file userImgCropped.jpg,
 * which saveImage posts as base64 inside a JSON body before reloading the circular avatar. The
 * name, status and avatar rows open child activities whose results update the row text, and a
 * RELOG result from any of them, or an error code of -1 from the upload, is forwarded to the
 * caller before this screen finishes.
 */
package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.koushikdutta.ion.Ion;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.OpenAppRate;
import com.solrerio.siaranku.com.models.SizeScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the rows, the sheet buttons and the loader overlay,
 * and onClick dispatches on view id.
 */
public class DetailProfileS extends AppCompatActivity implements View.OnClickListener {

    /**
     * Screen size from SizeScreen, set in setViewSize; p.x is the base for every computed size and
     * margin.
     */
    Point p;
    RelativeLayout lyoutToolbar;
    LinearLayout pp, name, broadcastStatus, buyAva;
    View border1;
    ImageView ivPp, next1, next2, next3, next5, ivLoader;
    ImageButton btnBack;
    /**
     * confirmRoot is the backdrop made visible together with either sheet, and tapping it closes
     * the photo sheet; lyoutPhoto and lyoutChangeName are the two sheets.
     */
    LinearLayout confirmRoot, lyoutPhoto, confirmCP, confirmPA, cancelCP,lyoutChangeName,confirmCN,cancelCN;
    TextView titleToolbar, tvPp, tvName, tvNameTxt, tvBroadStat, tvBroadStatTxt, tvBuyAva, tvCP, tvPA, tvCancelCP,tvCN,tvCancelCN;

    ClassDictionary dics;
    Resources ress;
    Context context;
    Activity activity;
    SiarankuConfiguration config;
    SiarankuUser userSession;
    Handler handler;
    RelativeLayout loader;

    final String TAG = getClass().getSimpleName();
    /**
     * mCameraPicUri is where the camera app writes temp1.jpg, set in goToCamera and read back
     * under CAMERA_CODE; mImageCaptureUri is the crop output pointing at cropedImage.
     */
    Uri mImageCaptureUri, mCameraPicUri;


    /**
     * All request codes share one switch in onActivityResult, so these values must stay distinct
     * from ToPp, ToName, ToBroadStat and ToProfDesc declared below.
     */
    final int TobuyAva = 17, CAMERA_CODE = 64, CROPED_CODE = 66, GALLERY_CODE = 65;
    /**
     * Fixed target shared by the cropper, which writes here, and saveImage, which reads it back;
     * each new crop overwrites the previous one.
     */
    File cropedImage;

    /**
     * JSON body of the most recent upload, rebuilt on every saveImage call.
     */
    String params = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_profile_s);

        activity = this;
        context = activity.getApplicationContext();
        ress = context.getResources();
        config = new SiarankuConfiguration(context);
        userSession = new SiarankuUser(context);

        handler = new Handler();

        // The File only names a path in internal storage; nothing is written there until the
        // cropper saves its output.
        cropedImage = new File(activity.getFilesDir(), "userImgCropped.jpg");

        // setTextFromDics reads dics without a check, so the launching intent is expected to carry
        // it under the pass_dcs key.
        if (getIntent().getExtras() != null) {
            dics = (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
        }

        lyoutToolbar = (RelativeLayout) findViewById(R.id.detailPs_toolbar);
        titleToolbar = (TextView) findViewById(R.id.detailPs_tv_header);
        btnBack = (ImageButton) findViewById(R.id.detailPs_btn_bck);

        loader = (RelativeLayout) findViewById(R.id.loader_root);
        ivLoader = (ImageView) findViewById(R.id.loader_img);
        // The loader has no case in onClick, but registering a listener makes it clickable, so
        // while it is visible it consumes touches meant for the rows beneath it.
        loader.setOnClickListener(this);

        pp = (LinearLayout) findViewById(R.id.detailPs_lyout_pp);
        tvPp = (TextView) findViewById(R.id.detailPs_tv_pp);
        ivPp = (ImageView) findViewById(R.id.detailPs_iv_pp);
        next1 = (ImageView) findViewById(R.id.settingS_next1);

        btnBack.setOnClickListener(this);
        pp.setOnClickListener(this);

        name = (LinearLayout) findViewById(R.id.detailPs_lyout_Name);
        tvName = (TextView) findViewById(R.id.detailPs_tv_name);
        tvNameTxt = (TextView) findViewById(R.id.detailPs_tv_nameTxt);
        next2 = (ImageView) findViewById(R.id.settingS_next2);

        name.setOnClickListener(this);

        broadcastStatus = (LinearLayout) findViewById(R.id.detailPs_lyout_broadStat);
        tvBroadStat = (TextView) findViewById(R.id.detailPs_tv_broadStat);
        tvBroadStatTxt = (TextView) findViewById(R.id.detailPs_tv_broadStatTxt);
        next3 = (ImageView) findViewById(R.id.settingS_next3);

        broadcastStatus.setOnClickListener(this);

        buyAva = (LinearLayout) findViewById(R.id.detailPs_lyout_buyAva);
        tvBuyAva = (TextView) findViewById(R.id.detailPs_tv_buyAva);
        next5 = (ImageView) findViewById(R.id.settingS_next5);

        buyAva.setOnClickListener(this);

        border1 = findViewById(R.id.settingS_border_1);

        confirmRoot = (LinearLayout) findViewById(R.id.confirm_root);
        lyoutPhoto = (LinearLayout) findViewById(R.id.confirm_lyout_photo);
        lyoutChangeName = (LinearLayout) findViewById(R.id.confirmation_lyout_changeName);
        confirmCP = (LinearLayout) findViewById(R.id.confirm_takePhoto);
        confirmPA = (LinearLayout) findViewById(R.id.confirm_photoAlbum);
        confirmCN = (LinearLayout) findViewById(R.id.confirm_changeN);
        cancelCP = (LinearLayout) findViewById(R.id.confirm_cancelPP);
        cancelCN = (LinearLayout) findViewById(R.id.confirm_cancelCN);


        tvCP = (TextView) findViewById(R.id.confirm_tv_takePhoto);
        tvPA = (TextView) findViewById(R.id.confirm_tv_photoAlbum);
        tvCN = (TextView) findViewById(R.id.confirm_tv_changeN);
        tvCancelCP = (TextView) findViewById(R.id.confirm_tv_cancelPP);
        tvCancelCN = (TextView) findViewById(R.id.confirm_tv_cancelCN);

        confirmRoot.setOnClickListener(this);
        confirmCP.setOnClickListener(this);
        confirmPA.setOnClickListener(this);
        confirmCN.setOnClickListener(this);
        cancelCP.setOnClickListener(this);
        cancelCN.setOnClickListener(this);

        // The bold face goes to the toolbar title and the regular face to every other label.
        titleToolbar.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        tvPp.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvName.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvNameTxt.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvBroadStat.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvBroadStatTxt.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvBuyAva.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvCP.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvPA.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvCN.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvCancelCP.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvCancelCN.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));


        // These calls need the view fields bound above; setViewSize also starts the avatar
        // download, and initAct fills in the session values.
        setTextFromDics();
        setViewSize();
        initLoader();
        initAct();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request codes for the child screens; onActivityResult handles results for ToName,
     * ToBroadStat and TobuyAva.
     */
    final int ToPp = 11, ToName = 12, ToBroadStat = 15,ToProfDesc = 16;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // ChangeName returns the new nickname under the "nick" extra, which is shown without
            // rereading the session.
            case ToName:
                if (resultCode == RESULT_OK) {
                    tvNameTxt.setText(data.getStringExtra("nick"));
                }
                else if (resultCode == HomeS.RELOG) {
                    setResult(HomeS.RELOG);
                    finish();
                    overridePendingTransition(0, R.anim.fade_out);
                }
                break;
            case ToBroadStat:
                if (resultCode == RESULT_OK) {
                    // ChangeBroadcastStatus returns the new status text under the "status" extra.
                    tvBroadStatTxt.setText(data.getStringExtra("status"));
                }
                else if (resultCode == HomeS.RELOG) {
                    setResult(HomeS.RELOG);
                    finish();
                    overridePendingTransition(0, R.anim.fade_out);
                }
                break;
            case TobuyAva:
                // From the avatar shop only RELOG is acted on; any other result leaves this screen
                // unchanged.
                if (resultCode == HomeS.RELOG) {
                    setResult(HomeS.RELOG);
                    finish();
                    overridePendingTransition(0, R.anim.fade_out);
                }
                break;

            case CAMERA_CODE:
                // The camera writes to the file named by mCameraPicUri, so data is not read here;
                // the photo is decoded from that path and rotated according to its EXIF
                // orientation before cropping.
                if (resultCode == RESULT_OK) {

                    Bitmap thePic = checkPhotoOrientation(mCameraPicUri.getPath(), BitmapFactory.decodeFile(mCameraPicUri.getPath()));

                    mImageCaptureUri = Uri.fromFile(cropedImage);
                    // The crop is fixed at 500 by 500 pixels and written to cropedImage; setScale
                    // lets the cropper scale the selection to that size.
                    CropImageIntentBuilder cropImage = new CropImageIntentBuilder(500, 500, mImageCaptureUri);
                    cropImage.setScale(true);
                    cropImage.setOutlineColor(0xFF03A9F4);

                    // The cropper reads the rotated bitmap through a MediaStore content Uri, not
                    // from temp1.jpg, so the rotation is not lost. Each camera pick therefore adds
                    // a copy of the photo to the shared image store. If the store takes no copy,
                    // the cropper reads temp1.jpg as the camera wrote it.
                    Uri tempUri = getImageUri(activity,thePic);
                    cropImage.setSourceImage(tempUri != null ? tempUri : mCameraPicUri);

                    // The cropped result returns under CROPED_CODE and goes on to saveImage.
                    startActivityForResult(cropImage.getIntent(activity), CROPED_CODE);
                }
                break;
            case GALLERY_CODE:
                if (resultCode == RESULT_OK) {
                    // The gallery path crops the picker's content Uri directly, with no EXIF
                    // rotation step.
                    mImageCaptureUri = Uri.fromFile(cropedImage);
                    CropImageIntentBuilder cropImage = new CropImageIntentBuilder(500, 500, mImageCaptureUri);
                    cropImage.setScale(true);
                    cropImage.setOutlineColor(0xFF03A9F4);
                    cropImage.setSourceImage(data.getData());

                    startActivityForResult(cropImage.getIntent(activity), CROPED_CODE);
                }
                break;
            case CROPED_CODE:
                // A cancelled crop uploads nothing and leaves the photo sheet open, since nothing
                // hides it until an upload succeeds.
                if (resultCode == RESULT_OK) {
                    saveImage();
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open photo sheet, then an open name sheet, and only finishes the
        // screen when neither is showing.
        if (lyoutPhoto.getVisibility() == View.VISIBLE) {
            hideChangePhoto();
        }
        else if (lyoutChangeName.getVisibility() == View.VISIBLE) {
            hideChangeName();
        }
        else {
            back();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detailPs_btn_bck:
                back();
                break;
            case R.id.detailPs_lyout_pp:
                showChangePhoto();
                break;
            case R.id.detailPs_lyout_Name:
                goToChangeName();
                break;
            case R.id.detailPs_lyout_broadStat:
                goToBroadStat();
                break;
            case R.id.detailPs_lyout_buyAva:
                goToBuyAva();
                break;
            case R.id.confirm_root:
                hideChangePhoto();
                break;
            case R.id.confirm_takePhoto:
                // The sheet stays open while the camera runs; it is hidden only after a successful
                // upload.
                goToCamera();

                break;
            case R.id.confirm_photoAlbum:
                goToPhotoAlbum();
                break;
            case R.id.confirm_cancelPP:
                hideChangePhoto();
                break;
        }
    }

    private void initLoader() {
        // Ion plays the animated gif from assets in ivLoader; the loader overlay itself stays
        // hidden until saveImage shows it.
        Ion.with(activity).load("file:///android_asset/loader.gif").intoImageView(ivLoader);
    }

    private void setTextFromDics() {
        // Row labels come from dics, so the screen follows whatever language that dictionary was
        // built for.
        titleToolbar.setText(dics.getProfileSetting());
        tvPp.setText(dics.getPhotoProfile());
        tvName.setText(dics.getName());
        tvBroadStat.setText(dics.getBroadcastStatus());
        tvBuyAva.setText(dics.getBuyAvatar());
    }

    private void initAct() {
        // Current values come from the session cache, not the server; child results replace them
        // in onActivityResult.
        tvBroadStatTxt.setText(userSession.getUsBcST());
        tvNameTxt.setText(userSession.getUsNM());
    }

    private void setViewSize() {

        // Every size is a whole-number percentage of screen width, truncated by integer division.
        // For p.x = 1080: rowMargin 21, columnMargin 54, borderMargin 86, widthTxt 453, toolbar
        // height 129 and loader 432 square.
        p = SizeScreen.get(context);
        int rowMargin = (p.x * 2) / 100;
        int columnMargin = (p.x * 5) / 100;
        int borderMargin = (p.x * 8) / 100;
        int widthTxt = (p.x * 42) / 100;

        // Each cast must match the view's parent layout type, or it throws ClassCastException. The
        // params are edited in place, which works because this runs in onCreate before the first
        // layout pass.
        LinearLayout.LayoutParams paramsToolbar = (LinearLayout.LayoutParams) lyoutToolbar.getLayoutParams();
        paramsToolbar.height = (p.x * 12) / 100;

        RelativeLayout.LayoutParams paramsIvLoader = (RelativeLayout.LayoutParams) ivLoader.getLayoutParams();
        paramsIvLoader.width = (p.x * 40) / 100;
        paramsIvLoader.height = (p.x * 40) / 100;

        LinearLayout.LayoutParams paramsPp = (LinearLayout.LayoutParams) pp.getLayoutParams();
        paramsPp.topMargin = rowMargin;
        paramsPp.bottomMargin = rowMargin;

        RelativeLayout.LayoutParams paramsTvPP = (RelativeLayout.LayoutParams) tvPp.getLayoutParams();
        paramsTvPP.leftMargin = columnMargin;

        RelativeLayout.LayoutParams paramsIvPP = (RelativeLayout.LayoutParams) ivPp.getLayoutParams();
        paramsIvPP.topMargin = rowMargin;
        paramsIvPP.bottomMargin = rowMargin;

        LinearLayout.LayoutParams paramsNext1 = (LinearLayout.LayoutParams) next1.getLayoutParams();
        paramsNext1.rightMargin = columnMargin;

        LinearLayout.LayoutParams paramsBorder1 = (LinearLayout.LayoutParams) border1.getLayoutParams();
        paramsBorder1.leftMargin = borderMargin;
        paramsBorder1.rightMargin = borderMargin;

        RelativeLayout.LayoutParams paramsTvName = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
        paramsTvName.leftMargin = columnMargin;

        RelativeLayout.LayoutParams paramsTvNameTxt = (RelativeLayout.LayoutParams) tvNameTxt.getLayoutParams();
        paramsTvNameTxt.width = widthTxt;

        LinearLayout.LayoutParams paramsNext2 = (LinearLayout.LayoutParams) next2.getLayoutParams();
        paramsNext2.rightMargin = columnMargin;

        RelativeLayout.LayoutParams paramsTvBroadStat = (RelativeLayout.LayoutParams) tvBroadStat.getLayoutParams();
        paramsTvBroadStat.leftMargin = columnMargin;

        RelativeLayout.LayoutParams paramsTvBroadStatTxt = (RelativeLayout.LayoutParams) tvBroadStatTxt.getLayoutParams();
        paramsTvBroadStatTxt.width = widthTxt;

        LinearLayout.LayoutParams paramsNext3 = (LinearLayout.LayoutParams) next3.getLayoutParams();
        paramsNext3.rightMargin = columnMargin;

        LinearLayout.LayoutParams paramsBuyAva = (LinearLayout.LayoutParams) buyAva.getLayoutParams();
        paramsBuyAva.topMargin = rowMargin;

        RelativeLayout.LayoutParams paramsTvBuyAva = (RelativeLayout.LayoutParams) tvBuyAva.getLayoutParams();
        paramsTvBuyAva.leftMargin = columnMargin;

        LinearLayout.LayoutParams paramsNext5 = (LinearLayout.LayoutParams) next5.getLayoutParams();
        paramsNext5.rightMargin = columnMargin;

        LinearLayout.LayoutParams paramsCancelPP = (LinearLayout.LayoutParams) cancelCP.getLayoutParams();
        paramsCancelPP.topMargin = rowMargin;

        LinearLayout.LayoutParams paramsCancelCN = (LinearLayout.LayoutParams) cancelCN.getLayoutParams();
        paramsCancelCN.topMargin = rowMargin;

        // The avatar URL is the configured image base URL plus the photo code stored in the
        // session; saveImage uses the same concatenation with the new code.
        loadImgUs(config.getImgUsUrl() + userSession.getUsPC(), ivPp);

    }

    private void loadImgUs(String url, final ImageView iv) {
        // Glide decodes the image as a bitmap and shows the default profile drawable until it
        // arrives; setResource then swaps the square bitmap for a circular RoundedBitmapDrawable.
        Glide.with(activity)
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.img_profile_default)
                .into(new BitmapImageViewTarget(iv) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);

                        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(ress, resource);
                        round.setCircular(true);
                        iv.setImageDrawable(round);
                    }
                })
        ;
    }

    private void showChangePhoto() {
        // runOnUiThread runs at once when already on the main thread, as it is from click
        // handlers. The backdrop appears immediately, and the sheet gets a 500 ms slide-in.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                animIn.setDuration(500);
                confirmRoot.setVisibility(View.VISIBLE);
                lyoutPhoto.setAnimation(animIn);
                lyoutPhoto.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideChangePhoto() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animOut = AnimationUtils.loadAnimation(context, R.anim.bot_out);
                animOut.setDuration(500);
                // The sheet is hidden with a 500 ms slide-out, and the backdrop is removed 502 ms
                // later, just after the animation ends, so it stays behind the sheet while it
                // leaves.
                lyoutPhoto.setAnimation(animOut);
                lyoutPhoto.setVisibility(View.GONE);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        confirmRoot.setVisibility(View.GONE);
                    }
                }, 502);
            }
        });
    }

    private void showChangeName() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                animIn.setDuration(500);
                confirmRoot.setVisibility(View.VISIBLE);
                lyoutChangeName.setAnimation(animIn);
                lyoutChangeName.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideChangeName() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animOut = AnimationUtils.loadAnimation(context, R.anim.bot_out);
                animOut.setDuration(500);

                lyoutChangeName.setAnimation(animOut);
                lyoutChangeName.setVisibility(View.GONE);
                // Unlike hideChangePhoto, the backdrop is hidden at the same moment as the sheet,
                // with no delay.
                confirmRoot.setVisibility(View.GONE);


            }
        });
    }


    private void goToCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo goes to temp1.jpg at the root of external storage under a fixed name, so each
        // capture overwrites the last; the Uri is kept in a field for onActivityResult.
        File f = new File(Environment.getExternalStorageDirectory(), "temp1.jpg");
        mCameraPicUri = Uri.fromFile(f);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPicUri);
        startActivityForResult(intent, CAMERA_CODE);
    }

    // Rotates the bitmap according to the photo's EXIF orientation
    Bitmap checkPhotoOrientation(String photoPath, Bitmap bitmap) {

        try {
            ExifInterface ei = new ExifInterface(photoPath);
            // A missing tag reads as ORIENTATION_UNDEFINED. That value, ORIENTATION_NORMAL and the
            // flip values all fall through to return the bitmap unrotated, as does an IOException.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateImage(bitmap, 90);

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateImage(bitmap, 180);

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateImage(bitmap, 270);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // With filtering on, the rotated copy is smoothed; at 90 or 270 degrees its width and
        // height swap, so 4000x3000 becomes 3000x4000.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Stores the rotated bitmap in the shared media store so the cropper can open it by content
     * Uri; the result is used only as the crop source under CAMERA_CODE.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage returns the new row's content Uri as a string, which is parsed back into a
        // Uri for the cropper, or null when the store takes no image.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path != null ? Uri.parse(path) : null;
    }

    private void goToPhotoAlbum() {
        // The picker lists external-storage images, and the chosen item's content Uri comes back
        // in data.getData().
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, GALLERY_CODE);
    }

    private void saveImage() {
        // The loader is shown before reading the file and is hidden by each response path below.
        loader.setVisibility(View.VISIBLE);
        try {
            // If the cropper wrote no file, the exception is caught below, its stack trace is
            // printed and no request is sent.
            FileInputStream streamIn = new FileInputStream(cropedImage.getAbsolutePath());

            Bitmap bmp = BitmapFactory.decodeStream(streamIn);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The cropped image is re-encoded as JPEG at quality 90. Base64.DEFAULT wraps lines,
            // so the newlines are removed because a raw line break inside a JSON string literal is
            // invalid.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] imageBytes = baos.toByteArray();
            String BLOB = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            BLOB = BLOB.replace("\n", "");

            // The body is built by string concatenation; base64 output contains no quote or
            // backslash, so the blob can sit inside a JSON string as is.
            params = "{\"mode\":\"" + ress.getString(R.string.mode_a26) + "\",\"sid\":\"" + config.getSd() + "\",\"uid\":\"" + userSession.getUsID() + "\",\"token\":\"" + userSession.getUsTN() + "\",\"pp_blob\":\"" + BLOB.trim() + "\",\"lang\":\"" + config.getLang() + "\"}";
            Log.d(TAG, "saveImage: uploading profile photo");
            // The endpoint comes from R.string.bau, and the reply is handled by the callbacks
            // below.
            HttpPole.post(context, ress.getString(R.string.bau), params)
                    .responseHandler(new HttpPoleHandler() {

                        @Override
                        public void onPoleSuccess(String result) {
                            Log.d(TAG, "onPoleSuccess: saveImage : " + result);
                            try {
                                final JSONObject obj = new JSONObject(result);
                                // A value of 1 under the arp_ress key means success; the upd_pp
                                // field then carries the new photo code.
                                if (obj.optInt(ress.getString(R.string.arp_ress)) == 1) {

                                    if (!obj.optString(ress.getString(R.string.upd_pp)).equals("")) {

                                        // After one second the avatar is reloaded from the new
                                        // code, the code is saved to the session so later loads
                                        // build the same URL, and the photo sheet is closed.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadImgUs(config.getImgUsUrl() + obj.optString(ress.getString(R.string.upd_pp)), ivPp);
                                                userSession.setUsPC(obj.optString(ress.getString(R.string.upd_pp)));
                                                loader.setVisibility(View.GONE);
                                                Log.d(TAG, "run: detail pf change pc : " + userSession.getUsPC());
                                                hideChangePhoto();
                                            }
                                        }, 1000);
                                    }
                                    // The loader is hidden at once whether or not a code came
                                    // back; the delayed runnable above hides it again harmlessly.
                                    loader.setVisibility(View.GONE);

                                } else {
                                    // On a server error, after 500 ms the server's message is
                                    // shown. Error code -1 forwards RELOG and closes the screen
                                    // like a child's RELOG, and -2 calls OpenAppRate.open.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                            if (obj.optInt(ress.getString(R.string.arp_ec)) == -1) {
                                                setResult(HomeS.RELOG);
                                                activity.finish();
                                                overridePendingTransition(0, R.anim.fade_out);
                                            } else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                                OpenAppRate.open(activity);
                                            }
                                        }
                                    }, 500);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPoleFailed(final String error) {
                            // A transport failure shows the error text after 2.5 s and hides the
                            // loader; the photo sheet stays open, so the user can pick again.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                    loader.setVisibility(View.GONE);
                                }
                            }, 2500);

                        }
                    });
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
    }


    private void goToChangeName() {
        // Child screens receive the same dictionary so their labels match this screen; their
        // results come back through onActivityResult under ToName.
        Intent changeName = new Intent(activity, ChangeName.class);
        changeName.putExtra(ress.getString(R.string.pass_dcs), dics);
        startActivityForResult(changeName, ToName);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void goToBroadStat() {
        // Launched under ToBroadStat, whose OK result carries the new status text.
        Intent broadStat = new Intent(activity, ChangeBroadcastStatus.class);
        broadStat.putExtra(ress.getString(R.string.pass_dcs), dics);
        startActivityForResult(broadStat, ToBroadStat);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void goToBuyAva() {
        // Launched under TobuyAva, where only a RELOG result is acted on.
        Intent buyA = new Intent(activity, BuyAvaS.class);
        buyA.putExtra(ress.getString(R.string.pass_dcs), dics);
        startActivityForResult(buyA, TobuyAva);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void back() {
        // An ordinary exit reports RESULT_CANCELED, which the caller can tell apart from the RELOG
        // exits above.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }
}
