/*
 * List adapter for a file browser over LocalFile entries. Rows with fileType greater than 0 show a
 * text-file icon and a checkbox. Other rows show a folder icon and no checkbox. Checking the box
 * inserts a DShelf record, stores the path in chosePath and runs an AddBooksTask. That task
 * captures the path when it is created and calls createBookForFile to register the file in the
 * reader's book list. Unchecking deletes the shelf record by path only.
 */
package com.mirotro.framework.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evreno.wanjuan.R;
import com.mirotro.android.reader.library.SQLiteBooksDatabase;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.manager.DShelfManager;
import com.mirotro.framework.data.model.DShelf;
import com.mirotro.framework.file.model.LocalFile;
import com.mirotro.framework.task.GenericTask;
import com.mirotro.framework.task.TaskParams;
import com.mirotro.framework.task.TaskResult;
import com.mirotro.framework.ui.controls.CustomToast;
import com.mirotro.reader.library.Book;
import com.mirotro.zlibrary.core.filesystem.ZLFile;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class LocalFileAdapter extends BaseAdapter 
{

	private List<LocalFile> localFiles;
	
	private LayoutInflater layoutInflater;
	
	private Context context;
	
	/**
	 * The path of the most recently checked file, handed over to the next AddBooksTask.
	 */
	private String chosePath;

	public LocalFileAdapter (Context contextValue, List<LocalFile> localFilesValue)
	{
		this.context = contextValue;
		this.localFiles = localFilesValue;
		this.layoutInflater = LayoutInflater.from(CoreApplication.mContext);
	}
	
	@Override
	public int getCount() 
	{
		return localFiles.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return localFiles.get(position);
	}
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LocalFile localFile = localFiles.get(position);
		
		// A new row is inflated on every call and convertView is ignored, so the listener and tag
		// set below always belong to this position.
		View view = layoutInflater.inflate(R.layout.ctrl_local_file_item, null);
		
		ImageView fileCover = (ImageView)view.findViewById(R.id.file_cover);
	    TextView fileName = (TextView)view.findViewById(R.id.file_name);
	    TextView createDate = (TextView)view.findViewById(R.id.create_date);
	    final CheckBox isAdd = (CheckBox)view.findViewById(R.id.is_add);
	    // The listener reads this tag to find its LocalFile, instead of capturing position.
	    isAdd.setTag(position);
	    
	    ImageView arrow = (ImageView)view.findViewById(R.id.arrow);
	    
	    if (localFile.fileType > 0)
	    {
	    	fileCover.setImageDrawable(
	    			context.getResources().getDrawable(R.drawable.file_manager_icon_txt));
	    	arrow.setVisibility(View.GONE);
	    	
	    	isAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	    	{
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
				{
					int tempPosition = (Integer)buttonView.getTag();
					LocalFile tempLocalFile = localFiles.get(tempPosition);
					
					DShelfManager dShelfManager = new DShelfManager();
					
					CustomToast toast = new CustomToast(CoreApplication.mContext);
					
					if (isChecked)
					{
						DShelf dShelf = new DShelf();
						File tempFile = new File(tempLocalFile.filePath);
						// Every added file is stored with GBK encoding, "0%" read, start point 0,
						// type 1 and the current time as its last read time.
						dShelf.encoding = "GBK";
						dShelf.length = tempFile.length();
						dShelf.name = tempLocalFile.fileName;
						dShelf.path =tempLocalFile.filePath;
						dShelf.percent = "0%";
						dShelf.startpoint = 0;
						dShelf.type = 1;
						dShelf.readtime = System.currentTimeMillis();
						dShelfManager.add(dShelf);
						
						// The background task takes the path when it is made, so a second check
						// made before that task runs does not replace the first path.
						chosePath = dShelf.path;
						AddBooksTask addBooksTask = new AddBooksTask();
						addBooksTask.execute();
						
						toast.setText(tempLocalFile.fileName 
								+ CoreApplication.mContext.getString(R.string.add_to_shelf));
						toast.setDuration(1000);
						toast.show();
						
					}
					else
					{
						// Removal goes by path and affects only the shelf table. The book-list
						// entry made by createBookForFile is left as it is.
						dShelfManager.deleteByPath(tempLocalFile.filePath);
						
						toast.setText(tempLocalFile.fileName + CoreApplication.mContext
								.getString(R.string.remove_from_shelf));
						toast.setDuration(1000);
						toast.show();
						
					}
				}
	    	});
	    }
	    else
	    {
	    	fileCover.setImageDrawable(
	    			context.getResources().getDrawable(R.drawable.file_manager_icon_folder));
	    	isAdd.setVisibility(View.GONE);
	    }
	    
	    fileName.setText(localFile.fileName);
		
		return view;
	}
	
	public void createBookForFile(String chosePath) 
	{
		// Throws for a null path (no file checked yet); the task's catch block absorbs that
		// exception.
		if(chosePath.length() != 0) 
		{
			if (SQLiteBooksDatabase.Instance() == null) 
			{
				// Creates the "READER" books database when no instance exists yet, so that the
				// Book lookups below have one to use.
				new SQLiteBooksDatabase(CoreApplication.mContext, "READER");
			}
			
			ZLFile file = ZLFile.createFileByPath(chosePath);
			
			if (SQLiteBooksDatabase.Instance() == null) 
			{
				new SQLiteBooksDatabase(CoreApplication.mContext, "READER");
			}
			
			// A file that resolves directly to a book is inserted. Otherwise, for an archive, the
			// children are tried in order and only the first that resolves to a book is inserted
			// before returning. An archive with no readable child adds nothing.
			if (file != null) 
			{
				Book book = Book.getByFile(file);
				if (book != null) 
				{
					book.insertIntoBookList();
				} 
				else if (file.isArchive()) 
				{
					Iterator<ZLFile> iterator = file.children().iterator();
					while (iterator.hasNext())
					{
						book = Book.getByFile(iterator.next());
						if (book != null) 
						{
							book.insertIntoBookList();
							return;
						}
					}
				}
			}
		}
	}

	public class AddBooksTask extends GenericTask 
	{
		/**
		 * Copied from chosePath when the task object is constructed, not when it runs.
		 */
		private String path = chosePath;
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params)
		{
			try
			{
				createBookForFile(path);
			} 
			catch (Exception e) 
			{
				// Any failure, including a null path, is only printed. The task returns null
				// either way.
				e.printStackTrace();
			}
			
			return null;
		}
	}
}
