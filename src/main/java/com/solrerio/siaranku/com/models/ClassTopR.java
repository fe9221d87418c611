/*
 * Turns a ranking JSON object into four lists of entries, either as "host" rankings by month or as
 * "spender" rankings by period. A ClassTopR built with a Context calls parse with the mode, which
 * first sets key1 to key4 and fresh lists for that mode, then reads one JSON array per key and
 * hands each array to toListHs or toListSp. Each list entry is a separate ClassTopR made with the
 * no-argument constructor, so it carries only data fields and no Context. For host mode the column
 * headers hsHead1 to hsHead4 are the same month names used as keys, while the hsSpd labels are
 * fixed in the Context constructor.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;
import android.util.Log;

import com.solrerio.siaranku.com.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassTopR implements Serializable {

    final String TAG = this.getClass().getSimpleName();
    /**
     * Transient, so a deserialized instance has a null context, and any parse step that reads a
     * string resource would then throw.
     */
    transient Context context;

    String id,name,pc,gd,sp,lvl,type;
    String hsHead1,hsHead2,hsHead3,hsHead4;
    String hsSpd1,hsSpd2,hsSpd3,hsSpd4;
    /**
     * These stay null until parse runs in their mode; a "host" call fills only the ListMonth lists
     * and a "spender" call only the ListSpender lists.
     */
    private ArrayList<ClassTopR> ListMonth1,ListMonth2,ListMonth3,ListMonth4;
    private ArrayList<ClassTopR> ListSpender1,ListSpender2,ListSpender3,ListSpender4;

    /**
     * JSON keys for the four arrays, set by setKeyHs or setKeySp at the start of parse and read
     * right after, so their meaning depends on the last mode parsed.
     */
    String key1,key2,key3,key4;

    public ClassTopR() {
    }

    /**
     * Only this constructor sets context and the hsSpd labels; entries created inside toListHs and
     * toListSp have neither.
     */
    public ClassTopR(Context context) {
        this.context = context;
        hsSpd1 = "Today";
        hsSpd2 = "Week";
        hsSpd3 = "Month";
        hsSpd4 = "All";
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPc() {
        return pc;
    }

    public String getGd() {
        return gd;
    }

    public String getSp() {
        return sp;
    }

    public String getLvl() {
        return lvl;
    }

    public String getType() {
        return type;
    }

    public String getHsHead1() {
        return hsHead1;
    }

    public String getHsHead2() {
        return hsHead2;
    }

    public String getHsHead3() {
        return hsHead3;
    }

    public String getHsHead4() {
        return hsHead4;
    }

    public String getHsSpd1() {
        return hsSpd1;
    }

    public String getHsSpd2() {
        return hsSpd2;
    }

    public String getHsSpd3() {
        return hsSpd3;
    }

    public String getHsSpd4() {
        return hsSpd4;
    }

    public ArrayList<ClassTopR> getListMonth1() {
        return ListMonth1;
    }

    public ArrayList<ClassTopR> getListMonth2() {
        return ListMonth2;
    }

    public ArrayList<ClassTopR> getListMonth3() {
        return ListMonth3;
    }

    public ArrayList<ClassTopR> getListMonth4() {
        return ListMonth4;
    }

    public ArrayList<ClassTopR> getListSpender1() {
        return ListSpender1;
    }

    public ArrayList<ClassTopR> getListSpender2() {
        return ListSpender2;
    }

    public ArrayList<ClassTopR> getListSpender3() {
        return ListSpender3;
    }

    public ArrayList<ClassTopR> getListSpender4() {
        return ListSpender4;
    }

    /**
     * Each call with "host" or "spender" replaces that mode's four lists with new empty ones, so
     * earlier results are dropped rather than appended to. Any other opt matches neither switch,
     * so no keys or lists are set and no list is filled.
     */
    public void parse(JSONObject obj, String opt){
        switch (opt){
            case "host":        setKeyHs();
                ListMonth1 = new ArrayList<>();
                ListMonth2 = new ArrayList<>();
                ListMonth3 = new ArrayList<>();
                ListMonth4 = new ArrayList<>();
                break;
            case "spender":     setKeySp();
                ListSpender1 = new ArrayList<>();
                ListSpender2 = new ArrayList<>();
                ListSpender3 = new ArrayList<>();
                ListSpender4 = new ArrayList<>();
                break;
        }

        // Starting from null lets toListHs and toListSp skip any array the try block below never
        // reached.
        JSONArray arr1 = null, arr2 = null, arr3 = null, arr4 = null;

        // The arrays are read in order, so the first missing key leaves that array and every later
        // one null, and their lists stay empty.
        try {
            arr1 = obj.getJSONArray(key1);
            arr2 = obj.getJSONArray(key2);
            arr3 = obj.getJSONArray(key3);
            arr4 = obj.getJSONArray(key4);
        } catch (JSONException e) {  e.printStackTrace();   }

        switch (opt){
            case "host" :
                // List n is filled from the array under key n, so ListMonth1 holds the current
                // month and ListMonth4 the month three back.
                toListHs(arr1,ListMonth1);
                toListHs(arr2,ListMonth2);
                toListHs(arr3,ListMonth3);
                toListHs(arr4,ListMonth4);
                break;
            case "spender" :
                toListSp(arr1,ListSpender1);
                toListSp(arr2,ListSpender2);
                toListSp(arr3,ListSpender3);
                toListSp(arr4,ListSpender4);
                break;
        }
    }

    /**
     * Builds one entry per array element; fields missing from an element become "" through
     * optString, and an element that is not an object is logged and skipped without stopping the
     * loop. The gold field goes into gd, and type comes from topr_opt1.
     */
    private void toListHs(JSONArray array, ArrayList<ClassTopR> ListIstem) {
        for(int i = 0; array != null && i< array.length(); i++){
            try {
                JSONObject obj = array.getJSONObject(i);
                ClassTopR item = new ClassTopR();
                item.id = obj.optString(context.getString(R.string.topr_id));
                item.name = obj.optString(context.getString(R.string.topr_name));
                item.pc = obj.optString(context.getString(R.string.topr_pc));
                item.lvl = obj.optString(context.getString(R.string.topr_lvl));
                item.gd = obj.optString(context.getString(R.string.topr_gold));
                item.type = context.getResources().getString(R.string.topr_opt1);

                ListIstem.add(item);

            } catch (JSONException e) {
                e.printStackTrace();    }
        }
    }

    /**
     * Same as toListHs except gd takes the coin field and type comes from topr_opt2, so gd means
     * gold for host entries and coin for spender entries.
     */
    private void toListSp(JSONArray array, ArrayList<ClassTopR> ListIstem) {
        for(int i = 0; array != null && i< array.length(); i++){
            try {
                JSONObject obj = array.getJSONObject(i);
                ClassTopR item = new ClassTopR();
                item.id = obj.optString(context.getString(R.string.topr_id));
                item.name = obj.optString(context.getString(R.string.topr_name));
                item.pc = obj.optString(context.getString(R.string.topr_pc));
                item.lvl = obj.optString(context.getString(R.string.topr_lvl));
                item.gd = obj.optString(context.getString(R.string.topr_coin));
                item.type = context.getResources().getString(R.string.topr_opt2);

                ListIstem.add(item);

            } catch (JSONException e) {
                e.printStackTrace();    }
        }
    }

    /**
     * Computes the current month and the three before it by stepping one Calendar back a month at
     * a time. Calendar carries across years: on 15 January the keys are January, December,
     * November, October. On 31 March, stepping back clamps the day to 28 or 29 February, so key2
     * is still February and not March.
     */
    private void setKeyHs(){
        Calendar cal = Calendar.getInstance();

        cal.add(Calendar.MONTH,0);
        // Format "M" gives the month as 1 to 12 with no padding, which parseInt turns into the
        // index getMonthS expects.
        key1 = getMonthS(Integer.parseInt(new SimpleDateFormat("M").format(cal.getTime())));
        Log.d(TAG, "getMonth: 0 month :"+key1);
        cal.add(Calendar.MONTH,-1);
        key2 = getMonthS(Integer.parseInt(new SimpleDateFormat("M").format(cal.getTime())));
        Log.d(TAG, "getMonth: -1 month : "+key2);
        cal.add(Calendar.MONTH,-1);
        key3 = getMonthS(Integer.parseInt(new SimpleDateFormat("M").format(cal.getTime())));
        Log.d(TAG, "getMonth: -2 month : "+key3);
        cal.add(Calendar.MONTH,-1);
        key4 = getMonthS(Integer.parseInt(new SimpleDateFormat("M").format(cal.getTime())));
        Log.d(TAG, "getMonth: -3 month ; "+key4);
        // Headers equal the keys, so each header names the month whose array fills the matching
        // list.
        hsHead1 = key1;
        hsHead2 = key2;
        hsHead3 = key3;
        hsHead4 = key4;
    }

    /**
     * Spender keys come from string resources, and the hsHead fields are left untouched in this
     * mode.
     */
    private void setKeySp(){
        key1 = context.getString(R.string.er_dt61);
        key2 = context.getString(R.string.er_dt62);
        key3 = context.getString(R.string.er_dt63);
        key4 = context.getString(R.string.er_dt64);
    }

    /**
     * Returns the English month name for 1 to 12 and "" for any other value, so keys are English
     * whatever the device locale.
     */
    private String getMonthS(int idx){
        String month = "";

        switch (idx){
            case 1 : month = "January";     break;
            case 2 : month = "February";    break;
            case 3 : month = "March";       break;
            case 4 : month = "April";       break;
            case 5 : month = "May";         break;
            case 6 : month = "June";        break;
            case 7 : month = "July";        break;
            case 8 : month = "August";      break;
            case 9 : month = "September";   break;
            case 10 : month = "October";    break;
            case 11 : month = "November";   break;
            case 12 : month = "December";   break;
        }

        return month;
    }

}
