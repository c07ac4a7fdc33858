/*
 * Shows one topic's chapters in a WebView with a navigation drawer. onCreate reads the topic title
 * from the intent, sets up the view and drawer, then asks UNHttpUtils to fetch the chapter list.
 * The list comes back through setCategoriesToUrlMap, which fills two parallel arrays and the
 * drawer and opens the first chapter. Each drawer selection sets currentUrl and starts a content
 * fetch, whose HTML returns through loadContentIntoView. The options menu shows an about popup.
 */
package valbebex.monuments.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import valbebex.monuments.R;
import valbebex.monuments.ui.NavigationDrawerFragment;
import valbebex.monuments.util.UNHttpUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChildActivity extends AppCompatActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Text zoom as a percentage, so 120 renders text at 120% of its default size.
     */
    private final int CONTENT_ZOOM = 120;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Index i here and in chapterUrls describe the same chapter; both stay null until the first
     * chapter list arrives.
     */
    private String[] chapterTitles;
    private String[] chapterUrls;
    /**
     * Set before each content fetch, so the fragment that arrives later resolves its relative
     * links and images against the chapter page it came from.
     */
    private String currentUrl;
    private WebView mContentView;
    private String topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child);

        // The extra is keyed by the R.string.chapter resource; its value is a topic title, which
        // UNHttpUtils turns into the index URL.
        topic = getIntent().getStringExtra(getString(R.string.chapter));
        setTitle(topic);
        mContentView = findViewById(R.id.content_view);
        mContentView.getSettings().setTextZoom(CONTENT_ZOOM);
        mContentView.getSettings().setJavaScriptEnabled(true);
        mContentView.setHorizontalScrollBarEnabled(true);

        if (mNavigationDrawerFragment == null) {
            mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.navigation_drawer);
            mNavigationDrawerFragment.setUp(R.id.navigation_drawer, findViewById(R.id.drawer_layout));
        }
        // Returns at once; the chapter list arrives later through setCategoriesToUrlMap, or the
        // offline overlay appears instead.
        populateContent(topic);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void populateContent(String topic) {
        UNHttpUtils.getInstance().populateChapters(this, topic);
    }

    public void loadContentIntoView(String content) {
        // The same URL serves as base URL and history URL, so relative paths in the scraped HTML
        // point back to the source site.
        mContentView.loadDataWithBaseURL(currentUrl, content, "text/html", "UTF-8", currentUrl);
    }

    /**
     * The map's insertion order is kept, so numbered titles such as "1. Intro" and "2. Setup" land
     * at indexes 0 and 1, matching drawer positions.
     */
    public void setCategoriesToUrlMap(LinkedHashMap<String, String> categoriesToUrl) {
        chapterTitles = new String[categoriesToUrl.size()];
        chapterUrls = new String[categoriesToUrl.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : categoriesToUrl.entrySet()) {
            chapterTitles[i] = entry.getKey();
            chapterUrls[i] = entry.getValue();
            i++;
        }
        // Drawer positions follow array indexes, which onNavigationDrawerItemSelected relies on.
        mNavigationDrawerFragment.setupListView(chapterTitles);
        // Opens the first chapter right away, when the map holds at least one entry.
        if (chapterUrls.length > 0) {
            onNavigationDrawerItemSelected(0);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Ignores taps that come before any chapter list has arrived.
        if (null != chapterUrls) {
            setTitle(chapterTitles[position]);
            currentUrl = chapterUrls[position];
            // Asynchronous; the fetched HTML comes back through loadContentIntoView.
            UNHttpUtils.getInstance().populateContent(this, currentUrl);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.jc, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            // The popup is centred over the window's decor view, and its dismiss button closes it.
            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.about_dialog, null);
            final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            Button dismissBtn = layout.findViewById(R.id.dismiss);
            dismissBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }
        // Every item, about included, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
