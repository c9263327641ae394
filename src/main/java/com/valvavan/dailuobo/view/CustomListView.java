/*
 * A ListView that refreshes when its header is pulled down and asks for more rows through its
 * footer, either when the list comes to rest on its last row or when the footer is tapped.
 * onTouchEvent moves the header through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING,
 * and changeHeadViewByState turns each state into padding, arrow and text. The caller ends a
 * refresh with onRefreshComplete and a load with onLoadMoreComplete. The refresh and load paths
 * share headState and isLoading, so neither can start while the other runs. firstItem, kept
 * current by onScroll, tells touch handling whether the list is at its top.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvavan.dailuobo.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 刷新头部总是作为第 0 行加入（即使不能刷新），所以调用方的点击位置要减 1。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** 滚动时回调第一个可见行 */
	public interface OnScollerListener {
		void onScoller(int firstVisiableItem);
	}

	// 头部状态
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 2;

	private View headView;
	private ImageView arrowIV;
	private ProgressBar headPB;
	private TextView tipsTV;
	/**
	 * Natural header height, measured once; a top padding of -headHeight hides the header fully
	 * and 0 shows it fully.
	 */
	private int headHeight;
	private int headState = DONE;

	/** 底部外层容器，隐藏时只隐藏里面的内容，这样外层高度为 0 不留空白 */
	private View footContent;
	private ProgressBar footPB;
	private TextView footTV;
	/**
	 * True from loadMore until onLoadMoreComplete; it blocks a second load and all pull handling
	 * in onTouchEvent.
	 */
	private boolean isLoading;

	private boolean canRefresh;
	private boolean canLoadMore;
	private boolean autoLoadMore = true;
	private boolean moveToFirstItemAfterRefresh;

	/**
	 * First visible position from the last onScroll; position 0 is the header row itself, so 0
	 * means the list is at its top.
	 */
	private int firstItem;
	/**
	 * Whether the current gesture counts toward a pull; startY is the y where counting began.
	 */
	private boolean recording;
	private float startY;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private OnScollerListener scollerListener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.base_list_head, null);
		arrowIV = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headPB = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTV = (TextView) headView.findViewById(R.id.head_tipsTextView);
		// Hidden before measuring, so its height is not part of headHeight.
		headView.findViewById(R.id.head_lastUpdatedTextView).setVisibility(View.GONE);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// headState is still DONE here, so the header starts with -headHeight padding and is not
		// visible.
		changeHeadViewByState();
		// Added as a non-selectable row, so taps on the header are not reported as item clicks.
		addHeaderView(headView, null, false);

		LinearLayout footView = new LinearLayout(context);
		footContent = inflater.inflate(R.layout.base_listfooter_more, footView, false);
		footView.addView(footContent);
		footPB = (ProgressBar) footContent.findViewById(R.id.pull_to_refresh_progress);
		footTV = (TextView) footContent.findViewById(R.id.load_more);
		// Tapping the footer is the manual way to load; loadMore applies the same guards as
		// scroll-triggered loading.
		footContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		footContent.setVisibility(View.GONE);
		addFooterView(footView, null, false);

		// The list is its own scroll listener, which keeps firstItem current and drives
		// auto-loading; outside code should use setOnScollerListener, because passing its own
		// listener to setOnScrollListener would take this one's place.
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void setOnScollerListener(OnScollerListener listener) {
		scollerListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		// While a load runs, the footer keeps its progress text; onLoadMoreComplete writes the new
		// wording later.
		if (!isLoading) {
			footTV.setText(footWords());
		}
	}

	/** true：滚动到底自动加载；false：点击底部加载 */
	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setMoveToFirstItemAfterRefresh(boolean moveToFirstItemAfterRefresh) {
		this.moveToFirstItemAfterRefresh = moveToFirstItemAfterRefresh;
	}

	/** 隐藏底部 */
	public void setFooterViewInVisible() {
		footContent.setVisibility(View.GONE);
	}

	/** 显示底部（能加载时提示加载更多，否则提示没有更多了），初始为隐藏 */
	public void setFooterViewVisible() {
		footPB.setVisibility(View.GONE);
		footTV.setText(footWords());
		footContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Chooses the footer text: the "no more" string when canLoadMore is false, otherwise the auto
	 * or tap wording according to autoLoadMore.
	 */
	private int footWords() {
		if (!canLoadMore) {
			return R.string.p2refresh_no_load_more;
		}
		return autoLoadMore ? R.string.p2refresh_end_load_more : R.string.p2refresh_end_click_load_more;
	}

	/** 还有数据：显示加载更多提示 */
	public void setFooterViewHasData() {
		setFooterViewVisible();
	}

	/** 没有更多数据：不再加载，显示没有更多了（之后 setCanLoadMore(true) 可重新打开） */
	public void setFooterViewNoData() {
		// Clearing the flag stops both tap and scroll loading until setCanLoadMore(true).
		canLoadMore = false;
		setFooterViewVisible();
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		headState = DONE;
		changeHeadViewByState();
		if (moveToFirstItemAfterRefresh) {
			// Position 0 is the header row, so this scrolls fully back to the top.
			setSelection(0);
		}
	}

	/** 加载更多结束 */
	public void onLoadMoreComplete() {
		// Cleared before setFooterViewVisible, so the footer drops its spinner and shows the text
		// chosen by footWords.
		isLoading = false;
		setFooterViewVisible();
	}

	private void loadMore() {
		// A second tap or scroll-idle event during a load, a load during a refresh, and a load
		// with no listener all do nothing.
		if (!canLoadMore || isLoading || headState == REFRESHING || loadMoreListener == null) {
			return;
		}
		// Set before the callback, so a listener that calls onLoadMoreComplete synchronously
		// leaves the footer in its finished state.
		isLoading = true;
		footPB.setVisibility(View.VISIBLE);
		footTV.setText(R.string.p2refresh_doing_end_refresh);
		footContent.setVisibility(View.VISIBLE);
		loadMoreListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so this fires once the footer row is on
		// screen; with 10 data rows the count is 12 and it fires when the last visible position is
		// 11.
		if (autoLoadMore && scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItem = firstVisibleItem;
		if (scollerListener != null) {
			scollerListener.onScoller(firstVisibleItem);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull handling pauses during a refresh or load, but every event still reaches
		// super.onTouchEvent, so the list keeps scrolling normally.
		if (canRefresh && headState != REFRESHING && !isLoading) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A gesture is tracked from its start only if the header row was first visible
				// when it went down.
				recording = firstItem == 0;
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A gesture that began lower in the list starts counting once scrolling brings the
				// header row to the top, with the y at that moment as its base.
				if (!recording && firstItem == 0) {
					recording = true;
					startY = ev.getY();
				}
				if (recording) {
					// The finger distance is halved: a 300 px drag gives an offset of 150, and
					// with headHeight 120 that reaches RELEASE_TO_REFRESH.
					int offset = (int) (ev.getY() - startY) / RATIO;
					// Only a downward move leaves DONE; an upward move at DONE leaves the header
					// alone and lets the list scroll.
					if (headState == DONE && offset > 0) {
						headState = PULL_TO_REFRESH;
					}
					if (headState != DONE) {
						// 拉动中保持在顶部，头部随手指露出
						setSelection(0);
						// An offset of 0 or less collapses back to DONE, an offset of at least
						// headHeight means the header is fully out, and anything between is still
						// pulling.
						int state = offset <= 0 ? DONE : offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						if (state != headState) {
							headState = state;
							// The view is updated only when the state changes, so text and arrow
							// are not reset on every move.
							changeHeadViewByState();
						}
						if (headState != DONE) {
							// Top padding of offset - headHeight makes the header follow the
							// finger: offset 0 keeps it hidden, offset headHeight shows it fully,
							// and a larger offset adds space above it.
							headView.setPadding(0, offset - headHeight, 0, 0);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				// Release past the threshold starts a refresh only if a listener is set, otherwise
				// the header collapses; the header then stays REFRESHING until onRefreshComplete.
				if (headState == RELEASE_TO_REFRESH && refreshListener != null) {
					headState = REFRESHING;
					changeHeadViewByState();
					refreshListener.onRefresh();
				} else if (headState != DONE) {
					headState = DONE;
					changeHeadViewByState();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * DONE hides the header and resets the spinner and arrow; the two pulling states only flip the
	 * arrow and text, because padding follows the finger; REFRESHING pins the header fully open
	 * with the spinner showing.
	 */
	private void changeHeadViewByState() {
		switch (headState) {
		case DONE:
			headView.setPadding(0, -headHeight, 0, 0);
			headPB.setVisibility(View.GONE);
			arrowIV.setVisibility(View.VISIBLE);
			arrowIV.setRotation(0);
			tipsTV.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case PULL_TO_REFRESH:
			arrowIV.setRotation(0);
			tipsTV.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			arrowIV.setRotation(180);
			tipsTV.setText(R.string.p2refresh_release_refresh);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowIV.setVisibility(View.GONE);
			headPB.setVisibility(View.VISIBLE);
			tipsTV.setText(R.string.p2refresh_doing_head_refresh);
			break;
		}
	}
}
