package com.solrerio.siaranku.com;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.solrerio.siaranku.com.models.ClassBc;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.ClassEmo;
import com.solrerio.siaranku.com.models.ClassGift;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.models.ClassRq;
import com.solrerio.siaranku.com.models.ClassSpender;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.ClassVipListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest can be created with its layout. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOfTheManifestIsCreated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClassDictionary dics = new ClassDictionary(app, "en");
        dics.loadLang();
        ClassBc bc = new ClassBc(app);
        bc.parse(new JSONObject());
        ClassGift gft = new ClassGift(app);
        gft.parse(new JSONArray());
        ClassEmo em = new ClassEmo(app);
        em.parse(new JSONArray());
        ClassRq rq = new ClassRq(app);
        rq.parse(new JSONArray());
        ClassSpender spd = new ClassSpender(app);
        spd.parse(new JSONObject());
        ClassViewer vwr = new ClassViewer(app);
        vwr.parse(new JSONArray());
        ClassVipListener vpl = new ClassVipListener(app);
        vpl.parse(new JSONArray());
        ClassRoom room = new ClassRoom(app);
        room.parse(new JSONObject(), null, null);
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo("com.solrerio.siaranku.com", PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            if (!info.name.startsWith("com.solrerio")) continue;
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Intent intent = new Intent(app, type);
            intent.putExtra(app.getString(R.string.pass_dcs), dics);
            intent.putExtra(app.getString(R.string.pass_gft), gft);
            intent.putExtra(app.getString(R.string.pass_em), em);
            intent.putExtra(app.getString(R.string.pass_rm), room);
            intent.putExtra(app.getString(R.string.pass_vpl), vpl);
            intent.putExtra(app.getString(R.string.pass_bt), vwr);
            intent.putExtra(app.getString(R.string.pass_spd), spd);
            intent.putExtra(app.getString(R.string.pass_rq), rq);
            intent.putExtra(app.getString(R.string.pass_bc), bc);
            intent.putExtra(app.getString(R.string.pass_opt), "company");
            Activity activity = Robolectric.buildActivity(type, intent).create().get();
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            assertTrue(info.name, content.getChildCount() > 0);
        }
    }
}
