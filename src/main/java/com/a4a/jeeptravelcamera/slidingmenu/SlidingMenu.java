package com.a4a.jeeptravelcamera.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 左右滑动菜单<br>
 * 左右菜单在下层,中间页在上层,滑开中间页显示菜单
 */
public class SlidingMenu extends RelativeLayout {
	private View mLeftView;
	private View mRightView;
	private View mCenterView;
	private boolean canSlidingLeft = true;
	private boolean canSlidingRight = false;
	private float mDownX, mDownY;
	/**
	 * Measured in raw pixels, not dp.
	 */
	private static final int TOUCH_SLOP = 30;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLeftView(View view) {
		mLeftView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Menus start hidden; only the menu being opened is made visible.
		view.setVisibility(View.INVISIBLE);
	}

	public void setRightView(View view) {
		mRightView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		view.setVisibility(View.INVISIBLE);
	}

	public void setCenterView(View view) {
		mCenterView = view;
		// Call this after the menus: RelativeLayout draws children in the order they were added,
		// so the center page then covers them.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCanSliding(boolean left, boolean right) {
		canSlidingLeft = left;
		canSlidingRight = right;
	}

	/** 菜单宽度,屏幕的四分之三 */
	private int getMenuWidth() {
		// Before the first layout getWidth() is 0, so the screen width is used instead. Example:
		// 1080 px gives a 810 px menu.
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return w * 3 / 4;
	}

	/** 打开或关闭左侧菜单 */
	public void showLeftView() {
		// Acts as a toggle: if the center page is already shifted, this closes the menu.
		if (mCenterView.getTranslationX() == 0) {
			mRightView.setVisibility(View.INVISIBLE);
			mLeftView.setVisibility(View.VISIBLE);
			mCenterView.setTranslationX(getMenuWidth());
		} else {
			closeMenu();
		}
	}

	private void showRightView() {
		mLeftView.setVisibility(View.INVISIBLE);
		mRightView.setVisibility(View.VISIBLE);
		mCenterView.setTranslationX(-getMenuWidth());
	}

	private void closeMenu() {
		mCenterView.setTranslationX(0);
		mLeftView.setVisibility(View.INVISIBLE);
		mRightView.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// Only a drag longer than 30 px that is more horizontal than vertical is taken; taps
			// and vertical scrolls still reach the children.
			return Math.abs(dx) > TOUCH_SLOP && Math.abs(dx) > Math.abs(ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			float tx = mCenterView.getTranslationX();
			// An open menu closes on a swipe either way; opening needs the center at 0 and that
			// side enabled.
			if (tx != 0 && Math.abs(dx) > TOUCH_SLOP) {
				closeMenu();
			} else if (tx == 0 && dx > TOUCH_SLOP && canSlidingLeft) {
				showLeftView();
			} else if (tx == 0 && dx < -TOUCH_SLOP && canSlidingRight) {
				showRightView();
			}
		}
		// Always true, so MOVE and UP keep arriving here after a drag is intercepted.
		return true;
	}
}
