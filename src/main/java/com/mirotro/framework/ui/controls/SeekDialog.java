/*
 * Shows a percentage seek bar for jumping to another position in the file open in a ReadActivity.
 * The full constructor copies the shelf, the activity and the activity's file length. show()
 * builds the views and places the bar at the shelf's current start point. Dragging updates only
 * the label. Releasing the bar converts the percentage back into a start point, saves the shelf
 * through DShelfManager, hands it to the activity and redraws. Both buttons just dismiss.
 */
package com.mirotro.framework.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evreno.wanjuan.R;
import com.evreno.wanjuan.ReadActivity;
import com.mirotro.framework.data.manager.DShelfManager;
import com.mirotro.framework.data.model.DShelf;

public class SeekDialog extends Dialog {
	
	private float fileLength;
	private DShelf shelf ;
	private ReadActivity activity;
	private TextView seekPos;
	private SeekBar seekBar;
	private boolean isStart = false;
    private int mProgress;
	
	/**
	 * Only applies the theme; the shelf, activity and file length are filled in by the
	 * three-argument constructor.
	 */
	public SeekDialog(Context context, int theme, ReadActivity activity,DShelf shelf) {
		
		super(context, theme);
		 
	}

	public SeekDialog(Context context,ReadActivity activity,DShelf shelf) {
		this(context,R.style.Theme_Dialog_Base, activity,shelf);
		this.shelf = shelf;
		this.activity =activity;
		// Read once here, so later changes to the activity's file length are not seen by this
		// dialog.
		this.fileLength = activity.fileLength; 
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	
	public void show(){
		super.setContentView(R.layout.dlg_seek_pos);
		Button btnok = (Button)findViewById(R.id.btnok);
		btnok.setOnClickListener(new CancelClickListener());
		Button btncancel = (Button)findViewById(R.id.btncancel);
		btncancel.setOnClickListener(new CancelClickListener());
	    seekPos = (TextView)findViewById(R.id.seek_pos);
	    seekBar = (SeekBar)findViewById(R.id.seekbar);
	    
	    // current reading position as a percentage of the file
	    int pos = (int)(shelf.startpoint/fileLength * 100);
	    // The cast truncates; for example, a start point of 2500 in a 10000-long file gives 25.
	    seekPos.setText(String.valueOf(pos));
		seekBar.setMax(100);
	    seekBar.setProgress(pos);
	    seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
		super.show();
	}
	
	public class CancelClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			dismiss();
		}
		
	}
	
	public   class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only changes made during a touch drag update the label; mProgress keeps the last
			// dragged value.
			if( isStart ){
                mProgress = progress;
                seekPos.setText(String.valueOf(mProgress));
            }
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isStart = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Maps the percentage back to an offset; for example, 40 in a 10000-long file gives
			// 4000.
			shelf.startpoint = (int)(fileLength * ((double)mProgress/100)) ;
			DShelfManager dShelfManager = new DShelfManager();
			dShelfManager.update(shelf);
			activity.shelf = shelf;
			activity.drawCanvas();
			// Cleared so progress changes outside a drag no longer update the label.
			isStart = false;
		}
	}
}
