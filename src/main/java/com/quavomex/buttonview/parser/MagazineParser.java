/*
 * Scans an issue directory on a background thread, parses the Article.xml in each numbered article
 * folder, and hands the results to a MagazineParserListener on the UI thread. doInBackground first
 * checks whether article folders hold per-orientation subfolders. It then fills articles and
 * miniatureDirs keyed by orientation constant, either once for DOUBLE_ORIENTATION_OTHER or once
 * each for landscape and portrait. A full parse collects every article and shows a loading image;
 * a preview parse stops at the first article that parses and keeps it in infoArticle. Failed
 * articles set parseFailed and drop their miniature folder, and onPostExecute turns a failure into
 * a dialog that may finish the activity.
 */
package com.quavomex.buttonview.parser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.classes.Article;
import com.quavomex.buttonview.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class MagazineParser extends AsyncTask<Void, Void, Void> {

    /**
     * Used both as the Context for parsing and dialogs and as the Activity whose layout holds the
     * loading image and which the dialogs may finish.
     */
    Activity context;
    File directory;
    public String mOutputText;
    // parse complete directory
    boolean doFullParse;
    MagazineParserListener magazineParserListener;

    /**
     * Overwritten by every article that parses, so after a run it holds the value of the last
     * parsed one.
     */
    public boolean isHorizontal = true;
    /**
     * Set by any article that throws while parsing; it stays false only if every article parsed.
     */
    public boolean parseFailed = false;
    public boolean isDoubleOrientation = false;

    // result hashmap's
    public Article infoArticle;
    /**
     * Keyed by orientation constant; each list holds one miniatures folder path per article
     * folder, minus those whose article failed.
     */
    public HashMap<String, ArrayList<String>> miniatureDirs = new HashMap<>();
    /**
     * Keyed by the same constants; on a full parse each list follows folder number order and
     * carries articleTag 1, 2, 3 and so on over the successful articles only.
     */
    public HashMap<String, ArrayList<Article>> articles = new HashMap<>();

    public MagazineParser(Activity context, File file, boolean fullParse, MagazineParserListener magazineParserListener) {
        this.context = context;
        this.directory = file;
        this.magazineParserListener = magazineParserListener;
        this.doFullParse = fullParse;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Only a full parse shows the loading image; a preview parse runs without it.
        if (doFullParse) showLoading();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The layout check must come first because the two parse methods build different paths and
        // map keys.
        if (doubleOrientation()) {
            isDoubleOrientation = true;

            parseDoubleOrientedMagazine();
        } else
            parseMagazine();

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (doFullParse) hideLoading();

        // On a full parse any failure opens the dialog that lets the user continue with the
        // partial result. On a preview the dialog appears only when no article parsed at all, so a
        // failing first folder followed by a good one still reports success.
        if (doFullParse) {
            if (parseFailed) { // if parse has failed
                showCorruptedFileDialog();
            } else { // finished without errors

                magazineParserListener.onFinished(articles, miniatureDirs);
            }
        } else {
            if (infoArticle == null) { // if no article was created
                showCompletelyCorruptedFileDialog();
            } else { // if an article was created
                magazineParserListener.onFinished(isDoubleOrientation, infoArticle);
            }
        }
    }

    /**
     * The first callback receives the full-parse maps and the second the preview result; which one
     * fires depends only on doFullParse.
     */
    public interface MagazineParserListener {
        void onFinished(HashMap<String, ArrayList<Article>> articles, HashMap<String, ArrayList<String>> miniatureDirs);

        void onFinished(boolean isDoubleOrientation, Article infoArticle);
    }

    /**
     * The positive button (Continue) still delivers whatever parsed on a full parse. The negative
     * button (Stop) closes the activity.
     */
    public void showCorruptedFileDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(R.string.dialog_issue_corrupted);

        alertDialog.setPositiveButton(R.string.dialog_issue_corrupted_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (doFullParse)
                    magazineParserListener.onFinished(articles, miniatureDirs);
                else
                    context.finish();
            }
        });

        alertDialog.setNegativeButton(R.string.dialog_issue_corrupted_stop, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.finish();
            }
        });

        // Must run on the UI thread; onPostExecute calls it there.
        alertDialog.create().show();
    }

    public void showCompletelyCorruptedFileDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(R.string.dialog_issue_completely_corrupt);

        // With no article parsed there is nothing to open, so the single button finishes the
        // activity.
        alertDialog.setPositiveButton(R.string.dialog_issue_completely_corrupted_accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.finish();
            }
        });

        alertDialog.create().show();
    }

    public void parseMagazine() {
        // listFiles gives no order guarantee, so folders are sorted by numeric name before
        // miniatures and tags are assigned.
        File[] folders = directory.listFiles();
        sortByNumber(folders);

        // Miniatures are registered for every article folder up front and the catch block below
        // removes the ones that fail, so the path built there must match putMiniatures exactly.
        putMiniatures(folders, Constants.DOUBLE_ORIENTATION_OTHER);

        ArrayList<Article> currentArticles = new ArrayList<>();
        // Counts only articles that parsed, so tags stay consecutive when a folder fails: with
        // folders 1, 2 and 3 where 2 fails, the tags are 1 and 2.
        int articleTag = 1;

        for (File inFile : folders) {
            String file_name = inFile.getName();
            String file_string = this.directory + "/" + file_name;

            // We remove unnecessary files such as .DS_Store
            if (
                    new File(file_string).isDirectory() &&
                            !new ArrayList<>(Arrays.asList(Constants.MAC_DS_STORE_FOLDER, "web")).contains(file_name)) {

                Article parsedArticle;

                try {
                    // The third argument is fixed to true here, while the double-oriented pass
                    // passes isDefaultOrientation instead.
                    parsedArticle = (ArticleParser.parse(context, file_string + "/Article.xml", true));
                    parsedArticle.articleTag = articleTag;

                    isHorizontal = parsedArticle.isHorizontal;
                } catch (Exception e) {
                    e.printStackTrace();
                    parseFailed = true;
                    // Removes the exact string putMiniatures added for this folder, keeping the
                    // miniature list aligned with the articles that parsed.
                    miniatureDirs.get(Constants.DOUBLE_ORIENTATION_OTHER).remove(inFile.getPath() + "/miniatures/");
                    continue;
                }

                if (!doFullParse) {
                    // in the case that we just want to check the preview version
                    // we break the for loop at the first result
                    this.infoArticle = parsedArticle;
                    // Leaves the loop, but articles still receives an entry for
                    // DOUBLE_ORIENTATION_OTHER below, which holds no articles in preview mode.
                    break;
                }

                // we add the article to the array of articles
                currentArticles.add(parsedArticle);
                articleTag++;
            }
        }

        articles.put(Constants.DOUBLE_ORIENTATION_OTHER, currentArticles);
    }

    public void parseDoubleOrientedMagazine() {
        File[] folders = directory.listFiles();
        sortByNumber(folders);

        // Runs the whole scan twice, landscape first, each pass with its own miniature list, its
        // own article list and tags starting again at 1.
        for (String orientation : Arrays.asList(Constants.DOUBLE_ORIENTATION_LANDSCAPE, Constants.DOUBLE_ORIENTATION_PORTRAIT)) {
            putMiniatures(folders, orientation);

            ArrayList<Article> currentArticles = new ArrayList<>();

            int articleTag = 1;
            for (File inFile : folders) {
                String file_name = inFile.getName();
                // Each article is read from the orientation subfolder of its numbered folder, e.g.
                // folder 4 in the landscape pass reads <issue>/4/<landscape constant>/Article.xml.
                String file_string = this.directory + "/" + file_name + "/" + orientation;

                // We remove unnecessary files such as .DS_Store
                if (
                        new File(file_string).isDirectory() &&
                                !new ArrayList<>(Arrays.asList(Constants.MAC_DS_STORE_FOLDER, "web")).contains(file_name)) {

                    Article parsedArticle;
                    try {
                        // Tells the article parser whether this orientation matches the device's
                        // current one.
                        parsedArticle = (ArticleParser.parse(context, file_string + "/Article.xml", isDefaultOrientation(context, orientation)));
                        parsedArticle.articleTag = articleTag;

                        isHorizontal = parsedArticle.isHorizontal;
                    } catch (Exception e) {
                        e.printStackTrace();
                        parseFailed = true;
                        // Builds the path the same way putMiniatures does for a per-orientation
                        // folder, so the failed folder's entry is the one removed.
                        miniatureDirs.get(orientation).remove(inFile.getPath() + "/" + orientation + "/miniatures/");
                        continue;
                    }

                    if (!doFullParse) {
                        // in the case that we just want to check the preview version
                        // we break the for loop at the first result
                        this.infoArticle = parsedArticle;
                        // Returns from the whole method, so the portrait pass never runs and
                        // articles gets no entry for the current orientation; in this mode
                        // onPostExecute reads only infoArticle.
                        return;
                    }

                    currentArticles.add(parsedArticle);
                    articleTag++;
                }
            }

            articles.put(orientation, currentArticles);
        }
    }

    public boolean isDefaultOrientation(Context context, String orientation) {
        // True for portrait when the device is in portrait, and for landscape whenever it is not
        // portrait, so any other configuration value counts as landscape.
        return (orientation.equals(Constants.DOUBLE_ORIENTATION_PORTRAIT) && isVertical(context)) || // if is default vertical
                (orientation.equals(Constants.DOUBLE_ORIENTATION_LANDSCAPE) && !isVertical(context)); // if is default horizontal


    }

    public boolean isVertical(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    public void sortByNumber(File[] files) {
        // Sorts in place by the integer value of each name: "10", "2" and "web" become web (0), 2,
        // 10. Names that don't parse all count as 0, and because object sorting is stable they
        // keep their listFiles order among themselves.
        Arrays.sort(files, new Comparator<File>() {
            public int compare(final File o1, final File o2) {
                return extractNumber(o1.getName()) - extractNumber(o2.getName());
            }

            private int extractNumber(final String name) {
                int i = 0;
                try {
                    i = Integer.parseInt(name);
                } catch (Exception e) {
                    i = 0; // if filename does not match the format we return 0
                }
                return i;
            }

        });
    }

    /**
     * Adds every subfolder except "web"; the parse loops take a folder out again when its article
     * fails. "<folder>/miniatures/" for "default", otherwise "<folder>/L/miniatures/" or
     * "<folder>/P/miniatures/".
     */
    public void putMiniatures(File[] folders, String orientation) {
        // A fresh list replaces any earlier one for this orientation, which also discards removals
        // made by a previous pass.
        ArrayList<String> miniatureFolders = new ArrayList<>();

        for (File inFile : folders) {
            String article_place = inFile.getPath();

            // If file is a directory and not the web folder it is an article
            if (new File(article_place).isDirectory() && !inFile.getName().equals("web"))
                miniatureFolders.add((orientation.equals(Constants.DOUBLE_ORIENTATION_OTHER)) ? article_place + "/miniatures/" :
                        article_place + "/" + orientation + "/miniatures/");
        }


        miniatureDirs.put(orientation, miniatureFolders);
    }

    public boolean doubleOrientation() {
        // Decides from a single entry. The first directory in listFiles order that has an entry
        // other than MAC_DS_STORE_FOLDER is checked, and the answer is whether that first entry is
        // named like the portrait or landscape constant; later folders are never looked at.
        File[] folders = directory.listFiles();


        for (File inFile : folders)
            if (inFile.isDirectory() && !inFile.getName().equals(Constants.MAC_DS_STORE_FOLDER))
                for (File inIssue : inFile.listFiles())
                    if (!inIssue.getName().equals(Constants.MAC_DS_STORE_FOLDER)) {
                        if (inIssue.getName().equals(Constants.DOUBLE_ORIENTATION_PORTRAIT) || inIssue.getName().equals(Constants.DOUBLE_ORIENTATION_LANDSCAPE)) return true;
                        // Any other first entry ends the search with false right away.
                        return false;
                    }

        // Reached only when no directory has a usable entry, e.g. an issue folder holding only
        // files.
        return false;
    }

    /*

     UI ASYNCTASK THINGS

     */

    public void showLoading() {
        try {
            // Chooses the loading image that matches the current orientation.
            int loadingDrawable = ((context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ?
                    R.drawable.loading_portrait :
                    R.drawable.loading_landscape);

            ImageView imageView = context.findViewById(R.id.loading_mag_im);

            ViewUtils.loadDrawableIntoImageView(loadingDrawable, imageView);
        } catch (Exception e) {
            // Any failure, such as the view not being in the current layout, is printed and
            // ignored, so parsing goes on without a loading image.
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        try {
            ImageView imageView = context.findViewById(R.id.loading_mag_im);

            // Clearing the bitmap is the only hiding done; the view's visibility is not changed.
            imageView.setImageBitmap(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
