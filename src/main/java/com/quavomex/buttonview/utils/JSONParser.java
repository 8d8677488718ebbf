/*
 * Turns a profile JSON reply into feed items. The graphql.user object supplies the full name and
 * avatar URL. Each edge under edge_owner_to_timeline_media becomes one FeedInstagramInput holding
 * those two values plus the post's shortcode, likes, thumbnail, caption and time, each read from
 * the post node by its own getter.
 */
package com.quavomex.buttonview.utils;

import com.quavomex.buttonview.classes.FeedInput;
import com.quavomex.buttonview.classes.FeedInstagramInput;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * Any JSONException, from bad text or from a missing key in any post, is caught here, so the
     * caller gets an empty list rather than the posts read so far.
     */
    public static ArrayList<FeedInput> parseFullJSON(String result) {

        JSONObject jsonObject;

        ArrayList<FeedInput> feedList = new ArrayList<>();

        try {
            jsonObject = new JSONObject(result);
            feedList = getPosts(jsonObject);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return feedList;
    }

    public static ArrayList<FeedInput> getPosts(JSONObject jsonObject) throws JSONException {
        ArrayList<FeedInput> feedList = new ArrayList<>();
        JSONObject graphqlJSON = (JSONObject) jsonObject.get("graphql");
        JSONObject userJSON = (JSONObject) graphqlJSON.get("user");
        String fullName = userJSON.getString("full_name");
        String avatarUrl = userJSON.getString("profile_pic_url");

        // get and getString throw when a key is absent, so every level from graphql down to edges
        // must be present.
        JSONArray postEdges = (JSONArray) ((JSONObject) userJSON.get("edge_owner_to_timeline_media")).get("edges");

        for (int i = 0; i < postEdges.length(); i++) {
            FeedInstagramInput feedInstagramInput = new FeedInstagramInput();

            feedInstagramInput.title = fullName;
            feedInstagramInput.shortCode = getShortCode(postEdges.getJSONObject(i).getJSONObject("node"));

            feedInstagramInput.profilePic = avatarUrl;
            feedInstagramInput.articleLikes = getLikes(postEdges.getJSONObject(i).getJSONObject("node"));
            feedInstagramInput.imageUrl = getImageThumbnail(postEdges.getJSONObject(i).getJSONObject("node"));
            feedInstagramInput.description = getDescription(postEdges.getJSONObject(i).getJSONObject("node"));
            feedInstagramInput.date = getDate(postEdges.getJSONObject(i).getJSONObject("node"));
            feedList.add(feedInstagramInput);
        }

        return feedList;
    }

    public static String getImageThumbnail(JSONObject jsonObject) throws JSONException {
        return jsonObject.getString("thumbnail_src");
    }

    /**
     * Only the first caption edge is used; a post with no caption edges gets "".
     */
    public static String getDescription(JSONObject jsonObject) throws JSONException {
        JSONArray edges = ((JSONObject) jsonObject.get("edge_media_to_caption")).getJSONArray("edges");
        if (edges.length() > 0) {
            JSONObject nodeJSONObject = (JSONObject) edges.get(0);
            return ((JSONObject) nodeJSONObject.get("node")).getString("text");
        } else {
            return "";
        }
    }

    /**
     * The timestamp is in seconds and Date needs milliseconds, so it is multiplied by 1000, e.g.
     * 1500000000 becomes 1500000000000. getString also accepts a numeric value, which Long.valueOf
     * then parses.
     */
    public static Date getDate(JSONObject jsonObject) throws JSONException {
        String timeStamp = jsonObject.getString("taken_at_timestamp");
        Long longDate = Long.valueOf(timeStamp);
        return new Date(longDate * 1000);
    }

    public static int getLikes(JSONObject jsonObject) throws JSONException {
        return jsonObject.getJSONObject("edge_liked_by").getInt("count");
    }

    public static String getShortCode(JSONObject jsonObject) throws JSONException {
        return jsonObject.getString("shortcode");
    }

}
