/*
 * Fetches pages and scrapes them for ChildActivity. populateChapters checks connectivity, builds
 * the topic's index URL and runs RetrieveChaptersTask, which cuts out the table-of-contents region
 * and parses its links into an ordered map of numbered titles to URLs. populateContent runs
 * RetrieveContentTask, which keeps the page body between two markers. Both tasks hand their
 * results back to the activity on the UI thread through static fields, and callbacks go to
 * whichever activity made the latest call.
 */
package valbebex.monuments.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import valbebex.monuments.R;
import valbebex.monuments.activity.ChildActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class UNHttpUtils {

    /**
     * Page body starts at the first paragraph tag and ends before the previous-button div.
     */
    private static final String CONTENT_START = "<p>";
    private static final String CONTENT_END = "<div class=\"pre-btn\">";
    private static final String CONTENT_PREFIX = "<hr/>";
    /**
     * The chapter list is taken from the first "toc chapters" up to the next "toc reading".
     */
    private static final String CATEGORY_START = "toc chapters";
    private static final String CATEGORY_END = "toc reading";
    private static final String CAT_URL_START_PREFIX = "<a href=\"";
    private static final String CAT_URL_END = "\">";
    private static final String CAT_TITLE_START = ">";
    private static final String CAT_TITLE_END = "</a>";
    /**
     * In titles, "Q&amp;A" becomes "QANDA".
     */
    private static final String HTML_AND = "&amp;";
    private static final String TEXT_AND = "AND";
    /**
     * Joins number and title, as in "1. Intro".
     */
    private static final String INDEX_SEPARATOR = ". ";
    /**
     * Link titles matched exactly, after the &amp; replacement, are left out and take no number.
     */
    private static final List<String> TOPICS_TO_IGNORE = Arrays.asList("Test", "Online Test");
    /**
     * Written on the background thread and read in onPostExecute; a later task overwrites it.
     */
    private static String content;
    private static LinkedHashMap<String, String> mCategoriesToUrl;
    private static String mTopicName;
    private static String mBaseUrl;
    private static UNHttpUtils instance;

    /**
     * Replaced on each populate call, so a result always goes to the most recent caller.
     */
    private ChildActivity mActivity;

    /**
     * Creates the single instance lazily on first call.
     */
    public static UNHttpUtils getInstance() {
        if (null == instance) {
            instance = new UNHttpUtils();
        }
        return instance;
    }

    private boolean isOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public void populateChapters(ChildActivity activity, String topicName) {
        mActivity = activity;
        // Offline, an overlay window is added, and its button finishes the activity and removes
        // the overlay. No fetch starts then.
        if (!isOnline()) {
            final WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.no_network_dialog, null);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // Gravity.CENTER with zero offsets places the overlay in the middle of the screen.
            params.gravity = Gravity.CENTER;
            params.x = 0;
            params.y = 0;
            windowManager.addView(layout, params);
            Button dismissBtn = layout.findViewById(R.id.dismiss);
            dismissBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                    windowManager.removeView(layout);
                }
            });
            return;
        }
        // For topic "Java Basics" this gives the site root followed by "/java_basics/index.htm".
        mBaseUrl = UNUtils.getUrlFromTitle(topicName);
        // Stored before the task starts, because parseSourceForCategories reads it on the
        // background thread.
        mTopicName = topicName;
        new RetrieveChaptersTask().execute(mBaseUrl);
    }

    public void populateContent(ChildActivity activity, String url) {
        mActivity = activity;
        // No connectivity check here; a failed fetch shows an empty page.
        new RetrieveContentTask().execute(url);
    }

    /**
     * Collects only links whose href begins with "/<topic_slug>/". Each pass finds the first
     * remaining such link, reads its href and text, then cuts the source after that link. With
     * topic "Java Basics" and `<a href="/java_basics/intro.htm">Intro</a>`, categoryURL is
     * "intro.htm", the URL is the index directory plus "intro.htm", and the title is "1. Intro".
     */
    private static void parseSourceForCategories(String source) {
        // A new map for each parse, so a new chapter list replaces the previous one.
        mCategoriesToUrl = new LinkedHashMap<>();
        final String topicUrlPart = UNUtils.getUrlPartFromTitle(mTopicName);
        int index = 0;
        final String fullCatPart = CAT_URL_START_PREFIX + topicUrlPart;
        while (source.indexOf(fullCatPart) != -1) {
            index = source.indexOf(fullCatPart) + fullCatPart.length();
            final int urlEnd = source.indexOf(CAT_URL_END, index);
            String categoryURL = source.substring(index, urlEnd);

            String categoriesURL = UNUtils.prepareCategoriesURL(mBaseUrl, categoryURL);

            // urlEnd points at the `">`, so this finds its ">" and the +1 steps to the first
            // character of the link text.
            index = source.indexOf(CAT_TITLE_START, urlEnd) + 1;
            final int titleEnd = source.indexOf(CAT_TITLE_END, index);
            String title = source.substring(index, titleEnd).replace(HTML_AND, TEXT_AND);
            if (TOPICS_TO_IGNORE.contains(title)) {
                // Cutting past the current link is what moves the loop on; without it the same
                // link would match forever.
                source = source.substring(titleEnd);
                continue;
            } else {
                // Numbers come from the current map size, so ignored links leave no gaps: "Intro",
                // "Test", "Setup" become "1. Intro" and "2. Setup".
                index = mCategoriesToUrl.size() + 1;
                title = index + INDEX_SEPARATOR + title;
            }
            // Every key carries a new number, so no entry overwrites another even when link texts
            // repeat.
            mCategoriesToUrl.put(title, categoriesURL);

            source = source.substring(titleEnd);
        }
    }

    /**
     * doInBackground runs off the UI thread; onPostExecute runs on it.
     */
    class RetrieveChaptersTask extends AsyncTask<String, Void, String> {
        String source;

        @Override
        protected String doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                // The "\A" delimiter matches only at the start of input, so next() returns the
                // whole response as one token; an empty body gives "".
                java.util.Scanner s = new java.util.Scanner(in).useDelimiter("\\A");
                source = s.hasNext() ? s.next() : "";
                s.close();

                int startIndex = source.indexOf(CATEGORY_START);
                int endIndex = source.indexOf(CATEGORY_END, startIndex);
                // The slice keeps the start marker and drops the end marker and everything after
                // it.
                String categories = source.substring(startIndex, endIndex);
                parseSourceForCategories(categories);

            } catch (IOException e) {
                e.printStackTrace();
                mCategoriesToUrl = new LinkedHashMap<>();
            }
            // The result travels through the static map, not this return value. After an
            // IOException the map is empty.
            return null;
        }

        /**
         * On the UI thread, so the activity can update its drawer and views.
         */
        protected void onPostExecute(String paragraph) {
            mActivity.setCategoriesToUrlMap(mCategoriesToUrl);
        }
    }

    class RetrieveContentTask extends AsyncTask<String, Void, String> {
        String source;

        @Override
        protected String doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                java.util.Scanner s = new java.util.Scanner(in).useDelimiter("\\A");
                source = s.hasNext() ? s.next() : "";
                s.close();

                int startIndex = source.indexOf(CONTENT_START);
                int endIndex = source.indexOf(CONTENT_END, startIndex);
                // The rule tag goes in front of the slice, which runs from the first "<p>" up to
                // the pre-btn div.
                content = CONTENT_PREFIX + source.substring(startIndex, endIndex);
            } catch (IOException e) {
                e.printStackTrace();
                // content is static: a failed fetch clears it, so no earlier chapter shows again.
                content = "";
            }
            return null;
        }

        protected void onPostExecute(String paragraph) {
            // Passes the static content that doInBackground has just set.
            mActivity.loadContentIntoView(content);
        }
    }
}
