/*
 * Puts a PopImage view in the middle of the popImageArea layout, gives it an image URL, loads it
 * and calls startCD. The reset button later swaps in a second image URL, reloads, and calls
 * resetCD, but only while the PopImage is visible. The two parts share the popImage field, so the
 * button path depends on onCreate having built and added the view first.
 */
package com.solrerio.siaranku.com.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.models.PopImage;

public class Test2 extends AppCompatActivity {
    Button btnReset;
    RelativeLayout popArea;
    PopImage popImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);
        popArea = (RelativeLayout) findViewById(R.id.popImageArea);
        btnReset = (Button) findViewById(R.id.btn_reset_cd);

        // The listener reads popImage, which is only assigned further down. Clicks are delivered
        // after onCreate returns, so by then the field is set. When the view is not VISIBLE, a
        // click does nothing.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popImage.getVisibility() == View.VISIBLE) {
                    popImage.setImageUrl("http://www.giftstore.example/cms/uploads/gift/Kiss.gif");
                    popImage.loadImage();
                    popImage.resetCD();
                }

            }
        });
        popImage = new PopImage(this);
        popImage.init();

        popImage.setImageUrl("http://www.giftstore.example/cms/uploads/gift/Hati1461641088.gif");
        popImage.loadImage();
        // WRAP_CONTENT lets the PopImage take its own size, and CENTER_IN_PARENT keeps it centred
        // in popArea whatever size the image gives it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        popArea.addView(popImage, params);

        popImage.startCD();


    }
}
