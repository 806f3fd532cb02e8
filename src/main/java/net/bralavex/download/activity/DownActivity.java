/*
 * Abstract list screen for download tasks, extended by the finished and in-progress screens.
 * onCreate sets the layout, then the toolbar, then calls the subclass's initList, which must fill
 * list and set type before initRecyclerView hands both to DownloadingAdapter. The toolbar's delete
 * item enters edit mode: it shows the lin view, greys out and disables stoporstart, and swaps to
 * the cancel item. The cancel item undoes each of those steps. Subclasses read editMode in their
 * item-click handlers. The adapter reports selection changes and an empty list back through the
 * implemented listener interfaces.
 */
package net.bralavex.download.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.lzy.okserver.download.DownloadTask;

import java.util.List;

import net.bralavex.download.R;
import net.bralavex.download.adapter.DownloadingAdapter;
import net.bralavex.download.storage.DownloadHelper;

public abstract  class DownActivity       extends  BaseActivity
                                        implements  Toolbar.OnMenuItemClickListener,
                                                    View.OnClickListener,
                                                    DownloadingAdapter.SelectListener,
                                                    DownloadingAdapter.OnItemClickListener,
                                                    DownloadingAdapter.OnEmptyListener {

    /**
     * Subclasses read this in onItemClick to choose between toggling a row checkbox and acting on
     * the task.
     */
    protected boolean editMode=false;
    protected Toolbar toolbar;
    protected List<DownloadTask> list;
    protected DownloadingAdapter adapter;
    private RecyclerView recyclerView;
    private Button chooseAllButton;

    /**
     * Set by initList and passed to the adapter. A value of 1 also makes the list reversed and
     * stacked from the end.
     */
    protected int type;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.download);
        initToolbar();
        initList();
        initRecyclerView();
    }

    private void initRecyclerView() {
        // The tag on stoporstart holds the toggle state for stopOrstart. 0 means the next press
        // pauses all, and 1 means it starts all. It must be an Integer, because stopOrstart casts
        // it to int.
        findViewById(R.id.stoporstart).setTag(0);

        recyclerView = (RecyclerView) findViewById(R.id.recycle);
        chooseAllButton = (Button) findViewById(R.id.chooseAll);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reverse layout shows list in reverse order, so its last element comes first.
        if (type == 1) {
            layoutManager.setStackFromEnd(true);
            layoutManager.setReverseLayout(true);
        }
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownloadingAdapter(this,list ,type);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener( this);
        adapter.setOnEmptyListener( this);
        adapter.setOnSelectListener( this);
    }

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.download_toolbar);
        toolbar.inflateMenu(R.menu.downloading_menu);
        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_backspace_white_24dp);
        toolbar.setNavigationOnClickListener(this);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.downloading_cancle: {

                editMode=false;
                // Leaving edit mode restores white text, re-enables stoporstart and swaps the
                // visible menu item back to delete, mirroring the delete branch.
                findViewById(R.id.lin).setVisibility(View.GONE);
                ((Button)findViewById(R.id.stoporstart)).setTextColor(Color.parseColor("#ffffff"));
                findViewById(R.id.stoporstart).setEnabled(true);
                adapter.setEditMode(false);
                item.setVisible(false);
                toolbar.getMenu().findItem(R.id.downloading_delete).setVisible(true);
                break;
            }

            case R.id.downloading_delete: {
                findViewById(R.id.lin).setVisibility(View.VISIBLE);
                ((Button)findViewById(R.id.stoporstart)).setTextColor(Color.parseColor("#A8A8A8"));
                findViewById(R.id.stoporstart).setEnabled(false);
                editMode=true;
                adapter.setEditMode(true);
                item.setVisible(false);
                toolbar.getMenu().findItem(R.id.downloading_cancle).setVisible(true);
                break;
            }
            default:
                break;
        }
        return true;
    }


    public void chooseAllVideo(View v){
        // The button's label is the state. When it reads chooseAll, everything is selected and the
        // label becomes cancle; any other label deselects all. The comparison is against the
        // resource string, so the two must match exactly.
        if ( ((Button)v).getText().equals(getResources().getString(R.string.chooseAll))) {
            adapter.setAllSelected(true);
            ((Button)v).setText(R.string.cancle);
        }else {
            adapter.setAllSelected(false);
            ((Button)v).setText(R.string.chooseAll);
        }
    }


    public void deleteVideo(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.deletcheckbox);
        builder.setNeutralButton(R.string.cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id) {
                adapter.deleteSelected();
                // After deletion the label is reset, so the next press selects all again.
                if (!chooseAllButton.getText().equals(getResources().getString(R.string.chooseAll))){
                    chooseAllButton.setText(R.string.chooseAll);
                }
            }
        });
        builder.create().show();
    }

    public void stopOrstart(View v){
        // The two if blocks are separate, but the first changes the tag, not the local status, so
        // only one runs per press. Example: tag 0 pauses all, sets the tag to 1 and the label to
        // startall; the next press sees 1, starts all and sets the tag back to 0.
        int status = (int) v.getTag();
        if (status==0){
            v.setTag( 1);
            DownloadHelper.pauseAll();
            ((Button)v).setText(R.string.startall);
        }
        if (status==1){
            v.setTag( 0);
            DownloadHelper.startAll();
            ((Button)v).setText(R.string.stopall);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.unregisterAllListeners();
    }

    @Override
    public  void onEmpty() {
        // The screen closes once the adapter reports its list is empty.
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onSelectChanged(boolean selectAll) {
        // Keeps the select-all label in sync with the adapter, so chooseAllVideo toggles in the
        // right direction.
        if (selectAll){
            chooseAllButton.setText(R.string.cancle);
        }else {
            chooseAllButton.setText(R.string.chooseAll);
        }
    }

    /**
     * Called from onCreate after setContentView and initToolbar, but before the recycler view is
     * built. Implementations must assign list and type here, and may use views from the layout.
     */
    protected  abstract void initList();
}
