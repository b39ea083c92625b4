/*
 * Represents one calendar grid cell: its rectangle, a number, a text colour and an optional
 * coloured dot. draw centres the number, or the number followed by "月" when the cell is a month,
 * on the cell's centre, and hitTest lets the calendar find the cell under a touch point.
 */
package com.quasavo.picdiary;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class Cell {
	
	private Rect mBound = null;//边框
	private int mValue = 1;//值
	private int mCircleColor;//圆点颜色
	private Boolean mIsCircle = false;//是否画圆点
	private Boolean mIsMonth = false;//是否月份，月份日历显示格式为XX月
	/**
	 * One Paint draws both dot and text, so draw sets its colour before each use.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);//画笔
	private int mColor;//字体颜色
	
	public Cell(int value, Rect bound, float textSize, int color) {
		mValue = value;
		mBound = bound;
		mPaint.setTextSize(textSize);
		mPaint.setTypeface(Typeface.SANS_SERIF);
		mColor = color;
	}
	
	//用于初始化mIsMonth、mIsCircle和圆点颜色
	public Cell(int value, Rect bound, float textSize, int color, Boolean isMonth, Boolean isCircle, int circleColor) {
		this(value, bound, textSize, color);
		mIsMonth = isMonth;
		mIsCircle = isCircle;
		mCircleColor = circleColor;
	}
	
	//绘制
	public void draw(Canvas canvas) {  
		int valueLength;
		if (mIsMonth) {
			valueLength = ((int)mPaint.measureText(String.valueOf(mValue) + "月")) / 2;
		}
		else {
			// Values under 10 get no horizontal offset, so a single digit starts at the cell's
			// centre rather than being centred on it.
			if (mValue >= 10)
				valueLength = ((int)mPaint.measureText(String.valueOf(mValue))) / 2;
			else
				valueLength = 0;
		}
		// Half of the ascent plus descent; adding it to centerY puts the text's baseline below the
		// centre.
		int valueHeight = ((int)(-mPaint.ascent() + mPaint.descent())) / 2;
		if (mIsCircle) {
			mPaint.setColor(mCircleColor);
			// The dot sits 22 px right of and 15 px above the centre, with a 5 px radius.
			canvas.drawCircle(mBound.centerX()+22, mBound.centerY()-15, 5, mPaint);
		}
		mPaint.setColor(mColor);
		if (mIsMonth) {
			canvas.drawText(String.valueOf(mValue) + "月", mBound.centerX() - valueLength, mBound.centerY() + valueHeight, mPaint);
		}
		else {
			//文字以基线为锚点绘制，所以centerY要加上半个字高
			canvas.drawText(String.valueOf(mValue), mBound.centerX() - valueLength, mBound.centerY() + valueHeight, mPaint);
		}
	}
	
	public int getValue() {
		return mValue;
	}
	
	//判断是否包含
	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}
	
	public Rect getBound() {
		return mBound;
	}

	/**
	 * CalendarActivity compares this colour with its green resource to decide whether a day cell
	 * loads pictures.
	 */
	public int getColor() {
		return mColor;
	}
	
	@Override
	public String toString() {
		return String.valueOf(mValue) + "(" + mBound.toString() + ")";
	}
}
