package com.a4a.jeeptravelcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a4a.jeeptravelcamera.R;

/**
 * 下拉刷新,上拉加载更多<br>
 * 包住一个GridView/ListView,顶部加 refresh_header,底部加 refresh_footer
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Header and footer states; the pull direction values below are kept in mPullState.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	private int mLastMotionY;
	private View mHeaderView;
	private View mFooterView;
	private AdapterView<?> mAdapterView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		// Header and footer are both 60 dp; at density 2 that is 120 px.
		mHeaderViewHeight = (int) (60 * density);
		mFooterViewHeight = mHeaderViewHeight;
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A negative top margin equal to its height keeps the header hidden above the view;
		// pulling moves this margin toward 0.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added here, after the XML children are in place, so the footer sits below the list; the
		// header was added earlier and stays first.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		// The last AdapterView child is used. With none, isRefreshViewScroll always refuses and no
		// pull starts.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw screen Y, so the value does not drift while the header margin moves the content
		// under the finger.
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes over only when the list is already at the edge the finger pulls toward;
			// otherwise the list scrolls itself.
			if (isRefreshViewScroll(y - mLastMotionY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastMotionY is set only on DOWN, so deltaY is the whole distance since the finger
			// went down.
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN_STATE) {
				// The header follows half the finger distance. Example: a 120 px header reaches
				// margin 0, and so ready to refresh, after a 240 px pull.
				setHeaderTopMargin(-mHeaderViewHeight + deltaY / 2);
				mHeaderState = getHeaderTopMargin() >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
			} else if (mPullState == PULL_UP_STATE) {
				// Pulling up also moves the header margin; below -header height the whole content
				// lifts and the footer shows. With 120 px each, the margin must reach -240, a 240
				// px pull up.
				setHeaderTopMargin(-mHeaderViewHeight + deltaY / 2);
				mFooterState = Math.abs(getHeaderTopMargin()) >= mHeaderViewHeight + mFooterViewHeight
						? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
			}
			break;
		case MotionEvent.ACTION_UP:
		// CANCEL is handled like UP so an interrupted gesture does not leave the header half
		// shown.
		case MotionEvent.ACTION_CANCEL:
			if (mPullState == PULL_DOWN_STATE) {
				if (mHeaderState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				if (mFooterState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			break;
		}
		return true;
	}

	/** 列表在顶部时可下拉,在底部时可上拉 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull while either refresh runs; onHeaderRefreshComplete or
		// onFooterRefreshComplete must be called first.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mAdapterView == null) {
			return false;
		}
		int count = mAdapterView.getCount();
		if (deltaY > 0) {
			View child = mAdapterView.getChildAt(0);
			// An empty list or one with no laid-out child counts as being at the top, so an empty
			// list can still be pulled.
			if (count == 0 || child == null
					|| (mAdapterView.getFirstVisiblePosition() == 0 && child.getTop() >= mAdapterView.getPaddingTop())) {
				mPullState = PULL_DOWN_STATE;
				return true;
			}
		} else if (deltaY < 0) {
			// With no children this index is -1 and getChildAt returns null, which counts as being
			// at the bottom.
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			if (count == 0 || last == null
					|| (mAdapterView.getLastVisiblePosition() == count - 1 && last.getBottom() <= mAdapterView.getHeight())) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerRefreshing() {
		// The state is set before the listener runs, so a listener that calls
		// onHeaderRefreshComplete at once leaves the view reset.
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Keeps the content lifted by both heights so the footer stays in view while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again makes the layout update; changing the field alone does not.
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * Must be called when loading ends; until then no further pull is accepted.
	 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderState = PULL_TO_REFRESH;
	}

	public void onFooterRefreshComplete() {
		// The footer is shown by moving the header margin, so resetting that margin hides the
		// footer too.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterState = PULL_TO_REFRESH;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}
}
