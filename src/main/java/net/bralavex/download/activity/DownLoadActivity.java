/*
 * Summary download screen. It lists tasks from DownloadHelper.refreshDownloadStats with adapter
 * type 0. Tapping an entry opens either the finished list or the in-progress list, depending on
 * that task's status. The refresh menu item and returning to the activity both reload the adapter
 * with type 0. The activity is also the listener for the ad held in nativeAd, requested in
 * onCreate. On success it fills the native_ad_* views in the layout and registers the title and
 * call-to-action button as the clickable parts.
 */
package net.bralavex.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.a_2;
import com.facebook.ads.b_2;
import com.facebook.ads.c;
import com.facebook.ads.k;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

import net.bralavex.download.R;
import net.bralavex.download.adapter.DownloadingAdapter;
import net.bralavex.download.storage.DownloadHelper;

public class DownLoadActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener, c, DownloadingAdapter.OnItemClickListener {


    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private DownloadingAdapter adapter;

    private k nativeAd;
    private LinearLayout nativeAdLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download);
        initToolbar();
        initRecyclerView();
        loadNativeAd();
    }


    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<DownloadTask> list = DownloadHelper.refreshDownloadStats();
        // Type 0 is the adapter mode used here, distinct from 1 (finished) and 2 (in progress) in
        // the subclasses of DownActivity.
        adapter = new DownloadingAdapter(this,list,0);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.download_toolbar);
        toolbar.inflateMenu(R.menu.download_menu);
        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_backspace_white_24dp);
        toolbar.setNavigationOnClickListener(this);
        toolbar.setOnMenuItemClickListener(this);
    }


    @Override
    public void onClick(View v) {
        finish();
    }


    @Override
    public void onItemClick(View view, DownloadTask task) {
        Intent intent;
        // Only Progress.FINISH opens DownLoadedActivity; any other status, including paused or
        // failed, opens DownLoadingActivity. The tapped task itself is not passed along; the
        // target screen loads its own list.
        if (task.progress.status == Progress.FINISH){
            intent=new Intent(this,DownLoadedActivity.class);
        }else {
            intent=new Intent(this,DownLoadingActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.download_refresh: {
                adapter.loadTasks(0);
                break;
            }
        }
        return true;
    }





    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloading on restart picks up changes made in the screens that onItemClick opened.
        adapter.loadTasks(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadNativeAd() {
       // The ad object is kept in a field because the success callback reads its texts and media
       // from it.
       nativeAd = new k(this, getString(R.string.native_ad_unitId));
        nativeAd.setAdListener(this);
        nativeAd.ed();
    }


    @Override
    public void a(a_2 ad, b_2 adError) {
        // A failure only logs. The native_ad_unit view keeps whatever visibility the layout gives
        // it.
        Log.e("TGA", "facebook ad load error:" + adError.dV());
    }

    @Override
    public void a(a_2 ad) {
        Log.e("TGA", "facebook ad load ok:");
        // The ad views are looked up here rather than in onCreate, so they are touched only after
        // a successful load.
        nativeAdLayout  = (LinearLayout) findViewById(R.id.native_ad_unit);
        nativeAdLayout.setVisibility(View.VISIBLE);
        //  加载图片
        ImageView nativeAdIcon=(ImageView) findViewById(R.id.native_ad_icon);
        //标题
        TextView nativeAdTitle=(TextView) findViewById(R.id.native_ad_title);
        //媒体
        MediaView nativeAdMedia=(MediaView) findViewById(R.id.native_ad_media);
        // 脸书上下文
        TextView nativeAdSocialContext=(TextView) findViewById(R.id.native_ad_social_context);
        //主体
        TextView nativeAdBody=(TextView) findViewById(R.id.native_ad_body);
        // 行动号召按钮
        Button nativeAdCallToAction=(Button) findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.ez());
        nativeAdSocialContext.setText(nativeAd.eC());
        nativeAdBody.setText(nativeAd.eA());
        nativeAdCallToAction.setText(nativeAd.eB());
        k.a(nativeAd.ex(), nativeAdIcon);


        nativeAdMedia.setNativeAd(nativeAd);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);
        // Only the title and call-to-action button go in the clickable list, which is passed
        // together with the whole nativeAdLayout to nativeAd.a.
        List<View> clickableViews=new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.a(nativeAdLayout,clickableViews);
    }

    @Override
    public void b(a_2 ad) {

    }

    @Override
    public void c(a_2 ad) {

    }
}
