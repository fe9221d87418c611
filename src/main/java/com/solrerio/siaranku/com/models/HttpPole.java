/*
 * Sends params as a POST body to url on a background thread and reports the reply to an
 * HttpPoleHandler on the main thread. Callers first call post, which builds the instance and looks
 * up the app version code, then responseHandler, which stores the handler and starts the task.
 * Nothing is sent until responseHandler runs. The version code is sent in the User-Agent header.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpPole {

    final String TAG = this.getClass().getSimpleName();
    /**
     * Every post call replaces this shared instance. responseHandler and the task act on their own
     * request, so each reply goes to the handler of the call that sent it.
     */
    static HttpPole pole;

    /**
     * respHttp holds the reply body on success, or an error text on failure; isSuccess decides
     * which handler method receives it.
     */
    String url,params,verCode,respHttp;
    boolean isSuccess;

    HttpPoleHandler handler;

    /**
     * The version code is looked up for the package named by pck_name. If that package is not
     * found, verCode is "" and the User-Agent ends in "siaranku_android_".
     */
    public static HttpPole post(Context context, String url, String params){
        pole = new HttpPole();
        pole.url = url;
        pole.params = params;

        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getResources().getString(R.string.pck_name),0);
            pole.verCode = ""+packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            pole.verCode = "";
        }

        return pole;
    }

    /**
     * Each call starts a new task, so calling it twice sends the request twice, with both replies
     * going to the last handler set. AsyncTask requires execute to be called on the main thread.
     */
    public void responseHandler(HttpPoleHandler handler){
        this.handler = handler;
        new httpPostRequst().execute(params);
    }

    private class httpPostRequst extends AsyncTask<String,Void,Void>{

        @Override
        protected Void doInBackground(String... strings) {

            try {
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setConnectTimeout(30000);
                con.setRequestProperty("User-Agent",
                        "siaranku_android_"+verCode);
                con.setRequestMethod("POST");
                con.setDoOutput(true);

                    OutputStream os = con.getOutputStream();
                    // The body is written as bytes in the platform default charset, and no
                    // Content-Type header is set.
                    os.write(strings[0].getBytes());
                    os.flush();
                    os.close();

                int responseCode = con.getResponseCode();

                // Only status 200 counts as success; any other status, 201 included, reports
                // "Process Failed".
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    // readLine drops line breaks, so a multi-line reply reaches the handler joined
                    // into one line.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    respHttp = response.toString();
                    Log.i("HttpPole", "Http post success , " + response.toString());
                    isSuccess = true;

                } else {
                    Log.i("HttpPole", "Http post not worked");
                    isSuccess = false;
                    respHttp = "Process Failed";
                }

            } catch (MalformedURLException e){
                // An exception message can be null, so onPoleFailed may receive null.
                isSuccess = false;
                respHttp = e.getMessage();
            } catch (ProtocolException e) {
                isSuccess = false;
                respHttp = e.getMessage();
            } catch (IOException e) {
                isSuccess = false;
                respHttp = e.getMessage();
            }



            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread; with no handler set, the result is simply dropped.
            super.onPostExecute(aVoid);
            if(isSuccess && handler != null){
                handler.onPoleSuccess(respHttp);
            } else {
                if(handler != null)
                    handler.onPoleFailed(respHttp);
            }
        }
    }

}
