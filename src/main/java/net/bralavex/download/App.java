package net.bralavex.download;

import android.app.Application;

import com.lzy.okgo.OkGo;

import net.bralavex.download.storage.DownloadHelper;

/**
 * Starts the download engine: OkGo keeps the context for its database, then the saved tasks are
 * restored.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OkGo.getInstance().init(this);
        DownloadHelper.init();
    }
}
