/*
 * Lists download tasks in a RecyclerView for one of three screens picked by type (0 summary, 1
 * finished, 2 downloading), with checkboxes for batch deletion in edit mode. onBindViewHolder
 * registers a TaskListener for each row under a key of type plus task tag. OkDownload progress
 * callbacks then redraw that row, and a finished download stamps a date, saves the task, reloads
 * through loadTasks and posts EventBean(-999). Selection is shared between selectedTasks,
 * allSelected and the row checkbox listeners. setEditMode and setAllSelected change flags and
 * rebind, and onCheckedChanged keeps the map in step and reports through selectListener.
 */
package net.bralavex.download.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.HttpUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bralavex.download.R;
import net.bralavex.download.bean.EventBean;
import net.bralavex.download.bean.VideoBean;
import net.bralavex.download.storage.DownloadHelper;
import net.bralavex.download.ui.NumberProgressBar;

public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.DownloadViewHolder>
        implements View.OnClickListener {
    /**
     * Replaced wholesale by loadTasks; getItemCount treats a null list as empty.
     */
    private List<DownloadTask> tasks;
    private Context context;
    private OnItemClickListener clickListener;
    private OnEmptyListener emptyListener;
    private SelectListener selectListener;
    private LayoutInflater inflater;
    private NumberFormat numberFormat;

    /**
     * Keys are the listener keys built by taskTag, so the same task on screens of different type
     * never shares an entry.
     */
    private Map<String, DownloadTask> selectedTasks = new HashMap<>();//所有选中的项
    /**
     * 0, 1 or 2; it picks the source list in loadTasks, the row layout in refresh and
     * updateProgress, and prefixes every listener key.
     */
    private int type;//界面类型
    private boolean isEditMode = false;//是否是编辑模式
    private boolean allSelected = false;

    public DownloadingAdapter(Context context, List<DownloadTask> tasks, int type) {
        this.context = context;
        numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(2);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tasks = tasks;
        this.type = type;
    }

    /**
     * 设置编辑模式，并清空已选中的项
     */
    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        // Any change of mode drops the current selection, even when entering edit mode.
        if (!selectedTasks.isEmpty()) {
            selectedTasks.clear();
        }
        // Leaving edit mode while everything was selected tells selectListener the state is gone,
        // so selectListener must be set before this point.
        if (!isEditMode && allSelected) {
            allSelected = false;
            selectListener.onSelectChanged(false);
        }
        notifyDataSetChanged();
    }

    /**
     * 全选或全不选
     */
    public void setAllSelected(boolean allSelected) {
        // Selecting all twice returns early and skips the rebind. The flag only sets checkbox
        // state when rows are rebound; selectedTasks is filled through onCheckedChanged.
        if (this.allSelected && allSelected) {
            return;
        }
        // Rebinding makes refresh call setChecked on each bound row, and the row's own listener
        // then adds or removes it in selectedTasks.
        this.allSelected = allSelected;
        notifyDataSetChanged();
    }

    /**
     * 删除选中
     */
    public void deleteSelected() {
        if (!selectedTasks.isEmpty()) {
            // For each selected task the OkDownload task is removed with its file flag set, then
            // the file itself is looked up.
            for (Map.Entry<String, DownloadTask> entry : selectedTasks.entrySet()) {
                entry.getValue().remove(true);
                File file = new File(entry.getValue().progress.filePath);
                // When the recorded filePath no longer exists, the name is tried inside
                // DownloadHelper.downloadFolder instead.
                if (!file.exists()) {
                    file = new File(DownloadHelper.downloadFolder + entry.getValue().progress.fileName);
                }
                // deleteOnExit only marks the file for deletion when the virtual machine
                // terminates; it is not removed at this call.
                file.deleteOnExit();
            }
            // Selection is reset before reloading so the rebound rows come up unchecked, then the
            // same event as a finished download is posted.
            selectedTasks.clear();
            allSelected = false;
            loadTasks(type);
            EventBus.getDefault().post(new EventBean(-999));
        }
    }

    /**
     * 加载下载任务
     */
    public void loadTasks(int listType) {
        // listType takes the same values as type. Any other value keeps the current list.
        switch (listType) {
            case 0:
                tasks = DownloadHelper.refreshDownloadStats();
                break;
            case 1:
                tasks = DownloadHelper.getFinishedTasks();
                break;
            case 2:
                tasks = DownloadHelper.getDownloadingTasks();
                break;
        }
        // On the finished and downloading screens an empty list calls emptyListener instead of
        // rebinding, so emptyListener must be set for those types; type 0 always rebinds.
        if (listType == 2 || listType == 1) {
            if (!tasks.isEmpty()) {
                notifyDataSetChanged();
            } else {
                emptyListener.onEmpty();
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * 创建条目视图
     */
    @Override
    public DownloadingAdapter.DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.itemdownloading, parent, false);
        // The adapter itself handles row clicks; onClick reads the task stored as the row tag in
        // onBindViewHolder.
        itemView.setOnClickListener(this);
        return new DownloadViewHolder(itemView);
    }

    /**
     * 绑定界面显示数据
     */
    @Override
    public void onBindViewHolder(final DownloadViewHolder holder, final int position) {
        DownloadTask task = tasks.get(position);
        String tag = taskTag(task);
        // Each bind adds a listener keyed by taskTag; unregisterAllListeners removes them by the
        // same key.
        task.register(new TaskListener(tag, holder));
        // Key and task are set before refresh because refresh calls setChecked, which fires the
        // checkbox listener left from an earlier bind and must see this row's key and task.
        holder.setTagKey(tag);
        holder.setTask(task);
        holder.refresh();
        // Draws the current progress at once instead of waiting for the next callback.
        holder.updateProgress(task.progress);
        holder.itemView.setTag(task);
    }

    /**
     * 取消所有的监听
     */
    public void unregisterAllListeners() {
        // Walks every task OkDownload knows, not just this list, and drops only the listener
        // registered under this adapter's type prefix.
        for (DownloadTask task : OkDownload.getInstance().getTaskMap().values()) {
            task.unRegister(taskTag(task));
        }
    }

    /**
     * 每个任务的监听标记
     */
    private String taskTag(DownloadTask task) {
        // For type 1 and a task tagged "abc" the key is "1_abc".
        return type + "_" + task.progress.tag;
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, (DownloadTask) v.getTag());
        }
    }

    /**
     * 下载条目的ViewHolder
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        ImageView iconView;//缩略图
        ImageView newTagView;//新标签
        TextView nameView;//名称
        TextView sizeView;//缓存进度
        /**
         * These three views and dateView stay at their layout visibility until bindSizeAndDate
         * shows them.
         */
        TextView sizeView2;
        TextView sizeView3;
        TextView sizeView4;
        TextView dateView;//录入时间
        TextView progressText;//进度显示
        TextView speedView;//缓存速度
        NumberProgressBar progressBar;//进度条
        CheckBox checkBox;//编辑选择框

        private DownloadTask task;
        private String tag;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            newTagView = (ImageView) itemView.findViewById(R.id.new_tag);
            nameView = (TextView) itemView.findViewById(R.id.name);
            sizeView = (TextView) itemView.findViewById(R.id.downloadSize);
            sizeView2 = (TextView) itemView.findViewById(R.id.downloadSize2);
            sizeView3 = (TextView) itemView.findViewById(R.id.downloadSize3);
            sizeView4 = (TextView) itemView.findViewById(R.id.downloadSize4);
            dateView = (TextView) itemView.findViewById(R.id.downloadSize5);
            progressText = (TextView) itemView.findViewById(R.id.tvProgress);
            speedView = (TextView) itemView.findViewById(R.id.netSpeed);
            progressBar = (NumberProgressBar) itemView.findViewById(R.id.pbProgress);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }

        public void setTask(DownloadTask task) {
            this.task = task;
        }

        public void refresh() {
            Progress progress = task.progress;

            //处理不同界面的item显示
            VideoBean bean = (VideoBean) progress.extra1;
            // extra1 holds the VideoBean; without one only the file name is shown and the
            // type-specific layout is skipped.
            if (bean != null) {
                if (type == 0) {
                    // On the summary screen a row stands for a group, showing counters from
                    // DownloadHelper instead of the video's own name and icon.
                    if (progress.status == Progress.FINISH) {
                        iconView.setImageResource(R.mipmap.d_downfinish);
                        nameView.setText(R.string.cached);
                        progressText.setText(DownloadHelper.finishedCount + context.getResources().getString(R.string.downloadfinishnum));
                    } else {
                        iconView.setImageResource(R.mipmap.d_downloading);
                        nameView.setText(R.string.caching);
                        progressText.setText(context.getResources().getString(R.string.downloadnum) + DownloadHelper.downloadingCount);
                    }
                } else if (type == 1) {
                    // Finished screen: video thumbnail and name, plus downloaded size and date.
                    Glide.with(context).load(bean.iconUrl).placeholder(R.mipmap.ic_launcher).into(iconView);
                    nameView.setText(bean.name);
                    bindSizeAndDate(progress.currentSize, bean.time);
                } else {
                    Glide.with(context).load(bean.iconUrl).placeholder(R.mipmap.ic_launcher).into(iconView);
                    nameView.setText(bean.name);
                    // Line count is only known after layout, so the listener waits until it is
                    // positive and then removes itself; two or more lines hide progressText
                    // entirely, one line keeps its space.
                    nameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (nameView.getLineCount() > 0) {
                                nameView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                if (nameView.getLineCount() > 1) {
                                    progressText.setVisibility(View.GONE);
                                } else {
                                    progressText.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
                }
            } else {
                nameView.setText(progress.fileName);
            }

            // Finished rows lose the bar and speed; this method does not show them again for other
            // statuses.
            if (progress.status == Progress.FINISH) {
                progressBar.setVisibility(View.GONE);
                speedView.setVisibility(View.INVISIBLE);
            }
            // A row chosen on its own stays checked when it is bound again.
            if (allSelected || selectedTasks.containsKey(tag)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            if (isEditMode) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // Set after setChecked, so on a first bind the initial state does not add the row to
            // selectedTasks.
            checkBox.setOnCheckedChangeListener(this);
        }

        /**
         * 绑定缓存和时间显示
         */
        private void bindSizeAndDate(long currentSize, String time) {
            // A null or empty time falls back to today's date.
            if (time == null || "".equals(time)) {
                time = currentDate();
            }
            sizeView2.setVisibility(View.VISIBLE);
            sizeView3.setVisibility(View.VISIBLE);
            sizeView4.setVisibility(View.VISIBLE);
            dateView.setVisibility(View.VISIBLE);
            // Shows only the current size; updateProgress writes current/total first and, for
            // finished rows on this screen, calls this afterwards so this shorter text wins.
            sizeView.setText(Formatter.formatFileSize(context, currentSize));
            dateView.setText(time);
            sizeView.setGravity(Gravity.CENTER_VERTICAL);
            //处理是否一行显示
            nameView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (nameView.getLineCount() > 0) {
                        nameView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (nameView.getLineCount() > 1) {
                            progressText.setVisibility(View.GONE);
                        } else {
                            progressText.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }

        /**
         * Returns the listener key that TaskListener.onProgress compares against.
         */
        public Object getTag() {
            return this.tag;
        }

        public void updateProgress(Progress progress) {
            String currentSize = Formatter.formatFileSize(context, progress.currentSize);
            String totalSize = Formatter.formatFileSize(context, progress.totalSize);
            sizeView.setText(currentSize + "/" + totalSize);
            // Picks the speed-line text per status; only LOADING shows a rate, as bytes formatted
            // per second.
            switch (progress.status) {
                case Progress.NONE:
                    speedView.setText(R.string.stop);
                    break;
                case Progress.WAITING:
                    speedView.setText(R.string.waiting);
                    break;
                case Progress.LOADING:
                    String speed = Formatter.formatFileSize(context, progress.speed);
                    speedView.setText(String.format("%s/s", speed));
                    break;
                case Progress.PAUSE:
                    speedView.setText(R.string.pause);
                    break;
                case Progress.ERROR:
                    speedView.setText(R.string.downloaderror);
                    break;
                case Progress.FINISH:
                    speedView.setText(R.string.finish);
                    // The summary row shows the total size of all finished downloads instead of
                    // this task's size.
                    if (type == 0) {
                        sizeView.setText(Formatter.formatFileSize(context, DownloadHelper.finishedSize));
                    }

                    // Finished screen also refreshes the size and date and shows the new badge
                    // from the VideoBean flag.
                    if (type == 1) {
                        String time = ((VideoBean) progress.extra1).time;
                        bindSizeAndDate(progress.currentSize, time);

                        if (((VideoBean) progress.extra1).isnewtag) {
                            newTagView.setVisibility(View.VISIBLE);
                        } else {
                            newTagView.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
            // Progress is scaled to 10000 steps, so a fraction of 0.4567 becomes 4567, giving
            // two-decimal percent resolution.
            progressBar.setMax(10000);
            progressBar.setProgress((int) (progress.fraction * 10000));
        }

        public void setTagKey(String tag) {
            this.tag = tag;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // When selectedTasks holds as many entries as tasks, everything counts as selected.
            // Unchecking any row while all were selected reports false. selectListener must be set
            // before rows can be checked.
            if (isChecked) {
                selectedTasks.put(tag, task);
                if (selectedTasks.size() == tasks.size()) {
                    selectListener.onSelectChanged(true);
                    allSelected = true;
                }
            } else {
                // Removing a key that was never added leaves the map unchanged.
                selectedTasks.remove(tag);
                if (allSelected) {
                    selectListener.onSelectChanged(false);
                    allSelected = false;
                }
            }
        }
    }

    /**
     * Per-row download callback; the tag passed to DownloadListener is the key from taskTag, and
     * holder is the row it was bound with.
     */
    private class TaskListener extends DownloadListener {
        private DownloadViewHolder holder;

        public TaskListener(String tag, DownloadViewHolder holder) {
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onStart(Progress progress) {

        }

        @Override
        public void onProgress(Progress progress) {
            // Uses a reference comparison, so once the holder has been given a different key
            // object this listener stops drawing on it.
            if (tag == holder.getTag()) {
                holder.updateProgress(progress);
            }
        }

        @Override
        public void onError(Progress progress) {
            // Errors are only logged, with the stack trace printed when an exception is attached.
            Log.e("TGA", "下载出错" + progress.exception);
            Throwable throwable = progress.exception;
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {
            saveFinishedTask(file, progress);
        }

        @Override
        public void onRemove(Progress progress) {
            // Deletes the downloaded file at the recorded path when the task is removed.
            HttpUtils.deleteFile(progress.filePath);
        }

        //保存完成任务
        public void saveFinishedTask(File file, Progress progress) {
            VideoBean videoBean = (VideoBean) progress.extra1;
            // Stamps the finish date on the bean and saves it through the task of this progress,
            // not the one the holder shows now. The list for this screen is then reloaded and
            // EventBean(-999) is posted.
            videoBean.time = currentDate();
            OkDownload.getInstance().getTaskMap().get(progress.tag).extra1(videoBean).save();
            // Reloads the whole list for this screen, so counters and ordering come from
            // DownloadHelper again.
            loadTasks(type);
            EventBus.getDefault().post(new EventBean(-999));
        }
    }

    //使得点击能响应的接口
    public interface OnItemClickListener {
        /**
         * Receives the clicked row view and the task bound to it.
         */
        void onItemClick(View view, DownloadTask task);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnEmptyListener {
        /**
         * Called by loadTasks when the finished or downloading list comes back empty.
         */
        void onEmpty();
    }

    public void setOnEmptyListener(OnEmptyListener listener) {
        this.emptyListener = listener;
    }


    public interface SelectListener {
        /**
         * true once every task in the list is checked, false when an all-selected state is broken
         * by unchecking or leaving edit mode.
         */
        void onSelectChanged(boolean selectAll);
    }

    public void setOnSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    private String currentDate() {
        // Local date as four-digit year, two-digit month and day, separated by hyphens.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
