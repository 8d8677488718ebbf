/*
 * Fetches profile JSON in the background, keeps a cached copy, and passes the parsed posts to a
 * listener on the UI thread. When the network is up, doInBackground requests the URL given as its
 * first argument and writes the reply to a cache file; it reads that file when no reply came back.
 * parse then turns the text into feed items through JSONParser.
 */
package com.quavomex.buttonview.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.classes.FeedInput;
import com.quavomex.buttonview.classes.PostCall;

import java.io.File;
import java.util.ArrayList;

public class InstagramFeedJSONParserAsyncTask extends AsyncTask<String, String, String> {

    private Context context;
    JSONParserListener jsonParserListener;
    /**
     * Set by parse on the background thread and read by onPostExecute.
     */
    ArrayList<FeedInput> feedInputList;

    public InstagramFeedJSONParserAsyncTask(Context context, JSONParserListener jsonParserListener) {
        super();
        this.context = context;
        this.jsonParserListener = jsonParserListener;
    }

    @Override
    protected String doInBackground(String... strings) {
        File fileSavedInstagramFeedJSON = null;
        String result = null;
        try {
            fileSavedInstagramFeedJSON = new File(context.getExternalCacheDir().getPath(),"insatgram_feed_json.txt");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonUrl = strings[0];

        TXTManager txtManager = new TXTManager();

        if (PostCall.isNetworkAvailable(context)){
            result = PostCall.performPostCall(jsonUrl, Constants.CALL_TYPE_GET, null);

            txtManager.writeToFileAsync(result, fileSavedInstagramFeedJSON);
        }

        if (result == null) {
            try {
                result = txtManager.readFromFile(new File(fileSavedInstagramFeedJSON.getPath()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        parse(result);

        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        jsonParserListener.receiveJSONParser(feedInputList);
    }

    public void parse(String result){
        // Starts empty, so the listener gets an empty list rather than null when parsing throws.
        feedInputList = new ArrayList<>();
        try {
            feedInputList = JSONParser.parseFullJSON(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface JSONParserListener {
        void receiveJSONParser(ArrayList<FeedInput> feedInputs);
    }
}
