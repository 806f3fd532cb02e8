/*
 * Finished-downloads screen built on DownActivity. initList loads the finished tasks with type 1,
 * and onCreate adds a banner below them. Outside edit mode, a tap opens a five-entry menu whose
 * index selects play, share, delete, rename or cancel; in edit mode a tap only flips the row's
 * checkbox. Each action that changes a task saves it or removes it, then reloads the adapter with
 * type 1 so the list shows the change.
 */
package net.bralavex.download.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lzy.okserver.download.DownloadTask;

import java.io.File;

import net.bralavex.download.R;
import net.bralavex.download.bean.VideoBean;
import net.bralavex.download.storage.DownloadHelper;

public class DownLoadedActivity extends DownActivity {

    /**
     * The order matters, because onItemClick maps indices 0 to 4 to these labels.
     */
    private String[] menuItems;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuItems = new String[]{getResources().getString(R.string.play),
                                 getResources().getString(R.string.share_video),
                                 getResources().getString(R.string.delete),
                                 getResources().getString(R.string.rename),
                                 getResources().getString(R.string.cancle)};
        // The second id is used only if the Facebook banner fails to load.
        loadFacebookBanner(R.string.downloaded_banner_fbunitId,R.string.downloaded_banner_mobeunitId, ( ViewGroup) findViewById(R.id.download_banner));
    }

    @Override
    protected void initList() {
        list = DownloadHelper.getFinishedTasks();
        type = 1;
    }



    @Override
    public void onItemClick(View v, final DownloadTask task) {
        if (editMode) {
            //添加删除选项
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            // Flipping the checkbox here is the only selection input in edit mode; the adapter's
            // delete works from these checks.
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(menuItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // 播放
                        case 0:
                            playTask(task);
                            break;
                        case 1:
                            shareTask(task);
                            break;
                        case 2:
                            deleteTask(task);
                            break;
                        case 3:
                            // Rename cancels the list dialog before opening its own. The other
                            // entries rely on a setItems dialog dismissing itself after a choice.
                            dialog.cancel();
                            renameTask(task);
                            break;
                        case 4:
                            dialog.cancel();
                            break;
                        default:
                            break;
                    }
                }
            });
            builder.create().show();
        }
    }

    private void shareTask(DownloadTask task) {
        File file=new File(task.progress.filePath);
        // If the stored path is gone, the file is rebuilt as downloadFolder plus the VideoBean's
        // videoId plus .mp4, and the share goes ahead with that path.
        if (!file.exists()){
            file=new File(DownloadHelper.downloadFolder+((VideoBean)task.progress.extra1).videoId+".mp4");
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // A wildcard type lets the chooser offer any app that accepts a stream.
        shareIntent.setType("*/*");//此处可发送多种文件
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    private void deleteTask(final DownloadTask task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.deletcheckbox);
        builder.setNeutralButton(R.string.cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                task.remove(true);
                // Reloading with type 1 rebuilds the finished list without the removed task.
                adapter.loadTasks(1);
            }
        });
        builder.create().show();
    }

    private void playTask(DownloadTask task) {
        // extra1 is expected to hold a VideoBean; the cast throws otherwise.
        VideoBean videoBean=(VideoBean)task.progress.extra1;
        Intent intent = new Intent(this, PlayVideoActivity.class);
        // A tag of 1 makes PlayVideoActivity hide its download item. The array is ordered file
        // URI, icon URL, name, and initPlayer reads it by index.
        intent.putExtra("tag", 1);
        intent.putExtra("imgurl", new String[]{Uri.fromFile(new File(task.progress.filePath)).toString(),videoBean.iconUrl,videoBean.name});
        startActivity(intent);
        // Clearing isnewtag and saving it back through extra1 marks the entry as no longer new;
        // the reload then shows it that way.
        videoBean.isnewtag=false;
        task.extra1(videoBean).save();
        adapter.loadTasks(1);
    }

    private void renameTask(final DownloadTask task) {
        final VideoBean videoBean=(VideoBean)task.progress.extra1;
        // The name must contain .mp4; the edit field shows it without the extension. Example:
        // "clip.mp4" shows as "clip".
        String name = videoBean.name.substring(0, videoBean.name.lastIndexOf(".mp4"));
        View view = LayoutInflater.from(this).inflate(R.layout.rename, null);
        final EditText editText = (EditText) view.findViewById(R.id.rename_edt);
        editText.setText(name);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        view.findViewById(R.id.rename_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.rename_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText.getText().toString();
                // An empty entry just closes the dialog. Otherwise .mp4 is appended back; typing
                // clip2 gives clip2.mp4.
                if (name != null && !"".equals(name)) {
                    dialog.cancel();
                    videoBean.name =name  + ".mp4";
                    if (moveFile(task.progress.filePath,videoBean.name)){
                        // The task's file name and extra1 are saved only after the file has
                        // actually moved. A failed move shows the renameerror toast instead.
                        task.fileName(videoBean.name).extra1(videoBean).save();
                        adapter.loadTasks(1);
                    }else{
                        Toast.makeText(DownLoadedActivity.this,R.string.renameerror,Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialog.cancel();
                }
            }
        });
    }

     /**
      * The target is always inside downloadFolder, whatever folder oldPath is in. Example: a new
      * name of clip2.mp4 targets downloadFolder plus clip2.mp4; if that file exists, renameTo is
      * never attempted.
      */
     private boolean moveFile(String oldPath,String newName){
         boolean renamed=false;
         File oldFile=new File(oldPath);
         File renamePath = new File(DownloadHelper.downloadFolder + newName);
         // Returns false when the target already exists or the file can't be moved.
         if (!renamePath.exists()){
             renamed=oldFile.renameTo(renamePath);
         }
         return renamed;
    }
}
