/*
 * onFinishInflate must run before any touch arrives, because it takes child 0 as the content and
 * adds the header and footer around it. The two touch methods share pullDirection and lastY.
 * onInterceptTouchEvent picks a direction once the content cannot scroll further that way, and
 * onTouchEvent then moves the header's margin and decides what to do on release. footerRefreshing
 * stops all interception until onFooterRefreshComplete.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvavan.dailuobo.R;

/**
 * 竖直 LinearLayout，内容（布局里的唯一子 View，一般是 ScrollView）滚到顶时下拉露出头部，
 * 滚到底时上拉露出底部，拉过头部/底部高度后松手回调刷新。
 * 箭头在拉动时为布局中的方向，到达可松手位置时转 180 度。整体位移靠头部的负 topMargin 实现。头部刷新回调后立即收回；底部保持刷新状态直到 onFooterRefreshComplete。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View headerView, footerView, contentView;
	private ImageView headerIV, footerIV;
	private ProgressBar footerPB;
	private TextView headerTV, footerTV;
	private int headerHeight, footerHeight;
	private boolean hideHeader;
	private boolean footerRefreshing;

	/**
	 * System distance a finger must travel before a drag counts; smaller moves are left to the
	 * content.
	 */
	private int touchSlop;
	private float lastY;
	/**
	 * Set by onInterceptTouchEvent, read and cleared by onTouchEvent; PULL_NONE means this layout
	 * is not handling a pull.
	 */
	private int pullDirection = PULL_NONE;

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header and footer are added, so this is the single child declared in the
		// layout.
		contentView = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());

		headerView = inflater.inflate(R.layout.refresh_header, this, false);
		headerIV = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		headerTV = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		// Progress and updated-at views are hidden before measuring, so headerHeight excludes
		// them.
		headerView.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.GONE);
		headerView.findViewById(R.id.pull_to_refresh_updated_at).setVisibility(View.GONE);
		headerHeight = measureHeight(headerView);
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A top margin of minus its own height places the header just above the visible area.
		headerParams.topMargin = -headerHeight;
		addView(headerView, 0, headerParams);

		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		footerIV = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
		footerPB = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		footerTV = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		footerHeight = measureHeight(footerView);
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
		// Puts the footer's arrow, spinner and text in the idle pull state.
		resetFooter();
	}

	private int measureHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	/** 隐藏头部，不再响应下拉 */
	public void setHideHeaderView() {
		hideHeader = true;
		headerView.setVisibility(View.INVISIBLE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	/** 底部刷新结束，收回底部 */
	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		// Returns the margin from -headerHeight - footerHeight to its rest value, which slides the
		// footer back out of view.
		setHeaderTopMargin(-headerHeight);
		resetFooter();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a footer refresh every touch goes to the content.
		if (footerRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			// dy above touchSlop means the finger moved down, and canScrollVertically(-1) false
			// means the content is at its top; with touchSlop 16, a 10 px move does nothing and a
			// 20 px move starts PULL_DOWN.
			if (dy > touchSlop && !hideHeader && !contentView.canScrollVertically(-1)) {
				pullDirection = PULL_DOWN;
			} else if (dy < -touchSlop && !contentView.canScrollVertically(1)) {
				pullDirection = PULL_UP;
			} else {
				// lastY keeps the down position until a direction is chosen, so small moves add up
				// toward touchSlop.
				break;
			}
			// Reset so onTouchEvent measures travel from the point where the pull was taken over.
			lastY = ev.getY();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Events that arrive without an intercepted pull, such as a touch the content did not
		// consume, are refused.
		if (pullDirection == PULL_NONE) {
			return false;
		}
		int margin = getHeaderTopMargin();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 阻尼：手指移动距离的一半
			margin += (int) (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			if (pullDirection == PULL_DOWN) {
				// A downward pull cannot push the header above its hidden position; a margin of 0
				// or more means the header is fully out and shows the release text.
				margin = Math.max(margin, -headerHeight);
				headerIV.setRotation(margin >= 0 ? 180 : 0);
				headerTV.setText(margin >= 0 ? R.string.p2refresh_release_refresh : R.string.p2refresh_pull_to_refresh);
			} else {
				// An upward pull keeps the header hidden while everything rises; with headerHeight
				// 100 and footerHeight 80, release is offered once the margin is -180 or less.
				margin = Math.min(margin, -headerHeight);
				boolean release = margin <= -headerHeight - footerHeight;
				footerIV.setRotation(release ? 180 : 0);
				footerTV.setText(release ? R.string.p2refresh_release_refresh : R.string.p2refresh_end_load_more);
			}
			setHeaderTopMargin(margin);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Copied before clearing, so the branches below still know which pull ended; margin
			// holds the value read before this event.
			int direction = pullDirection;
			pullDirection = PULL_NONE;
			// Always collapses first, so a header refresh never keeps the header open.
			setHeaderTopMargin(-headerHeight);
			if (direction == PULL_DOWN) {
				headerIV.setRotation(0);
				headerTV.setText(R.string.p2refresh_pull_to_refresh);
				if (margin >= 0 && onHeaderRefreshListener != null) {
					onHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else if (margin <= -headerHeight - footerHeight && onFooterRefreshListener != null) {
				footerRefreshing = true;
				// Undoes the collapse for a footer refresh: the whole footer stays visible and
				// footerRefreshing blocks new pulls.
				setHeaderTopMargin(-headerHeight - footerHeight);
				footerIV.setVisibility(View.GONE);
				footerPB.setVisibility(View.VISIBLE);
				footerTV.setText(R.string.p2refresh_doing_end_refresh);
				onFooterRefreshListener.onFooterRefresh(this);
			} else {
				resetFooter();
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}

	private void resetFooter() {
		footerIV.setVisibility(View.VISIBLE);
		footerIV.setRotation(0);
		footerPB.setVisibility(View.GONE);
		footerTV.setText(R.string.p2refresh_end_load_more);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) headerView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
	}
}
