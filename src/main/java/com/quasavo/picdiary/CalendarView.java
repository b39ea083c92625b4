package com.quasavo.picdiary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Month calendar drawn as a grid of Cells, seven days a row from Sunday. Days that have pictures in
 * the current folder are green. showMonth() turns it into a picker of the twelve months.
 */
public class CalendarView extends View {

	/**
	 * Called with the cell a tap went down and up in.
	 */
	public interface OnCellTouchListener {
		void onTouch(Cell cell);
	}

	/**
	 * Highlight of the tapped day; CalendarActivity sets its bounds, and 0,0,0,0 hides it.
	 */
	public Drawable mDecoraClick = null;

	private Calendar mCalendar = Calendar.getInstance();
	private ArrayList<Cell> mCells = new ArrayList<Cell>();
	private Boolean mIsShowMonth = false;
	private OnCellTouchListener mOnCellTouchListener = null;
	private Cell mDownCell = null;//按下时所在的格子
	private int mCellWidth;
	private int mCellHeight;
	private int mMarginLeft;
	private int mMarginTop;
	private float mTextSize;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		mCellWidth = res.getDimensionPixelSize(R.dimen.cell_width);
		mCellHeight = res.getDimensionPixelSize(R.dimen.cell_heigh);
		mMarginLeft = res.getDimensionPixelSize(R.dimen.cell_margin_left);
		mMarginTop = res.getDimensionPixelSize(R.dimen.cell_margin_top);
		mTextSize = res.getDimension(R.dimen.cell_text_size);
		mDecoraClick = res.getDrawable(R.drawable.cell_click);
		mDecoraClick.setBounds(0, 0, 0, 0);
		// mCalendar is kept on day 1 of the shown month, so DAY_OF_WEEK gives the first day's
		// column and adding months never clamps the day: from Jan 31, one month on would clamp to
		// Feb 28 or 29.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		reloadCalendar();
	}

	public void setOnCellTouchListener(OnCellTouchListener listener) {
		mOnCellTouchListener = listener;
	}

	public int getYear() {
		return mCalendar.get(Calendar.YEAR);
	}

	//1月为1
	public int getMonth() {
		return mCalendar.get(Calendar.MONTH) + 1;
	}

	public Boolean getIsShowMonth() {
		return mIsShowMonth;
	}

	public void nextMonth() {
		mCalendar.add(Calendar.MONTH, 1);
		reloadCalendar();
	}

	public void previousMonth() {
		mCalendar.add(Calendar.MONTH, -1);
		reloadCalendar();
	}

	//切换到月份选择
	public void showMonth() {
		mIsShowMonth = true;
		mCells.clear();
		// Four columns of 7/4 cell widths fill the same width as the seven day columns. Three rows
		// of two cell heights fill the six day rows.
		int width = mCellWidth * 7 / 4;
		int height = mCellHeight * 2;
		int color = getResources().getColor(R.color.black);
		for (int month = 1; month <= 12; month++) {
			int left = mMarginLeft + (month - 1) % 4 * width;
			int top = mMarginTop + (month - 1) / 4 * height;
			mCells.add(new Cell(month, new Rect(left, top, left + width, top + height), mTextSize,
					color, true, false, 0));
		}
		invalidate();
	}

	//离开月份选择，显示该月
	public void goMonth(int year, int month) {
		// Month is 1-based here and Calendar's is 0-based. Day 1 keeps the rule that mCalendar
		// stays on the first of the month.
		mCalendar.set(year, month - 1, 1);
		reloadCalendar();
	}

	/**
	 * Rebuilds the shown month's day cells from the thumbnail cache as it is now.
	 */
	public void reloadCalendar() {
		mIsShowMonth = false;
		mCells.clear();
		Resources res = getResources();
		int green = res.getColor(R.color.green);
		int black = res.getColor(R.color.black);
		int dot = res.getColor(R.color.darkered);
		Calendar today = Calendar.getInstance();
		int year = getYear();
		int month = getMonth();
		// Offset runs from 0 when the month starts on Sunday to 6 for Saturday. With offset 3, day
		// 1 sits in column 3 and day 5 is slot 7: column 0, row 1.
		int offset = mCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			int left = mMarginLeft + (offset + day - 1) % 7 * mCellWidth;
			int top = mMarginTop + (offset + day - 1) / 7 * mCellHeight;
			// Green only when the current folder's thumbnail cache lists pictures for this day.
			// The cache is read now, so the colours change only on a reload.
			int color = PicDiaryContext.getPicNameList(year, month, day).isEmpty() ? black : green;
			boolean isToday = today.get(Calendar.YEAR) == year
					&& today.get(Calendar.MONTH) + 1 == month
					&& today.get(Calendar.DAY_OF_MONTH) == day;
			mCells.add(new Cell(day, new Rect(left, top, left + mCellWidth, top + mCellHeight),
					mTextSize, color, false, isToday, dot));
		}
		invalidate();
	}

	private Cell findCell(int x, int y) {
		for (Cell cell : mCells) {
			if (cell.hitTest(x, y)) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * CalendarActivity's OnTouchListener gives every event to its GestureDetector and consumes it,
	 * so onTouchEvent never sees them: the tapped cell is found here, before super passes the
	 * event on. A tap is a down and an up in the same cell.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownCell = findCell((int) event.getX(), (int) event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			Cell cell = findCell((int) event.getX(), (int) event.getY());
			// Cells are compared by identity. An up outside every cell, or in a cell other than
			// the down's, is no tap.
			if (cell != null && cell == mDownCell && mOnCellTouchListener != null) {
				mOnCellTouchListener.onTouch(cell);
			}
			mDownCell = null;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = mMarginLeft * 2 + mCellWidth * 7;
		// Six rows cover the longest case: offset 6 plus 31 days gives 37 slots, which is six rows
		// of seven. Only the top margin is added to the height.
		int height = mMarginTop + mCellHeight * 6;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Cell cell : mCells) {
			cell.draw(canvas);
		}
		// Drawn after the cells so the highlight lies over the tapped day.
		mDecoraClick.draw(canvas);
	}
}
