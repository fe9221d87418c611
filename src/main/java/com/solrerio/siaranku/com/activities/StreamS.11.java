package com.solrerio.siaranku.com.activities;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.models.ClassViewer;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class StreamS extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener, View.OnTouchListener,
        ViewPager.OnPageChangeListener{

    final String TAG = getClass().getSimpleName();
    ClassViewer vwr;
    SiarankuConfiguration config;
    String params;
    Context context;
    RelativeLayout lyoutMenu;

    ScheduledExecutorService executor;

    private Bitmap mScaledBitmapL;
    private Bitmap mScaledBitmapM;
    private Bitmap mScaledBitmapS;
    private int mScaledBitmapWidthL;
    private int mScaledBitmapWidthM;
    private int mScaledBitmapWidthS;
    private int mDisplayWidth;
    private int mDisplayHeight;

    boolean isPrevFin;
    boolean isNextFin;
    byte[] imgBytes1;
    byte[] imgBytes2;

    private class GiftPop {
        String name             = "";
        String idGift           = "";
        String giftName         = "";
        String quantity         = "0";
        String gpKey            = "";
        int gpCount             = 0;
        String gpCombo          = "1";
        String urlPhoto         = "";

        boolean isCombo         = false;
        boolean isChange        = false;
        boolean isNew           = true;




        public GiftPop(){
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIdGift() {
            return idGift;
        }

        public void setIdGift(String idGift) {
            this.idGift = idGift;
        }

        public String getQuantity(){
            return quantity;
        }

        public void setQuantity(String quantity){
            this.quantity = quantity;
        }

        public String getGpKey() {
            return gpKey;
        }

        public void setGpKey() {
            // The key depends on name and idGift, so set both before calling this. Base64.DEFAULT
            // appends a line break to the encoded text.
            this.gpKey = Base64.encodeToString(  (name + idGift).getBytes(), Base64.DEFAULT);
        }

        public String getUrlPhoto() {
            return urlPhoto;
        }

        public void setUrlPhoto(String sid) {
            // This takes the first viewer whose id matches. If nothing matches, urlPhoto keeps its
            // previous value. vwr must be non-null.
            if( vwr.getListVws()!=null && vwr.getListVws().size()>0 ){
                for (int i = 0; i < vwr.getListVws().size(); i++) {
                    if( vwr.getListVws().get(i).getId().equals(sid) ){
                        // A protocol-relative "//www" path gets "http:" in front. Any other path
                        // is treated as relative to the configured image base.
                        if( vwr.getListVws().get(i).getPc().startsWith("//www") ) urlPhoto = "http:"+ vwr.getListVws().get(i).getPc();
                        else urlPhoto = config.getImgUsUrl() + vwr.getListVws().get(i).getPc();
                        return;
                    }
                }
            }

        }

        public String getGpCombo() {
            return gpCombo;
        }

        public int getGpCount() {
            return gpCount;
        }

        public void setGpCount() {
            this.gpCount ++;
        }

        public void countQty(String qty){
            // Quantities are kept as decimal strings, so "3" plus "2" gives "5". Non-numeric text
            // throws NumberFormatException.
            int numb1 = Integer.parseInt(quantity);
            int numb2 = Integer.parseInt(qty);
            setQuantity( String.valueOf( numb1+numb2 ) );
        }

        public void comboHit(){
            // gpCombo starts at "1", so the first hit makes it "2" and marks the gift as a combo.
            int combo = Integer.parseInt(gpCombo);
            combo++;
            setCombo(true);
            gpCombo = String.valueOf(combo);
        }

        public boolean isCombo() {
            return isCombo;
        }

        public void setCombo(boolean combo) {
            isCombo = combo;
        }

        public String getGiftName() {
            return giftName;
        }

        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        public boolean isChange() {
            return isChange;
        }

        public void setChange(boolean change) {
            isChange = change;
        }

        public boolean isNew() {
            return isNew;
        }

        public void setNew(boolean aNew) {
            isNew = aNew;
        }

        /**
         * gpCount is not reset here, so it keeps counting across clears.
         */
        public void clear(){
            this.name          = "";
            this.idGift        = "";
            this.quantity      = "0";
            this.gpKey         = "";
            this.gpCombo       = "1";
            this.giftName      = "";
            this.urlPhoto      = "";

            this.isCombo       = false;
            this.isChange      = false;
            this.isNew         = true;
        }

    }


    class HostProfile {
        String name ;
        String pic ;
        String lvl ;
        String incme ;
        String fan ;
        String foll ;
        boolean isFollow;

        public HostProfile(){}

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLvl() {
            return lvl;
        }

        public void setLvl(String lvl) {
            this.lvl = lvl;
        }

        public String getIncme() {
            return incme;
        }

        public void setIncme(String incme) {
            this.incme = incme;
        }

        public String getFan() {
            return fan;
        }

        public void setFan(String fan) {
            this.fan = fan;
        }

        public String getFoll() {
            return foll;
        }

        public void setFoll(String foll) {
            this.foll = foll;
        }

        public boolean isFollow() {
            return isFollow;
        }

        public void setFollow(boolean follow) {
            isFollow = follow;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }

    class GiftSelected{
        int position;
        String price;
        String id;

        public GiftSelected(){
            // A position of -1 means no gift is selected.
            this.position = -1;
            this.price = "0";
            this.id = "";
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    class VipData{
        String name;
        String pic;
        String lvl;
        String nx_rnk;
        String prc;
        String pos;

        public VipData(){

        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getLvl() {
            return lvl;
        }

        public void setLvl(String lvl) {
            this.lvl = lvl;
        }

        public String getNx_rnk() {
            return nx_rnk;
        }

        public void setNx_rnk(String nx_rnk) {
            this.nx_rnk = nx_rnk;
        }

        public String getPrc() {
            return prc;
        }

        public void setPrc(String prc) {
            this.prc = prc;
        }

        public String getPos() {
            return pos;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }
    }

    class GetImgByte extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // At least two URLs must be passed. Fewer than two throws on params[1].
            Log.d(TAG, "doInBackground: params0 : " + params[0]);
            Log.d(TAG, "doInBackground: params1 : " + params[1]);
            imgBytes1 = getByteFromUrl(params[0]);
            imgBytes2 = getByteFromUrl(params[1]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG, "onPostExecute: imgBytes : " + imgBytes1);
            Log.d(TAG, "onPostExecute: imgBytes : " + imgBytes2);
            // Both flags are set together on the UI thread, only after both downloads have
            // returned.
            isPrevFin = true;
            isNextFin = true;
        }
    }

    private class BubbleView extends View {

        private long mDRotate;
        private float mDx,mDy;
        private long mRotate;
        private Bitmap mScaledBitmap;
        private int mScaledBitmapWidth;
        private ScheduledFuture<?> mScheduledTasks;
        private final Paint mPainter = new Paint();

        private Runnable startMovement = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, ":entered run()");
                if(moveThenIsStillOnScreen()){
                    // This is called off the UI thread, so it must use postInvalidate rather than
                    // invalidate.
                    postInvalidate();
                }else{
                    // Once the bubble leaves the screen, the task cancels itself and the view is
                    // removed.
                    stopMovement(false);
                }
            }
        };

        private float mRadius,mRadiusSquared;
        private float mXPos,mYPos;


        BubbleView(Context context, float x, float y) {
            super(context);

            Random r = new Random();
            createScaledBitmap(r);
            // createScaledBitmap must run first, because the radius comes from the chosen width.
            // Integer division applies, so a width of 45 gives a radius of 22.
            mRadius = mScaledBitmapWidth / 2;
            mRadiusSquared = mRadius * mRadius;

            // The position is the bitmap's top-left corner, so subtracting the radius centres the
            // bubble on the touch point (x, y).
            mXPos = x-mRadius;
            mYPos = y-mRadius;

            initSpeedAndDirection(r);

            mPainter.setAntiAlias(true);
        }

        private void createScaledBitmap(Random r){

            // The width and the bitmap must come from the same size so the radius matches the
            // drawn image. Any other value falls back to the small size.
            switch(r.nextInt(2)+1){
                case 1:
                    mScaledBitmapWidth = mScaledBitmapWidthS;
                    mScaledBitmap = mScaledBitmapS;
                    break;
                case 2:
                    mScaledBitmapWidth = mScaledBitmapWidthM;
                    mScaledBitmap = mScaledBitmapM;
                    break;
                case 3:
                    mScaledBitmapWidth = mScaledBitmapWidthL;
                    mScaledBitmap = mScaledBitmapL;
                    break;
                default:
                    mScaledBitmapWidth = mScaledBitmapWidthS;
                    mScaledBitmap = mScaledBitmapS;
                    break;
            }
        }

        private void initSpeedAndDirection(Random r){

            // mDx is 1 or 2 px per tick sideways and mDy is 2 to 4 px per tick upward. At 40 ms
            // per tick, mDy = 3 rises about 75 px per second.
            do{
                mDx = r.nextInt(2)+1;
                mDy = r.nextInt(3)+2;
            }while(mDy< mDx ||mDx==0);
            Log.i(TAG, "initSpeedAndDirection: direction : " + mDx);
            Log.i(TAG, "initSpeedAndDirection: speed : " + mDy);
        }

        private void startMovement(){
            Log.i(TAG, ":entered startMovement()");
            // Fixed delay means 40 ms between the end of one tick and the start of the next, so at
            // most about 25 moves per second. The shared executor must already exist when this
            // runs.
            mScheduledTasks = executor.scheduleWithFixedDelay(startMovement, 0, 40, TimeUnit.MILLISECONDS);
        }

        /**
         * This runs on the executor thread. It is synchronized with onDraw so a frame never reads
         * a half-updated position. y decreases, so the bubble rises.
         */
        private synchronized boolean moveThenIsStillOnScreen(){
            mXPos += mDx;
            mYPos -= mDy;

            bounceOnWall();

            return isOnScreen();
        }

        // Only the side walls reflect the bubble; it leaves through the top.
        private synchronized void bounceOnWall() {

            if(mXPos <= 0){
                mDx = -mDx;
            } else if(mXPos + 2*mRadius >= mDisplayWidth){
                mDx = -mDx;
            }
        }

        private boolean isOnScreen() {
            // A bubble counts as gone only when its bottom edge is above 0. With a radius of 20,
            // that happens once mYPos < -40.
            boolean isOutTop = mYPos < 0-mRadius*2;
            boolean isOutLeft = mXPos < 0-mRadius*2;
            boolean isOutBottom = mDisplayHeight < mYPos;
            boolean isOutRight = mDisplayWidth < mXPos;
            return !(isOutLeft || isOutRight || isOutTop || isOutBottom);
        }

        private void stopMovement(boolean wasPopped){
            Log.i(TAG, ":entered stopMovement()");
            // Nothing is cancelled or removed if movement was never started.
            if(mScheduledTasks!=null) {
                mScheduledTasks.cancel(true);
                // Clearing the bitmap makes any later onDraw skip drawing.
                mScaledBitmap = null;
                Log.i(TAG, "stopMovement: mScheduleTask_canceled");
            final BubbleView thisOne = this;

            // The view has to be removed on the UI thread, but this can be called from the
            // executor thread.
            lyoutMenu.post(new Runnable() {
                public void run(){
                    lyoutMenu.removeView(thisOne);
                }
            });

            }
        }

        @Override
        protected synchronized void onDraw(Canvas canvas) {
            Log.i(TAG, ":entered onDraw()");
            canvas.save();

            // The null check covers frames drawn after stopMovement has cleared the bitmap.
            if(mScaledBitmap!=null)canvas.drawBitmap(mScaledBitmap, mXPos, mYPos, mPainter);

            canvas.restore();
        }
    }
}
