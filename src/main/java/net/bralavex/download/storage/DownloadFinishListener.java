/*
 * Download listener that reacts only to completion. onFinish posts an EventBean carrying -999 on
 * the default EventBus; start, progress, error and remove events are ignored. DownloadHelper
 * registers one per task, using the video id as its tag.
 */
package net.bralavex.download.storage;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

import net.bralavex.download.bean.EventBean;

import org.greenrobot.eventbus.EventBus;

public class DownloadFinishListener extends DownloadListener {

    public DownloadFinishListener(Object tag) {
        super(tag);
    }

    @Override
    public void onStart(Progress progress) {
    }

    @Override
    public void onProgress(Progress progress) {
    }

    @Override
    public void onError(Progress progress) {
    }

    @Override
    public void onFinish(File file, Progress progress) {
        postFinishEvent(file, progress);
    }

    @Override
    public void onRemove(Progress progress) {

    }

    public void postFinishEvent(File file, Progress progress) {
        EventBus.getDefault().post(new EventBean(-999));
    }
}
