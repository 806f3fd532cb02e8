/*
 * In-progress downloads screen built on DownActivity. initList loads tasks from
 * DownloadHelper.getDownloadingTasks with type 2 and hides the pause/resume-all button when there
 * are none; onCreate adds a banner. In edit mode a tap flips the row's checkbox. Otherwise a tap
 * starts a paused, new or failed task and pauses a running one, leaving every other status
 * untouched.
 */
package net.bralavex.download.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import net.bralavex.download.R;
import net.bralavex.download.storage.DownloadHelper;

public class DownLoadingActivity extends DownActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFacebookBanner(R.string.downloading_banner_fbunitId,R.string.downloading_banner_mobeunitId, ( ViewGroup) findViewById(R.id.download_banner));

    }


    @Override
    public void onItemClick(View v, DownloadTask task) {
        if (editMode) {
            //添加删除选项
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        } else {
            switch (task.progress.status) {
                case Progress.PAUSE:
                case Progress.NONE:
                case Progress.ERROR:
                    task.start();
                    break;
                case Progress.LOADING:
                    task.pause();
                    break;
            }
        }
    }

    @Override
    protected void initList() {
        list = DownloadHelper.getDownloadingTasks();
        type = 2;
        // This runs after setContentView in DownActivity.onCreate, so stoporstart can already be
        // looked up.
        if (list.isEmpty()) {
            findViewById(R.id.stoporstart).setVisibility(View.GONE);
        } else {
            findViewById(R.id.stoporstart).setVisibility(View.VISIBLE);
        }
    }
}
