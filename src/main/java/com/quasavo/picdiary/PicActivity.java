/*
 * Shows a set of diary pictures in a gallery and lets the user delete, share or edit the selected
 * one. The launching intent names a starting picture and the calling screen. From CalendarActivity
 * the set holds one day's pictures, and arrow buttons step to the previous or next day. From
 * AlbumActivity the set comes from the album and the arrows are hidden. The gallery's selection
 * listener keeps position current, each action reads the picture name at that index, and all file
 * and day lookups go through PicDiaryContext.
 */
package com.quasavo.picdiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.api.sns.UMSnsService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class PicActivity extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener{
	
	private TextView topic = null;
	private ImageButton delPic = null;
	private ImageButton sharePic = null;
	private ImageButton home = null;
	private ImageButton editPic = null;
	private DetialGallery gallery = null;
	private ImageButton picLeft = null;
	private ImageButton picRight = null;
	
	/**
	 * The name of the calling screen chooses the list source, the title format and whether the day
	 * arrows work.
	 */
	private String fromActivity = "";
	private ArrayList<String> picNameList = null;
	/**
	 * The date of the day shown, set only in calendar mode; the arrow buttons pass it to
	 * PicDiaryContext to find the neighbouring day.
	 */
	private long year = 0;
	private long month = 0;
	private long day = 0;
	/**
	 * Index of the selected gallery item, or -1 while nothing is selected; delete, share and edit
	 * do nothing at -1.
	 */
	private int position = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pic);
        
		String picName = this.getIntent().getExtras().getString("picName");
		fromActivity = this.getIntent().getExtras().getString("fromActivity");
		
		//顶部按钮动画初始
		Animation animation = new TranslateAnimation(-500, 0, 0, 0);
		animation.setDuration(400);

		topic = (TextView) this.findViewById(R.id.topic);
		topic.startAnimation(animation);

		home = (ImageButton) this.findViewById(R.id.home);
		home.setOnClickListener(this);
		home.startAnimation(animation);

		Animation animation500 = new TranslateAnimation(500, 0, 0, 0);
		animation500.setDuration(400);

		delPic = (ImageButton) this.findViewById(R.id.del_pic);
		delPic.setOnClickListener(this);
		delPic.startAnimation(animation500);

		sharePic = (ImageButton) this.findViewById(R.id.share_pic);
		sharePic.setOnClickListener(this);
		sharePic.startAnimation(animation500);

		editPic = (ImageButton) this.findViewById(R.id.edit_pic);
		editPic.setOnClickListener(this);
		editPic.startAnimation(animation500);
		
		picLeft = (ImageButton)this.findViewById(R.id.pic_left);
		picRight = (ImageButton)this.findViewById(R.id.pic_right);
		
        if( fromActivity.equals("CalendarActivity")){
        	picNameList = PicDiaryContext.getPicNameList(picName,false,true);

        	// Only the part after the first slash is kept, so a name with a folder prefix still
        	// starts with the date digits.
        	if( picName.contains("/"))
        	{
        		picName = picName.substring(picName.indexOf("/")+"/".length());
        	}
        	// The first six characters are read as two-digit year, month and day; for example,
        	// 130527 gives 2013, 5 and 27, because parsing drops leading zeros.
        	year = 2000+ Long.valueOf(picName.substring(0,2)).longValue();//年后两位前加20
        	month = Long.valueOf(picName.substring(2,4)).longValue();//月
        	day = Long.valueOf(picName.substring(4,6)).longValue();//日
        	// The title shows year-month-day followed by the picture count, for example
        	// 2013-5-27,共3张.
        	topic.setText(year+"-"+this.month+"-"+this.day+",共"+ this.picNameList.size()+"张");
        	picLeft.setOnClickListener(this);
        	picRight.setOnClickListener(this);
        }else if( fromActivity.equals("AlbumActivity")){
        	picNameList = PicDiaryContext.getPicNameList(picName,false,false);
        	topic = (TextView) this.findViewById(R.id.topic);
        	String subDir = PicDiaryContext.getSubDirectory();
        	// An empty subdirectory is shown as 全部, meaning all pictures.
        	if( subDir.equals(""))
        	{
        		subDir = "全部";
        	}
        	topic.setText(subDir+",共"+ this.picNameList.size()+"张");
            // Day arrows do not apply to an album, so they are hidden and get no listener.
            picLeft.setVisibility(View.GONE);
            picRight.setVisibility(View.GONE);
        }
		gallery = (DetialGallery)this.findViewById(R.id.gallery);
		// The adapter is built from picNameList, so after delete or a day change the list is
		// changed first and then a new adapter is set.
		gallery.setAdapter(new ImageAdapter(this,picNameList));
		
		gallery.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View v) {
		if( v == home){
			this.finish();
		}else if( v == delPic ){
			if( this.position == -1){
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			builder.setMessage("确定要删除吗?");  
			
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
			    public void onClick(DialogInterface dialog, int which) {  
			    	dialog.dismiss();  
			    	
			    	// position is read when the user confirms, so it refers to the item selected
			    	// at that moment.
			    	String picName = picNameList.get(position);
			    	PicDiaryContext.delPic(picName);
					picNameList.remove(position);
					// With no pictures left the activity finishes, but the steps below still run
					// and refresh the now empty gallery.
					if( picNameList.size() == 0){
						finish();
					}
					// Cleared because the list has shifted; the action buttons wait until the
					// rebuilt gallery reports a new selection.
					position = -1;
					gallery.setAdapter(new ImageAdapter(PicActivity.this,picNameList));
					if( fromActivity.equals("CalendarActivity")){
						topic.setText(year+"-"+month+"-"+day+",共"+ picNameList.size()+"张");
					}
					else if( fromActivity.equals("AlbumActivity")){
						String subDir = PicDiaryContext.getSubDirectory();
			        	if( subDir.equals(""))
			        	{
			        		subDir = "全部";
			        	}
			        	topic.setText(subDir+",共"+ picNameList.size()+"张");
					}
					
					Toast.makeText(PicActivity.this, "删除成功", Toast.LENGTH_SHORT ).show();
			    }  
			});  
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			    public void onClick(DialogInterface dialog, int which) {  
			      dialog.dismiss();  
			    }  
			});  
			builder.create().show();
		}else if( v == sharePic){	
			if( this.position == -1){
				return;
			}
			String picName = picNameList.get(position);
			// The picture is loaded at screen width and height, encoded as PNG, where the quality
			// value of 100 has no effect, and passed as bytes with empty text to the Umeng share
			// service.
			Bitmap bitmap = PicDiaryContext.loadPic( picName,
											this.getWindowManager().getDefaultDisplay().getWidth(),
											this.getWindowManager().getDefaultDisplay().getHeight());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] pictureData = baos.toByteArray();
			UMSnsService.share(this, pictureData, "",null);			
		}else if( v == editPic ){
			if( this.position == -1){
				return;
			}
	    	String picName = picNameList.get(position);
			Intent intent = new Intent(this,EditPicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("picName", picName);
			// Tells the editor that the picture is already stored; this screen then finishes so it
			// is not left behind the editor.
			bundle.putBoolean("isSaved", true);
			intent.putExtras(bundle);
			this.startActivity(intent);
			
			this.finish();
		}else if( v == picLeft){
			// An empty list means there is no earlier day with pictures, and the current set
			// stays.
			ArrayList<String> previousList = PicDiaryContext.getPreviousPicNameList(this.year,this.month,this.day);
			if( ! previousList.isEmpty())
			{
				this.picNameList = previousList;
				gallery.setAdapter(new ImageAdapter(this,picNameList));
		    	// The date is read again from the first name in the new list, with the same
		    	// six-digit rule as in onCreate, so the next arrow press steps from this day.
		    	String picName = picNameList.get(0);
		    	if( picName.contains("/"))
		    	{
		    		picName = picName.substring(picName.indexOf("/")+"/".length());
		    	}
		    	year = 2000+ Long.valueOf(picName.substring(0,2)).longValue();//年后两位前加20
		    	month = Long.valueOf(picName.substring(2,4)).longValue();//月
		    	day = Long.valueOf(picName.substring(4,6)).longValue();//日
		    	topic.setText(year+"-"+month+"-"+day+",共"+ picNameList.size()+"张");
				Toast.makeText(this, "前一天", Toast.LENGTH_SHORT ).show();
			}else{
				Toast.makeText(this, "已经是第一天", Toast.LENGTH_SHORT ).show();
			}
		}else if( v == picRight){
			// Works like the left arrow but steps to the following day.
			ArrayList<String> nextList = PicDiaryContext.getNextPicNameList(this.year,this.month,this.day);
			if( !nextList.isEmpty() )
			{
				this.picNameList = nextList;
				gallery.setAdapter(new ImageAdapter(this,picNameList));
		    	String picName = picNameList.get(0);
		    	if( picName.contains("/"))
		    	{
		    		picName = picName.substring(picName.indexOf("/")+"/".length());
		    	}
		    	year = 2000+ Long.valueOf(picName.substring(0,2)).longValue();//年后两位前加20
		    	month = Long.valueOf(picName.substring(2,4)).longValue();//月
		    	day = Long.valueOf(picName.substring(4,6)).longValue();//日
		    	topic.setText(year+"-"+month+"-"+day+",共"+ picNameList.size()+"张");
				Toast.makeText(this, "后一天", Toast.LENGTH_SHORT ).show();
			}else{
				Toast.makeText(this, "已经是最后一天", Toast.LENGTH_SHORT ).show();
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		this.position = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	@Override
    public void onResume() {
    	super.onResume();
    	// Paired with the call in onPause so the analytics library can time how long this screen
    	// is shown.
    	MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }

}
