/*
 * Shows a calendar screen with a picture strip below it: touching a day loads that day's pictures
 * into rows of four thumbnails, and tapping a thumbnail opens PicActivity for that file. The
 * header button, the arrow buttons and horizontal flings on the calendar move between months, or
 * between years while the calendar is in month mode. In month mode btCenter holds only a year
 * number, which onTouch and the year buttons parse back as an integer. itemViewList and
 * itemFileList are parallel lists that are cleared together whenever the view changes, and the
 * folder dialogs and onResume reload the calendar for the folder currently held in
 * PicDiaryContext.
 */
package com.quasavo.picdiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as the touch listener for both calendar cells and raw calendar motion, and as the single
 * click listener for every button and thumbnail.
 */
public class CalendarActivity extends Activity implements CalendarView.OnCellTouchListener, View.OnTouchListener, View.OnClickListener {

	private TextView topic = null;
	private ImageButton home = null;
	private ImageButton changeDirectory = null;	
	private TextView subDirectoryView = null;
	private CalendarView calendar = null;
	private TextView btCenter = null;
	private ImageButton calenderLeft = null;
	private ImageButton calenderRight = null;
	private View splitLine = null;
	private LinearLayout itemLayout = null;
	/**
	 * The row most recently inflated; it is kept between loop passes so that up to four thumbnails
	 * fill one row before a new one is made.
	 */
	private View fouritems = null;
	/**
	 * Thumbnail views in display order; index i here always matches index i in itemFileList, which
	 * onClick relies on to find the picture name.
	 */
	private ArrayList<View> itemViewList = new ArrayList<View>();
	private ArrayList<String> itemFileList = new ArrayList<String>();
	private GestureDetector gestureDetector = new GestureDetector(new OnGestureListener());
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calendar);
        
        //标题栏home
        TranslateAnimation homeTrans = new TranslateAnimation(-500,0,0,0);
        homeTrans.setDuration(400);
        topic = (TextView)findViewById(R.id.topic);
        topic.startAnimation(homeTrans);
        home = (ImageButton)findViewById(R.id.home);
        home.setOnClickListener(this);
        home.startAnimation(homeTrans);
        
        //标题栏改变目录
        TranslateAnimation changeTrans = new TranslateAnimation(500,0,0,0);
        changeTrans.setDuration(400);
    	changeDirectory = (ImageButton)findViewById(R.id.change_directory);
    	changeDirectory.setOnClickListener(this);    
    	changeDirectory.startAnimation(changeTrans);
    	subDirectoryView = (TextView)findViewById(R.id.sub_directory_view);
    	subDirectoryView.setClickable(true);
    	subDirectoryView.setOnClickListener(this);    	
    	subDirectoryView.startAnimation(changeTrans);
    	
        //日历
        calendar = (CalendarView)findViewById(R.id.calendar);
        calendar.setOnCellTouchListener(this);  
        calendar.setOnTouchListener(this);
        
        btCenter = (TextView)findViewById(R.id.btCenter);
        btCenter.setClickable(true);
        // The header starts in day mode, so it shows year and month joined by a dash.
        btCenter.setText(calendar.getYear() + "-" + calendar.getMonth());
        btCenter.setOnClickListener(this);
        calenderLeft = (ImageButton)findViewById(R.id.calender_left);
        calenderRight = (ImageButton)findViewById(R.id.calender_right);
        calenderLeft.setOnClickListener(this);
        calenderRight.setOnClickListener(this);
        
        //图片区       
        splitLine = findViewById(R.id.split_line);       
        itemLayout = (LinearLayout)findViewById(R.id.item_layout);          
    }
    
	@Override
	public void onTouch(Cell cell) {
		if (calendar.getIsShowMonth()) {
        	// In month mode the touched cell's value is used as the month and the year comes from
        	// the header text, so the header must hold only digits here or the parse fails.
        	calendar.goMonth(Integer.valueOf(btCenter.getText().toString()), cell.getValue());
			btCenter.setText(calendar.getYear() + "-" + calendar.getMonth());
		}
		else {
			// Only cells drawn in the green resource colour load pictures; touches on other day
			// cells are ignored.
			if (cell.getColor() == getResources().getColor(R.color.green)) {
				// Moves the highlight drawable onto the touched cell, and invalidate makes the
				// calendar redraw with it.
				calendar.mDecoraClick.setBounds(cell.getBound());
				calendar.invalidate();
				// The old strip is cleared before loading, so touching the same day twice does not
				// add duplicate thumbnails.
				itemViewList.clear();
				itemFileList.clear();
				itemLayout.removeAllViews();
				ArrayList<String> picNameList = PicDiaryContext.getPicNameList(calendar.getYear(), calendar.getMonth(), cell.getValue());
				if (!picNameList.isEmpty()) {
					splitLine.setVisibility(View.VISIBLE);
					LayoutInflater inflater = LayoutInflater.from(this);		
					for (String picName : picNameList) {
						Bitmap bitmap = PicDiaryContext.getFileBitmapMap().get(picName);						
						// A new row starts whenever the count is a multiple of four: for the fifth
						// picture the size is 4, so a fresh row is inflated and item_0 receives
						// it.
						if (itemViewList.size() % 4 == 0) {
							fouritems = inflater.inflate(R.layout.four_items, null);
							itemLayout.addView(fouritems);
						}		
						ImageView item = null;
						TextView name = null;
						switch (itemViewList.size() % 4) {
							case 0:
								item = (ImageView)fouritems.findViewById(R.id.item_0);
								name = (TextView)fouritems.findViewById(R.id.name_0);
								break;
							case 1:
								item = (ImageView)fouritems.findViewById(R.id.item_1);
								name = (TextView)fouritems.findViewById(R.id.name_1);
								break;
							case 2:
								item = (ImageView)fouritems.findViewById(R.id.item_2);
								name = (TextView)fouritems.findViewById(R.id.name_2);
								break;
							case 3:
								item = (ImageView)fouritems.findViewById(R.id.item_3);
								name = (TextView)fouritems.findViewById(R.id.name_3);
								break;
						}
						item.setVisibility(View.VISIBLE);
						item.setImageBitmap(bitmap);
						itemViewList.add(item);
						itemFileList.add(picName);
						item.setOnClickListener(this);
						// The label is set after the add, so numbering starts at 1; the fifth
						// picture is labelled #5.
						name.setText("#" + itemViewList.size());
					}
					// Slides the strip and the divider in from 1000 px to the right.
					TranslateAnimation itemTrans = new TranslateAnimation(1000,0,0,0);
					itemTrans.setDuration(400);
					itemLayout.startAnimation(itemTrans);
					splitLine.startAnimation(itemTrans);
				}
				else {
					splitLine.setVisibility(View.GONE);
				}
			}
		}
	}    
	
	//重写onTouch()，交给手势识别处理
	public boolean onTouch(View view ,MotionEvent event){ 
		// The detector's result is returned as the touch result; because onDown returns true, the
		// detector keeps receiving the rest of each gesture, which onFling needs.
		return gestureDetector.onTouchEvent(event); 
	}
	class OnGestureListener extends GestureDetector.SimpleOnGestureListener{ 
		//单击 
        public boolean onSingleTapUp(MotionEvent ev) { 
            return true; 
        } 
        //按住 
        public void onShowPress(MotionEvent ev) { 
     
        } 
        //滚屏 
        public boolean onScroll(MotionEvent e1,MotionEvent e2,float x,float y){ 
            return true; 
        } 
        //长按 
        public void onLongPress(MotionEvent ev) { 
        } 
        //双击 
        public boolean onDoubleTap(MotionEvent event) { 
            return true; 
        } 
        //滑动 
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
            // A leftward fling faster than 200 px per second moves forward; a rightward one above
            // 200 moves back, and slower flings change nothing.
            if (velocityX < -200) {   
            	if (calendar.getIsShowMonth()) {
            		// In month mode a fling only changes the year shown in the header; the
            		// calendar learns the year when a month cell is touched.
            		btCenter.setText(String.valueOf(Integer.valueOf(btCenter.getText().toString()) + 1));
            	}
            	else {
    				// Clears the strip, hides the divider and collapses the highlight to an empty
    				// rectangle before changing month, so no pictures or highlight from the old
    				// month remain.
    				itemViewList.clear();
    				itemFileList.clear();
    				itemLayout.removeAllViews();
    				splitLine.setVisibility(View.GONE);
    				calendar.mDecoraClick.setBounds(0,0,0,0);
    		        calendar.invalidate();
            		calendar.nextMonth();
            		btCenter.setText(calendar.getYear() + "-" + calendar.getMonth());
            	}
            } else if (velocityX > 200) {  
            	if (calendar.getIsShowMonth()) {
            		btCenter.setText(String.valueOf(Integer.valueOf(btCenter.getText().toString()) - 1));
            	}
            	else {
    				itemViewList.clear();
    				itemFileList.clear();
    				itemLayout.removeAllViews();
    				splitLine.setVisibility(View.GONE);
    				calendar.mDecoraClick.setBounds(0,0,0,0);
    		        calendar.invalidate();
            		calendar.previousMonth();  
            		btCenter.setText(calendar.getYear() + "-" + calendar.getMonth());
            	}
            }
            return true; 
        }
        //按下 
        public boolean onDown(MotionEvent ev) { 
            return true; 
        } 
	}
	
	@Override
	public void onClick(View v) {
		if (v == home) {
			finish();
		}
		else if (v == changeDirectory) {
			dialog(1);		
		}
		else if (v == subDirectoryView) {
			dialog(1);		
		}
		else if (v == btCenter) {
			itemViewList.clear();
			itemFileList.clear();
			itemLayout.removeAllViews();
			splitLine.setVisibility(View.GONE);
			calendar.mDecoraClick.setBounds(0,0,0,0);
	        calendar.invalidate();
	        calendar.showMonth();
	        btCenter.setText(String.valueOf(calendar.getYear()));
		}
		else if (v == calenderLeft) {
        	if (calendar.getIsShowMonth()) {
        		btCenter.setText(String.valueOf(Integer.valueOf(btCenter.getText().toString()) - 1));
        	}
        	else {
				itemViewList.clear();
				itemFileList.clear();
				itemLayout.removeAllViews();
				splitLine.setVisibility(View.GONE);
				calendar.mDecoraClick.setBounds(0,0,0,0);
		        calendar.invalidate();
        		calendar.previousMonth();  
        		btCenter.setText(calendar.getYear() + "-" + calendar.getMonth());
        	}		
		}
		else if (v == calenderRight) {
        	if (calendar.getIsShowMonth()) {
        		btCenter.setText(String.valueOf(Integer.valueOf(btCenter.getText().toString()) + 1));
        	}
        	else {
				itemViewList.clear();
				itemFileList.clear();
				itemLayout.removeAllViews();
				splitLine.setVisibility(View.GONE);
				calendar.mDecoraClick.setBounds(0,0,0,0);
		        calendar.invalidate();
        		calendar.nextMonth();
        		btCenter.setText(calendar.getYear() + "-" + calendar.getMonth());
        	}		
		}		
		else {
			// Finds which thumbnail was clicked by identity and passes the matching file name; the
			// extra fromActivity tells PicActivity where it was opened from.
			for (int i = 0; i < itemViewList.size(); i++) {
				if (v == itemViewList.get(i)) {
					Intent intent = new Intent(CalendarActivity.this, PicActivity.class);
					Bundle bundle = new Bundle();    		
					bundle.putString("picName", itemFileList.get(i));
					bundle.putString("fromActivity", "CalendarActivity");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Builds one of two dialogs: 1 lists the folders to pick from and offers a button leading to
	 * dialog 2, and 2 asks for a new folder name.
	 */
	private void dialog(int dialog) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CalendarActivity.this);
		builder.setIcon(R.drawable.ic_launcher);
		
		if (dialog == 1) {					
			builder.setTitle("选择文件夹");
			ArrayList<String> subDirectories = PicDiaryContext.getSubDirectories();			
			builder.setItems(subDirectories.toArray(new CharSequence[subDirectories.size()]), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The folder list is fetched again at click time, so which only picks the
					// right folder if the list has not changed since the dialog was built.
					PicDiaryContext.setDirectory(PicDiaryContext.getSubDirectories().get(which));
						
					String subDirectory = PicDiaryContext.getSubDirectory();
					// An empty folder name is shown with the same label that dialog 2 refuses as a
					// folder name.
					if (subDirectory.equals("")) {
						subDirectory = "全部";
					}	
					subDirectoryView.setText(subDirectory);	
					if (!calendar.getIsShowMonth()) {
						itemViewList.clear();
						itemFileList.clear();
						itemLayout.removeAllViews();
						splitLine.setVisibility(View.GONE);
						calendar.mDecoraClick.setBounds(0,0,0,0);
				        calendar.invalidate();
						// Only day mode needs a reload; month mode does not show pictures.
						calendar.reloadCalendar();
					}	
				}
			});
			builder.setPositiveButton("新建文件夹", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dialog(2);
				}									
			});
		}
		
		else if (dialog == 2) {
			builder.setTitle("请输入文件夹名");
			final EditText editText = new EditText(CalendarActivity.this);
			builder.setView(editText);	
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String buf = editText.getText().toString().trim();
					// Blank names and the display label are refused, so no real folder can take
					// the name used for the empty folder.
					if (!buf.equals("") && !buf.equals("全部")) {	
						File newfolder = new File(PicDiaryContext.getHomeDirectory() + File.separator + buf);									
						if (!newfolder.exists()) {
							try {
								// A directory that mkdirs does not make leads to the failure
								// branch, as a thrown exception does.
								if (!newfolder.mkdirs())
									throw new IOException(newfolder.getPath());
								Toast.makeText(CalendarActivity.this, "创建文件夹成功", Toast.LENGTH_SHORT).show();									
							}
							catch (Exception e) {
								Toast.makeText(CalendarActivity.this, "创建文件夹失败", Toast.LENGTH_SHORT).show();
								// On failure the method returns before the directory is switched,
								// so the current folder stays selected.
								return ;
							}				
						}
						else {
							Toast.makeText(CalendarActivity.this, "文件夹已存在", Toast.LENGTH_SHORT).show();
						}
				
						dialog.dismiss();		
						PicDiaryContext.setDirectory(buf);
						subDirectoryView.setText(buf);
						if (!calendar.getIsShowMonth()) {
							itemViewList.clear();
							itemFileList.clear();
							itemLayout.removeAllViews();
							splitLine.setVisibility(View.GONE);
							calendar.mDecoraClick.setBounds(0,0,0,0);
					        calendar.invalidate();
							calendar.reloadCalendar();				
						}					
					}
					else {
						Toast.makeText(CalendarActivity.this, "请输入文件夹名", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The folder is read again each time the screen returns, so the label and the calendar
		// follow whatever PicDiaryContext now holds.
		String subDirectory = PicDiaryContext.getSubDirectory();
		if (subDirectory.equals("")) {
			subDirectory = "全部";
		}	
		subDirectoryView.setText(subDirectory);
		if (!calendar.getIsShowMonth()) {
			itemViewList.clear();
			itemFileList.clear();
			itemLayout.removeAllViews();
			splitLine.setVisibility(View.GONE);
			calendar.mDecoraClick.setBounds(0,0,0,0);
	        calendar.invalidate();
			calendar.reloadCalendar();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
