/*
 * Returns the SIM subscriber ID from TelephonyManager when it is at least 14 characters long.
 * Otherwise it returns the SIM operator numeric system property, read through reflection on
 * android.os.SystemProperties.get. collect returns "" whenever the reflective call fails.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ImsiCollector {

    final static String TAG = "ImsiGetter";

    /**
     * Loads the class through the context's class loader and calls its static get(String); the
     * class object passed as the receiver is ignored for a static method. Each of the four caught
     * exceptions is logged and leaves the result at "".
     */
    static String collect(Context context, String Imsi_key) {

        String imsi = "";

        try {
            Class<?> c = context.getClassLoader().loadClass("android.os.SystemProperties");
            Class<?>[] paramTypes = {String.class};
            Method get = c.getMethod("get", paramTypes);

            imsi = (String) get.invoke(c, Imsi_key);

        } catch (ClassNotFoundException e) {
            Log.d(TAG, "Class not found : "+e.getMessage());
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "no such method : "+e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.d(TAG, "invocation target exception : "+e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.d(TAG, "illegal access exception : "+e.getMessage());
            e.printStackTrace();
        }

        return imsi;
    }

    public static String getImsiTelephony(Context context){
        String imsiFinal;

        // getSubscriberId needs the READ_PHONE_STATE permission, and without it the platform
        // throws a SecurityException that is not caught here.
        TelephonyManager telemanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Subscriber IDs shorter than 14 characters, or none (no SIM), fall back to the SIM
        // operator numeric property, so the result is not always a subscriber ID.
        if(telemanager.getSubscriberId() == null || telemanager.getSubscriberId().length() < 14){

            imsiFinal = collect(context,"gsm.sim.operator.numeric");

        } else {

            imsiFinal = telemanager.getSubscriberId();
        }

        return imsiFinal;
    }

}
