/*
 * An ImageView that can clip its normal drawing to a rounded rectangle or a circle. onDraw lets
 * ImageView draw into an offscreen bitmap the size of the view, then paints that bitmap onto the
 * real canvas through a BitmapShader in the chosen shape. The setters only record type, radius and
 * border and invalidate. The buffer, its canvas and the shader are rebuilt only when the view size
 * changes.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角/圆形图片：先按 ImageView 原本的方式（含 scaleType）画到离屏位图，再用圆角矩形或圆形裁出。
 * 不调用任何设置方法时与普通 ImageView 一样。
 */
public class RoundImageView extends ImageView {

	private static final int TYPE_NONE = 0;
	private static final int TYPE_RECT = 1;
	private static final int TYPE_CIRCLE = 2;

	private int type = TYPE_NONE;
	private float radius;
	/** 圆形时是否画白色边框 */
	private boolean border;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap buffer;
	private Canvas bufferCanvas;
	private RectF rect = new RectF();

	public RoundImageView(Context context) {
		super(context);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		// Border width of 2 dp in pixels.
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/**
	 * 设置四个角的半径（像素）
	 */
	public void setRectAdius(float radius) {
		this.radius = radius;
		type = TYPE_RECT;
		invalidate();
	}

	/**
	 * 画成带白色边框的圆形
	 */
	public void setDrawCircle() {
		type = TYPE_CIRCLE;
		border = true;
		invalidate();
	}

	/**
	 * 画成无边框的圆形
	 */
	public void setDrawCircleNoBround() {
		type = TYPE_CIRCLE;
		border = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Plain ImageView drawing is used when no shape is set, when there is no drawable, and
		// when the view has no size, since a bitmap cannot be created with a zero width or height.
		if (type == TYPE_NONE || getDrawable() == null || w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
			paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// Cleared every frame, so transparent parts of the image do not show the previous frame.
		buffer.eraseColor(Color.TRANSPARENT);
		super.onDraw(bufferCanvas);

		if (type == TYPE_RECT) {
			rect.set(0, 0, w, h);
			canvas.drawRoundRect(rect, radius, radius, paint);
		} else {
			// The circle fits the shorter side and is centered: a 200 by 100 view gives radius 50
			// at (100, 50).
			float r = Math.min(w, h) / 2f;
			canvas.drawCircle(w / 2f, h / 2f, r, paint);
			if (border) {
				// A stroke is centered on its path, so the radius is pulled in by half the width
				// to keep the whole border inside the circle; at density 2 the width is 4 and a
				// radius of 50 becomes 48.
				canvas.drawCircle(w / 2f, h / 2f, r - borderPaint.getStrokeWidth() / 2, borderPaint);
			}
		}
	}
}
