/*
 * Downloads the magazine list in the background and hands it to the activity that started the
 * task. doInBackground posts the request parameters to a URL carried in the same map and caches
 * the XML reply. It reads the cache when no reply came back and parses the text into Magazine
 * objects with XmlParser. onPostExecute then calls MainActivity or MenuActivity, chosen by the
 * type of the context.
 */
package com.quavomex.buttonview.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MainActivity;
import com.quavomex.buttonview.activities.MenuActivity;
import com.quavomex.buttonview.classes.Magazine;
import com.quavomex.buttonview.classes.PostCall;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class LoadNewsstandData extends AsyncTask<HashMap<String,String>, Void, ArrayList<Magazine>> {
    private Context context;

    public LoadNewsstandData(Context context) {
        this.context = context;
    }

    @Override
    protected ArrayList<Magazine> doInBackground(HashMap<String, String>... maps) {
        File fileSavedMagazineXML = new File(context.getExternalCacheDir().getPath(), "xml_file.txt");
        String result = null;
        // The URL travels in the map under post_url and is removed before the post so it is not
        // sent as a parameter; this changes the caller's map.
        String postUrl =  maps[0].get("post_url");
        maps[0].remove("post_url");
        TXTManager txtManager = new TXTManager();
        if (PostCall.isNetworkAvailable(context)) {
            result = PostCall.performPostCall(postUrl, Constants.CALL_TYPE_POST, maps[0]);
            txtManager.writeToFileAsync(result,fileSavedMagazineXML);
        }

        if (result == null) {
            result = txtManager.readFromFile(new File(fileSavedMagazineXML.getPath()));
        }

        ArrayList<Magazine> magazines;
        try {
             // A parse error yields an empty list, so onPostExecute gets a list in that case too.
             magazines = XmlParser.parse(result,AppUtilities.getIsSingleIssue(context));
        } catch (XmlPullParserException | IOException e) {
            magazines = new ArrayList<>();
        }
        return magazines;
    }

    @Override
    protected void onPostExecute(ArrayList<Magazine> result) {
        super.onPostExecute(result);
        // A context that is neither activity gets no call, and the result is dropped.
        if (context instanceof MainActivity) {
            ((MainActivity) context).startNewsstand(result);
        } else if (context instanceof MenuActivity) {
            ((MenuActivity) context).showSingleIssueFromMagazine(result);
        }
    }

    public static void downloadMagazines(final Activity activity) {
        // Request parameters
        HashMap<String, String> postData = new HashMap<>();
        postData.put("tk", activity.getResources().getString(R.string.token));
        // "1" when the device counts as high resolution, else "0".
        postData.put("rt", DeviceUtils.hasHighResolution(activity) ? "1" : "0");
        postData.put("model", AppUtilities.getDevice(activity));
        postData.put("post_url", "https://publisher.example/api/app/issues");

        // The activity is the task's context, so onPostExecute can pass the result back to it.
        LoadNewsstandData loadNewsstandData = new LoadNewsstandData(activity);
        try {
            // Runs in the background; onPostExecute passes the magazines on. Errors are only
            // logged.
            loadNewsstandData.execute(postData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
