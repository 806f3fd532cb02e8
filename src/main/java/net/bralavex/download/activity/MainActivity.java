/*
 * Hosts one BrowserFragment at a time in site_container under a toolbar and a drawer. showSite
 * builds the fragment for a menu name and replaces whatever was shown before. Toolbar actions,
 * back presses and pause/resume all go to whichever fragment was shown last. The activity
 * registers on the EventBus after the first site is shown and unregisters before destruction. In
 * between, code -999 events rewrite the downloads menu title with the count of unfinished tasks.
 * The guide opens on top of this screen while its preference flag is still unset.
 */
package net.bralavex.download.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import net.bralavex.download.R;
import net.bralavex.download.adapter.SlidingMenuAdapter;
import net.bralavex.download.bean.EventBean;
import net.bralavex.download.bean.ItemBean;
import net.bralavex.download.sites.BrowserFragment;
import net.bralavex.download.sites.FacebookFragment;
import net.bralavex.download.sites.InstagramFragment;
import net.bralavex.download.sites.KukujuFragment;
import net.bralavex.download.sites.TwitterFragment;
import net.bralavex.download.sites.YoutubeFragment;
import net.bralavex.download.storage.DownloadHelper;

/**
 * The launcher: the chosen site's browser under a toolbar, with the sites in a sliding menu.
 * Opens the guide on the first run.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        Toolbar.OnMenuItemClickListener, BrowserFragment.FullscreenListener {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private SlidingMenuAdapter menuAdapter;
    /**
     * Always the fragment most recently passed to replace; onCreate sets it before any callback
     * that uses it can run.
     */
    private BrowserFragment browserFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbar.inflateMenu(R.menu.main_menu);
        toolbar.setOnMenuItemClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle drives the toolbar's navigation icon from the drawer's state, and syncState
        // makes the icon match the drawer's current position right away.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open_menu, R.string.close_menu);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        ListView menuList = (ListView) findViewById(R.id.sliding_list);
        menuAdapter = new SlidingMenuAdapter(this, true);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(this);
        // "FaceBook" matches no case, so it reaches the default branch; any unknown name likewise
        // shows the Facebook site.
        showSite("FaceBook");
        EventBus.getDefault().register(this);
        // GuideFragment stores "guide" = true in the "fb" preferences once the guide was tapped.
        if (!getSharedPreferences("fb", Context.MODE_PRIVATE).getBoolean("guide", false)) {
            startActivity(new Intent(this, GuideActivity.class));
        }
    }

    /**
     * Shows the browser of the menu entry with this name; News is the Kukuju site.
     */
    private void showSite(String name) {
        switch (name) {
            case "Twitter":
                browserFragment = new TwitterFragment();
                break;
            case "Instagram":
                browserFragment = new InstagramFragment();
                break;
            case "Youtube":
                browserFragment = new YoutubeFragment();
                break;
            case "News":
                browserFragment = new KukujuFragment();
                break;
            default:
                browserFragment = new FacebookFragment();
                break;
        }
        // Registered on every new fragment so a fullscreen video on any site can hide the toolbar
        // through onFullscreenChanged.
        browserFragment.setFullscreenListener(this);
        // replace removes the previous site's fragment, so only one browser lives in the
        // container; commit is asynchronous and takes effect on a later main-thread pass.
        getSupportFragmentManager().beginTransaction().replace(R.id.site_container, browserFragment).commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The entries change places, so the chosen one is read before it moves to the top.
        String name = ((ItemBean) menuAdapter.getItem(position)).getName();
        menuAdapter.moveToTop(position);
        showSite(name);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_refresh:
                browserFragment.reloadPage();
                break;
            case R.id.main_logout:
                browserFragment.logout();
                break;
            case R.id.main_download:
                startActivity(new Intent(this, DownLoadActivity.class));
                break;
        }
        // Returns true for every id, so the click is consumed even when it matches none of the
        // three cases.
        return true;
    }

    /**
     * 0: a video went fullscreen, so the toolbar hides; 1: it left fullscreen.
     */
    @Override
    public void onFullscreenChanged(int state) {
        // Any state other than 0 shows the toolbar again.
        toolbar.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * -999 is posted when a download is queued, finished or deleted: the downloads item shows
     * how many are unfinished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBean event) {
        if (event.code == -999) {
            // The count is read again from DownloadHelper rather than carried in the event. With
            // three unfinished tasks, the title becomes the downloads string followed by " (3)".
            int count = DownloadHelper.getDownloadingTasks().size();
            toolbar.getMenu().findItem(R.id.main_download).setTitle(getString(R.string.downloads) + " (" + count + ")");
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether anything closes is left entirely to the
        // fragment's handleBackPress.
        browserFragment.handleBackPress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Loading is stopped and started with the activity's visibility, always on the fragment
        // currently shown.
        browserFragment.stopLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        browserFragment.startLoading();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super ends event delivery to a destroyed activity whose toolbar is
        // no longer shown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
