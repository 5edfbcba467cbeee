/*
 * Edits a device's list of timed tasks and uploads it to the cloud. Each task holds an exec time
 * and ordered commands. In "create" mode the list starts with one default task; otherwise it comes
 * from the reply cached in CloudTimeImpl. The list goes to CardAdapter, and each change is
 * followed by notifyDataChanged. The screen switches between a normal mode (add footer, save
 * button) and a delete mode (multiple choice, select-all box and confirm panel). Save rejects
 * duplicate exec times, turns the list into Gson JSON inside a string map and uploads it on a
 * worker thread; MainUiHandler then dismisses the spinner and shows a toast.
 */
package com.zalmevik.cloudTime;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalmevik.hitv.hicloud.bean.wgapi.Cmd;
import com.zalmevik.hitv.hicloud.bean.wgapi.TaskItem;
import com.zalmevik.hitv.hicloud.bean.wgapi.TaskTimeReplay;
import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudTimeEdit extends ListActivity {

	private String TAG = CloudTimeEdit.class.getSimpleName();

	private View mHeaderView;
	private View mFooterView;
	private View mRepeatContainerView;
	private View mPanelView;
	private ListView mListView;
	private ImageButton mBackBtn;
	private ImageButton mDeleteBtn;
	private ImageButton mAddBtn;
	private Button mSaveBtn;
	private Button mCancelBtn;
	private Button mConfirmBtn;
	private CheckBox mDeleteAllBtn;
	private TextView mRepeatTextView;
	/**
	 * Tasks being edited; init makes it non-null, and save uploads it.
	 */
	private List<TaskItem> mTaskItemList;

	private Handler mMainHandler;

	private ArrayList<TaskTimeReplay> mTaskInfo = new ArrayList<TaskTimeReplay>();

	private CardAdapter mCardAdapter;

	/**
	 * Message codes posted from the upload callback to MainUiHandler.
	 */
	private final int EVT_TASK_TIEM_SAVE_SUCC = 1000;
	private final int EVT_TASK_TIEM_SAVE_ERROR = 1001;
	/**
	 * Dialog id shared by onCreateDialog, showDialog in save and removeDialog in the handler.
	 */
	private final int ID_SAVE_PROGRESS_DIALOG = 100;

	/**
	 * onCreate replaces this with the "wifiId" extra, and save sends it under the key "wifiId".
	 */
	private String mWifiId = "86100c00a001fff0000000900f0f0f21";

	/**
	 * Reply read from CloudTimeImpl when not in create mode; it stays null in create mode and
	 * feeds getAvailableValue.
	 */
	private TaskTimeReplay mTaskTimeReplay;

	/**
	 * "create" starts from a default task; any other value, null included, loads the cached reply.
	 */
	private String mMode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.time_task_edit);

		Intent intent = getIntent();
		// Extras are read before init because init branches on mMode.
		mWifiId = intent.getStringExtra("wifiId");
		mMode = intent.getStringExtra("mode");

		init();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// The spinner is cancelable, so the user can close it before the upload result arrives.
		if (ID_SAVE_PROGRESS_DIALOG == id) {
			ProgressDialog dialog2 = new ProgressDialog(this);
			dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog2.setCancelable(true);
			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog = dialog2;
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Returns an ArrayList, so the add and remove calls made later work on it.
	 */
	private List<TaskItem> produceDefaultTaskItem() {
		List<TaskItem> ret = new ArrayList<TaskItem>();

		ret.add(getDefaultTaskItem());

		return ret;
	}

	private void initLayout() {
		mBackBtn = (ImageButton) findViewById(R.id.task_go_back);
		mDeleteBtn = (ImageButton) findViewById(R.id.task_delete);
		mDeleteAllBtn = (CheckBox) findViewById(R.id.task_delete_all);
		mSaveBtn = (Button) findViewById(R.id.task_save);
		mCancelBtn = (Button) findViewById(R.id.btn_cancel);
		mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
		mPanelView = findViewById(R.id.panel);
		mListView = getListView();

		// Inflated with no parent; holds the add button and is hidden in delete mode.
		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.time_task_edit_footer, null);
		mAddBtn = (ImageButton) mFooterView.findViewById(R.id.task_footer_btn);
		mListView.addFooterView(mFooterView);

		// The header holds the repeat row. Its text is the only place the one-time/everyday choice
		// is stored.
		mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.time_task_edit_header, null);
		mRepeatTextView = (TextView) mHeaderView
				.findViewById(R.id.item_repeat);
		mRepeatContainerView = (View) mHeaderView
				.findViewById(R.id.item_repeat_container);
		mListView.addHeaderView(mHeaderView);
	}

	/**
	 * Removes or adds the list header while the task list is empty.
	 *
	 * @param visibility View.GONE to remove, View.VISIBLE to add
	 */
	public void setListHeaderViewVisibility(int visibility) {
		// Only acts while the list is empty: GONE removes the header, VISIBLE adds it back. Any
		// other value is ignored.
		if (mHeaderView != null) {
			if (View.GONE == visibility) {
				if (mTaskItemList.size() == 0) {
					mListView.removeHeaderView(mHeaderView);
				}
			} else if (visibility == View.VISIBLE) {
				// The header count check keeps the header from being added twice when the list is
				// empty.
				if (mTaskItemList.size() == 0 && mListView.getHeaderViewsCount() == 0) {
					mListView.addHeaderView(mHeaderView);
				}
			}
		}
	}

	/**
	 * initLayout must run first, because refreshRepeatInfo writes to mRepeatTextView and the
	 * adapter needs mListView.
	 */
	private void init() {
		initLayout();

		mMainHandler = new MainUiHandler();

		if ("create".equals(mMode)) {
			mTaskItemList = produceDefaultTaskItem();
		} else {
			mTaskTimeReplay = CloudTimeImpl.getInstance()
					.getTaskTimeReplayInfo();

			if (mTaskTimeReplay != null) {
				mTaskItemList = mTaskTimeReplay.getTaskItemList();

				refreshRepeatInfo(mTaskTimeReplay.getTaskMode());
			}
		}

		// The list is null when no reply is cached or the reply has no list. An empty list keeps
		// later size() calls working.
		if (mTaskItemList == null) {
			mTaskItemList = new ArrayList<TaskItem>();
		}

		Log.d(TAG, "---------listItem:" + mTaskItemList);
		setNormalMode();

		mCardAdapter = new CardAdapter(this, mListView, mTaskItemList);
		mListView.setAdapter(mCardAdapter);
		mCardAdapter
				.setOnItemCheckedListener(new CardAdapter.OnItemCheckedListener() {

					@Override
					public void OnItemChecked(AdapterView<?> parent,
							View view, int position, long id) {
						// Keeps the select-all box in step: it is unchecked at zero checked rows
						// and checked when every adapter row is checked. A partial selection
						// leaves it as it was.
						int checkCount = mListView.getCheckedItemCount();

						if (checkCount == 0) {

							mDeleteAllBtn.setChecked(false);

						} else if (checkCount == mCardAdapter.getCount()) {
							mDeleteAllBtn.setChecked(true);
						}

						updateDeleteBtn();
					}
				});

		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addTaskItem();
			}
		});

		mDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setDeleteMode();
				notifyDataChanged();
			}
		});

		mDeleteAllBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDeleteAllBtn.isChecked()) {
					selectTotalTaskItem();
				} else {
					clearTotalTaskItem();
				}

				updateDeleteBtn();
			}
		});

		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNormalMode();
				updateDeleteBtn();

				// Puts back the header that setDeleteMode removed, but only when tasks remain.
				if (mTaskItemList.size() != 0) {
					mListView.addHeaderView(mHeaderView);
				}

			}
		});

		mConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				queryProcess();
			}
		});

		mSaveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});

		mRepeatContainerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRepeatDialog();
			};
		});
	}

	/**
	 * Labels the confirm button with the checked count; for example, 3 checked rows formats
	 * str_delete_num_hint with 3.
	 */
	private void updateDeleteBtn() {
		int count = mListView.getCheckedItemCount();

		if (count > 0) {
			mConfirmBtn
					.setText(getString(R.string.str_delete_num_hint, count));
		} else {
			mConfirmBtn.setText(getString(R.string.str_delete));
		}
	}


	private void refreshRepeatInfo(int taskMode) {

		// 1: one time, otherwise: every day
		if (taskMode == Data.VALUE_REPEAT_SINGLE) {
			mRepeatTextView.setText(getString(R.string.str_one_time));
		} else {
			mRepeatTextView.setText(getString(R.string.str_everyday));
		}
	}

	/**
	 * Maps the current header text to the dialog's "repeat" value: 1 if it equals the one-time
	 * string, otherwise 2. The dialog reports the choice through notifyRepeatInfo, which rewrites
	 * the header text; the time and temperature callbacks do nothing here.
	 */
	private void showRepeatDialog() {

		Bundle bundle = new Bundle();

		bundle.putInt(
				"repeat",
				(mRepeatTextView.getText()
						.equals(getString(R.string.str_one_time))) ? 1
						: 2);

		getString(R.string.str_one_time);
		getString(R.string.str_everyday);

		Dialog repeatDialog = new RepeatInfoDialog(this, R.style.dialog_style,getWindowManager(),
				new ITimeTaskInfoCallBack() {
					@Override
					public void notifyDateInfo(int hour, int min) {

					}

					@Override
					public void notifyTemperatureInfo(int temperature) {

					}

					@Override
					public void notifyRepeatInfo(int repeat) {
						refreshRepeatInfo(repeat);
					}
				}, bundle);

		repeatDialog.show();
	}

	/**
	 * Gives 1 when no reply is cached or the cached reply carries error info; otherwise it gives
	 * the server's available value.
	 */
	private int getAvailableValue() {
		int ret = 1;

		if((mTaskTimeReplay != null) && (mTaskTimeReplay.getErrorInfo() == null))
		{
			ret = mTaskTimeReplay.getAvailable();
		}

		return ret;
	}

	/**
	 * Derived from the header text: 2 when it reads everyday, 1 otherwise.
	 */
	private int getTaskModeValue(){
		int ret = 1;

		if(getString(R.string.str_everyday).equals(mRepeatTextView.getText().toString()))
		{
			ret = 2;
		}

		return ret;
	}

	/**
	 * Compares exec times with List.contains, so equal strings count as the same time. For
	 * example, two tasks at the same time string give true. The scan runs to the end even after a
	 * match.
	 */
	private boolean checkHasSameTime(){
		boolean ret = false;

		List<String> timeList = new ArrayList<String>();

		for(TaskItem item : mTaskItemList)
		{
			if(timeList.contains(item.getExectime()))
			{
				ret = true;
			}
			else{
				timeList.add(item.getExectime());
			}
		}

		return ret;
	}

	private void save() {

		Log.d(TAG, "-----------save");

		// A duplicate exec time stops the save with a toast, and nothing is uploaded.
		if(checkHasSameTime())
		{
			showToastHint(getString(R.string.str_has_same_time_hint));
		}
		else
		{
			showDialog(ID_SAVE_PROGRESS_DIALOG);

			HashMap<String, String> config = new HashMap<String, String>();
			config.put("wifiId", mWifiId);

			config.put("available", Integer.toString(getAvailableValue()));
			config.put("taskMode", Integer.toString(getTaskModeValue()));

			// Wrapping the list under "taskItemList" makes the JSON an object of the form
			// {"taskItemList":[...]}, and that string is stored in config under the same key.
			HashMap<String,List<TaskItem>> params = new HashMap<String,List<TaskItem>>();
			params.put("taskItemList", mTaskItemList);

			Gson gson = new Gson();

			config.put("taskItemList", gson.toJson(params).toString());

			Log.d(TAG, "-----------json:"+gson.toJson(params).toString());

			// CloudTimeImpl calls these callbacks on its worker thread, so they only post
			// messages, and the UI work happens in MainUiHandler.
			CloudTimeImpl.getInstance().uploadTaskTime(config, mTaskItemList, new OnGetDataListener() {

				@Override
				public void onSucess(Object result, Object extra) {
					Message msg = new Message();
					msg.what = EVT_TASK_TIEM_SAVE_SUCC;
					mMainHandler.sendMessage(msg);
				}

				@Override
				public void onPreExecute() {

				}

				@Override
				public void onError(Object arg0, Object arg2) {
					Log.d(TAG, "-------arg0:" + arg0);
					Log.d(TAG, "-------arg2:" + arg2);

					Message msg = new Message();
					msg.what = EVT_TASK_TIEM_SAVE_ERROR;
					msg.obj = arg2;
					mMainHandler.sendMessage(msg);
				}
			});
		}
	}

	// Shows the save result on the UI thread
	private class MainUiHandler extends Handler {
		/**
		 * Created in init from onCreate, so it runs on the main looper and may touch dialogs and
		 * toasts. Both outcomes dismiss the save spinner.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case EVT_TASK_TIEM_SAVE_SUCC:
				removeDialog(ID_SAVE_PROGRESS_DIALOG);
				showToastHint(getString(R.string.str_succ));
				break;

			case EVT_TASK_TIEM_SAVE_ERROR:
				removeDialog(ID_SAVE_PROGRESS_DIALOG);
				showToastHint(getString(R.string.str_fail));
				break;

			}
		}
	}

	/**
	 * With nothing checked it only shows a toast. Otherwise it asks first, and only the button
	 * labelled str_confirm, set as the negative button, runs confirmProcess.
	 */
	private void queryProcess() {

		Log.d(TAG, "-----confirmProcess");
		if (mListView.getCheckedItemCount() == 0) {
			showToastHint(getString(R.string.str_delete_zero_hint));
		} else {
			CustomDialog.Builder builder = new CustomDialog.Builder(CloudTimeEdit.this);
			builder.setTitle(R.string.str_delete_hint);
			builder.setMessage(R.string.str_delete_time_plan_hint);
			builder.setPositiveButton(R.string.str_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.str_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							confirmProcess();
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Checked rows are gathered first and removed afterwards, so removing items does not shift the
	 * positions still being scanned. List positions 0 to count-1 match adapter positions because
	 * delete mode has removed the header.
	 */
	private void confirmProcess() {
		int i = 0;
		int totalNum = mCardAdapter.getCount();

		ArrayList<TaskItem> deleteList = new ArrayList<TaskItem>();

		for (i = 0; i < totalNum; i++) {

			if (mListView.isItemChecked(i)) {
				deleteList.add((TaskItem) mCardAdapter.getItem(i));
			}
		}

		for (TaskItem item : deleteList) {
			mTaskItemList.remove(item);
		}

		// An empty list keeps the header off. Otherwise the header goes back before the list
		// leaves delete mode.
		if(mTaskItemList.size() == 0)
		{
			setListHeaderViewVisibility(View.GONE);
		}
		else
		{
			mListView.addHeaderView(mHeaderView);
		}

		notifyDataChanged();
		setNormalMode();

	}

	private void clearTotalTaskItem() {
		mListView.clearChoices();

		notifyDataChanged();
	}

	/**
	 * Checks every adapter position from 0 to count-1; this matches the rows only while the header
	 * is removed in delete mode.
	 */
	private void selectTotalTaskItem() {

		if (mListView != null) {
			int i = 0;

			int totalNum = mCardAdapter.getCount();

			for (i = 0; i < totalNum; i++) {
				if (mListView.isItemChecked(i) != true) {
					mListView.setItemChecked(i, true);
				}
			}

		}

		notifyDataChanged();
	}

	/**
	 * Removing the header makes list positions equal adapter positions for the checks and deletion
	 * that follow.
	 */
	private void setDeleteMode() {
		mDeleteBtn.setVisibility(View.GONE);
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		mDeleteAllBtn.setVisibility(View.VISIBLE);
		mPanelView.setVisibility(View.VISIBLE);
		mFooterView.setVisibility(View.GONE);
		mSaveBtn.setVisibility(View.GONE);
		mListView.removeHeaderView(mHeaderView);
	}

	/**
	 * Clears the checks before returning to single choice and resets the confirm label. It does
	 * not add the header back; callers decide that.
	 */
	private void setNormalMode() {
		mListView.clearChoices();
		mDeleteAllBtn.setChecked(false);
		mDeleteBtn.setVisibility(View.VISIBLE);
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		mConfirmBtn.setText(getString(R.string.str_delete));
		mDeleteAllBtn.setVisibility(View.GONE);
		mPanelView.setVisibility(View.GONE);
		mFooterView.setVisibility(View.VISIBLE);
		mSaveBtn.setVisibility(View.VISIBLE);
	}

	public void notifyDataChanged() {
		if (mCardAdapter != null) {
			mCardAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds a task at the default exec time with two commands: power as order 1, then temperature
	 * as order 2, both with default values.
	 */
	public TaskItem getDefaultTaskItem() {

		TaskItem task = new TaskItem();
		List<Cmd> cmdList = new ArrayList<Cmd>();

		task.setExectime(Data.VALUE_DEFAULT_EXCE_TIME);

		Cmd cmd = new Cmd();
		cmd.setCmdId(Data.CMD_SET_POWER);
		cmd.setCmdParm(Data.VALUE_DEFAULT_POWER);
		cmd.setCmdOrder(1);
		cmdList.add(cmd);

		Cmd cmd1 = new Cmd();
		cmd1.setCmdId(Data.CMD_SET_TEMPERATURE);
		cmd1.setCmdParm(Data.VALUE_DEFAULT_TEMPERATURE);
		cmd1.setCmdOrder(2);
		cmdList.add(cmd1);

		task.setCmdList(cmdList);

		return task;
	}

	private void addTaskItem() {
		// Called before the add because it only re-adds the header while the list is still empty;
		// this way the first new task brings the header back.
		setListHeaderViewVisibility(View.VISIBLE);

		if (mTaskItemList != null) {
			mTaskItemList.add(getDefaultTaskItem());
		}

		notifyDataChanged();

		// Aims past the last row so the newly appended task comes into view.
		mListView.setSelection(mListView.getCount() + 1);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showToastHint(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

}
