/*
 * Shows four help images in a ViewFlipper that the user pages through with horizontal flings, and
 * keeps a row of four indicator dots in step with the page shown. Touch events go to a
 * GestureDetector, which calls back into onFling: a leftward fling moves forward and a rightward
 * fling moves back. Each page is recognised by its view id, which is set to the page's drawable id
 * when the page is built. Flinging forward from the last page opens HomeActivity and closes the
 * help screen.
 */
package com.quasavo.picdiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

public class HelpActivity extends Activity implements GestureDetector.OnGestureListener{
	private ViewFlipper flipper;  
	private GestureDetector detector;
	/**
	 * Indicator dots, one per page; the dot of the page shown gets point_down and the others get
	 * point_up.
	 */
	private ImageView point0 = null;
	private ImageView point1 = null;
	private ImageView point2 = null;
	private ImageView point3 = null;
     
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        
        detector = new GestureDetector(this);
        flipper = (ViewFlipper) this.findViewById(R.id.view_flipper);
        
        // The order of adding sets the page order, so showNext moves from help0 towards help3 and
        // showPrevious moves back.
        flipper.addView(addImageView(R.drawable.help0));
        flipper.addView(addImageView(R.drawable.help1));
        flipper.addView(addImageView(R.drawable.help2));
        flipper.addView(addImageView(R.drawable.help3));
        
        point0 = (ImageView)this.findViewById(R.id.point0);
        point1 = (ImageView)this.findViewById(R.id.point1);
        point2 = (ImageView)this.findViewById(R.id.point2);
        point3 = (ImageView)this.findViewById(R.id.point3);
    }

	private View addImageView(int resourceId){
		
		ImageView iv = new ImageView(this);
		iv.setImageResource(resourceId);
		// Using the drawable id as the view id lets onFling and the animation listeners tell which
		// page is shown by comparing getId() with R.drawable.helpN.
		iv.setId(resourceId); 
		return iv;
	}


	
    /**
     * Every touch the activity receives goes to the detector, and the detector's return value
     * becomes this method's result.
     */
    public boolean onTouchEvent(MotionEvent event){
    	return detector.onTouchEvent(event);
    }

	@Override
	public boolean onDown(MotionEvent e) {
		// This callback and the other unused gesture callbacks report the event as not handled.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = true;
		// A finger moving more than 100 pixels to the left, for example from x 400 to x 250 (a
		// difference of 150), counts as going forward; vertical movement and velocity are not
		// checked.
		if(e1.getX() - e2.getX() > 100){
			Animation inAnimation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.push_left_in);
			Animation outAnimation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.push_left_out);
			inAnimation.setAnimationListener( new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// This runs after the new page has slid in, so getCurrentView already returns
					// it; help0 is not tested because going forward never lands on it.
					if( flipper.getCurrentView().getId() == R.drawable.help1 )
					{
						point0.setBackgroundResource(R.drawable.point_up);
						point1.setBackgroundResource(R.drawable.point_down);
						point2.setBackgroundResource(R.drawable.point_up);
						point3.setBackgroundResource(R.drawable.point_up);
					}else if( flipper.getCurrentView().getId() == R.drawable.help2 ){
						point0.setBackgroundResource(R.drawable.point_up);
						point1.setBackgroundResource(R.drawable.point_up);
						point2.setBackgroundResource(R.drawable.point_down);
						point3.setBackgroundResource(R.drawable.point_up);
					}else if( flipper.getCurrentView().getId() == R.drawable.help3 ){
						point0.setBackgroundResource(R.drawable.point_up);
						point1.setBackgroundResource(R.drawable.point_up);
						point2.setBackgroundResource(R.drawable.point_up);
						point3.setBackgroundResource(R.drawable.point_down);
					}
				}
				
			});
			flipper.setInAnimation(inAnimation);
			flipper.setOutAnimation(outAnimation);
			// The last page has no next page, so the flipper does not wrap to help0; instead the
			// home screen opens and this activity finishes, which keeps it off the back stack.
			if( flipper.getCurrentView().getId() == R.drawable.help3 ){
				Intent intent = new Intent(HelpActivity.this,HomeActivity.class);  
				this.startActivity(intent);
				HelpActivity.this.finish();
			}else{
				flipper.showNext(); 
			}
		} else if(e1.getX() - e2.getX() < -100){  
			Animation inAnimation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.push_right_in);
			Animation outAnimation = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.push_right_out);
			inAnimation.setAnimationListener( new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// help3 is not tested because going back never lands on it.
					if( flipper.getCurrentView().getId() == R.drawable.help0 )
					{
						point0.setBackgroundResource(R.drawable.point_down);
						point1.setBackgroundResource(R.drawable.point_up);
						point2.setBackgroundResource(R.drawable.point_up);
						point3.setBackgroundResource(R.drawable.point_up);
					}else if( flipper.getCurrentView().getId() == R.drawable.help1 ){
						point0.setBackgroundResource(R.drawable.point_up);
						point1.setBackgroundResource(R.drawable.point_down);
						point2.setBackgroundResource(R.drawable.point_up);
						point3.setBackgroundResource(R.drawable.point_up);
					}else if( flipper.getCurrentView().getId() == R.drawable.help2 ){
						point0.setBackgroundResource(R.drawable.point_up);
						point1.setBackgroundResource(R.drawable.point_up);
						point2.setBackgroundResource(R.drawable.point_down);
						point3.setBackgroundResource(R.drawable.point_up);
					}
				}
				
			});
			flipper.setInAnimation(inAnimation);
			flipper.setOutAnimation(outAnimation);
			// On the first page nothing changes, so the flipper never wraps to the last page; the
			// fling still counts as handled.
			if( flipper.getCurrentView().getId() != R.drawable.help0 ){
				flipper.showPrevious();
			}
		}else{
			// A move of 100 pixels or less in either direction is left unhandled.
			result = false;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
