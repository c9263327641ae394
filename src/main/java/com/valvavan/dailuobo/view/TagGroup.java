/*
 * Lays its children out left to right in rows, starting a new row whenever the next child would
 * pass the right padding. setTags builds one styled, clickable TextView per string from the
 * attributes read in the constructor. onMeasure and onLayout walk the children with the same
 * wrapping rule, so the positions chosen in layout match the size reported by measure.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavan.dailuobo.R;

import java.util.List;

/**
 * 标签组：把标签按顺序排成多行，一行放不下就换行
 */
public class TagGroup extends ViewGroup {

	/** 标签点击 */
	public interface OnTagClickListener {
		void onTagClick(String tag);
	}

	private int textColor;
	private float textSize;
	private int borderColor;
	private int backgroundColor;
	private int borderStrokeWidth;
	private int horizontalSpacing;
	private int verticalSpacing;
	private int horizontalPadding;
	private int verticalPadding;

	private OnTagClickListener onTagClickListener;

	public TagGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagGroup);
		// Defaults when the attribute is absent: ARGB colors, 13 sp text, a 1 px border, 8 dp
		// spacing and 12 by 4 dp padding, all converted to pixels here.
		textColor = a.getColor(R.styleable.TagGroup_atg_textColor, 0xff666666);
		textSize = a.getDimension(R.styleable.TagGroup_atg_textSize, 13 * getResources().getDisplayMetrics().scaledDensity);
		borderColor = a.getColor(R.styleable.TagGroup_atg_borderColor, 0xffdddddd);
		backgroundColor = a.getColor(R.styleable.TagGroup_atg_backgroundColor, 0xffffffff);
		borderStrokeWidth = a.getDimensionPixelSize(R.styleable.TagGroup_atg_borderStrokeWidth, 1);
		horizontalSpacing = a.getDimensionPixelSize(R.styleable.TagGroup_atg_horizontalSpacing, (int) (8 * density));
		verticalSpacing = a.getDimensionPixelSize(R.styleable.TagGroup_atg_verticalSpacing, (int) (8 * density));
		horizontalPadding = a.getDimensionPixelSize(R.styleable.TagGroup_atg_horizontalPadding, (int) (12 * density));
		verticalPadding = a.getDimensionPixelSize(R.styleable.TagGroup_atg_verticalPadding, (int) (4 * density));
		a.recycle();
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		onTagClickListener = listener;
	}

	/**
	 * 用新的标签替换全部标签
	 */
	public void setTags(List<String> tags) {
		// Existing tags are removed first, so each call replaces the tags rather than adding to
		// them; an empty list leaves the group empty, and a null list throws in the loop.
		removeAllViews();
		for (final String tag : tags) {
			TextView tagView = new TextView(getContext());
			tagView.setText(tag);
			tagView.setSingleLine(true);
			tagView.setGravity(Gravity.CENTER);
			tagView.setTextColor(textColor);
			// textSize is already in pixels, so it is set in pixel units to avoid scaling it
			// twice.
			tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tagView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(backgroundColor);
			bg.setStroke(borderStrokeWidth, borderColor);
			// The radius is text size plus both vertical paddings, which is more than half of the
			// tag's height, so the short sides become full half-circles.
			bg.setCornerRadius(textSize + verticalPadding * 2);
			tagView.setBackgroundDrawable(bg);
			tagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onTagClickListener != null) {
						// Each listener captures its own loop string, so a tap reports that view's
						// tag.
						onTagClickListener.onTagClick(tag);
					}
				}
			});
			addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int maxRight = widthSize - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// A row wraps only if it already holds a tag, so a tag wider than the space gets a row
			// of its own instead of leaving an empty row; with maxRight 300, spacing 16 and tags
			// of 120 and 150, a third tag of 50 would start at 302 and wraps.
			if (x > getPaddingLeft() && x + w > maxRight) {
				// 换行
				x = getPaddingLeft();
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			x += w;
			// The width is taken before the spacing is added, so trailing spacing is not counted.
			width = Math.max(width, x);
			x += horizontalSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		width += getPaddingRight();
		int height = y + rowHeight + getPaddingBottom();
		// resolveSize fits the wanted size to what the parent's spec allows.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Same wrapping rule as onMeasure, with the available width now taken from the bounds
		// given to this layout.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			// Children are placed relative to this group at the top of the current row, so shorter
			// tags in a row line up at the top.
			child.layout(x, y, x + w, y + h);
			x += w + horizontalSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
