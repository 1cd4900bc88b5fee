/*
 * Popup menu for the bookmarks screen with three entries: close, delete all bookmarks of one
 * shelf, and open the Umeng feedback screen. The constructor wires key handling, click listeners
 * and the icon and text of each entry. Delete runs a DelTask in the background, and its listener
 * drives the host activity's progress dialog and list refresh. The Context passed in must be a
 * BookMarksActivity, because the task callbacks cast it to reach progressDialog and updateDelAll.
 */
package com.mirotro.framework.ui.controls;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evreno.wanjuan.BookMarksActivity;
import com.evreno.wanjuan.R;
import com.umeng.fb.UMFeedbackService;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.manager.DBookMarkManager;
import com.mirotro.framework.task.GenericTask;
import com.mirotro.framework.task.TaskAdapter;
import com.mirotro.framework.task.TaskListener;
import com.mirotro.framework.task.TaskParams;
import com.mirotro.framework.task.TaskResult;

public class BookMarksMenu extends PopupWindow {
	private LayoutInflater inflater;

	private View exitView;
	private Context mContext;
	private View deleteAllView;
	private View feedbackView;
	private ProgressDialog pDialog;

	/**
	 * Shelf whose bookmarks DelTask removes.
	 */
	private int shelfid;

	public BookMarksMenu(Context context, View view, int id) {
		// Passing true makes the popup focusable, so its items receive clicks and keys.
		super(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		mContext = context;
		shelfid = id;
		pDialog = new ProgressDialog(context);

		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置此参数获得焦点，否则无法点击
		this.setFocusable(true);
		// The content view must be focusable in touch mode to receive key events. The menu key, or
		// the back key while the popup is showing, then closes it instead of reaching the
		// activity.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU
						|| (keyCode == KeyEvent.KEYCODE_BACK && isShowing() == true)) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		exitView = view.findViewById(R.id.menu_exit);
		deleteAllView = view.findViewById(R.id.menu_delete_all);
		feedbackView = view.findViewById(R.id.menu_feedback);

		exitView.setOnClickListener(new ExitListener());
		deleteAllView.setOnClickListener(new DeleteAllListener());
		feedbackView.setOnClickListener(new FeedBackListener());

		setContentView(view);

		setFocusable(true);
		// 设置动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 设置点击外边可隐藏
		this.setOutsideTouchable(true);

		{// exit
			// Each entry view holds the children menu_item_icon and menu_item_text, filled from
			// the resources of CoreApplication.mContext.
			ImageView ivIcon = (ImageView) exitView.findViewById(R.id.menu_item_icon);
			TextView tvText = (TextView) exitView.findViewById(R.id.menu_item_text);
			ivIcon.setImageDrawable(CoreApplication.mContext.getResources().getDrawable(
					R.drawable.menu_exit));
			tvText.setText(CoreApplication.mContext.getString(R.string.anno_menu_quit));
		}
		{// feedback
			ImageView ivIcon = (ImageView) feedbackView.findViewById(R.id.menu_item_icon);
			TextView tvText = (TextView) feedbackView.findViewById(R.id.menu_item_text);
			ivIcon.setImageDrawable(CoreApplication.mContext.getResources().getDrawable(
					R.drawable.menu_feedback));
			tvText.setText(CoreApplication.mContext.getString(R.string.open_file_dlg_menu_item_Feedback));
		}
		{// delete
			ImageView ivIcon = (ImageView) deleteAllView.findViewById(R.id.menu_item_icon);
			TextView tvText = (TextView) deleteAllView.findViewById(R.id.menu_item_text);
			ivIcon.setImageDrawable(CoreApplication.mContext.getResources().getDrawable(
					R.drawable.menu_delete_all));
			tvText.setText(CoreApplication.mContext.getString(R.string.download_menu_delete_all));
		}
	}

	/**
	 * Shared by every DelTask. The popup closes as soon as a task starts, and the activity's list
	 * is rebuilt only after the delete finishes.
	 */
	private TaskListener delTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
			((BookMarksActivity) mContext).progressDialog.show();
			dismiss();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// updateDelAll runs before the progress dialog is dismissed; both calls assume
			// mContext is a BookMarksActivity.
			super.onPostExecute(task, result);

			((BookMarksActivity) mContext).updateDelAll();
			((BookMarksActivity) mContext).progressDialog.dismiss();
		}

		@Override
		public String getName() {
			return "DelTaskListener";
		}
	};

	private class DelTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Runs in the task's background step and always reports OK; the delete call's outcome
			// is not inspected.
			DBookMarkManager dBookMarkManager = new DBookMarkManager();
			dBookMarkManager.delete(shelfid);

			return TaskResult.OK;
		}

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	public class ExitListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	}

	public class DeleteAllListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Each click starts a separate delete task that uses the shared listener.
			DelTask delTask = new DelTask();
			delTask.setListener(delTaskListener);
			delTask.execute();

		}

	}

	public class FeedBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Opens the Umeng feedback SDK with the popup's context; the popup itself stays open.
			UMFeedbackService.openUmengFeedbackSDK(mContext);
		}

	}

}// END
