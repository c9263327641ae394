/*
 * Loads and shows an image from a URL on a plain ImageView, following the same setImgUrl,
 * displayImage, worker thread and handler path as NetImageView, but without its in-memory maps.
 * displayImage always asks Util.catcheImg and downloads only when that returns null. If the
 * download throws MalformedURLException or IOException, the worker falls back to a bitmap built
 * from the current drawable via LocalMeth.drawableToBitmap. The cut option crops a square from the
 * top-left corner instead of scaling.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valvavan.dailuobo.util.LocalMeth;
import com.valvavan.dailuobo.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * 动态显示 HTTP中的图片
 */
public class SimpleNetImageView extends ImageView
{
	private static final String TAG = "NetImageView";

	private String _imgUrl = null;

	// 图片的裁剪效果：0 不裁剪 ,大于0时以图片较短边为边长，裁剪出一个正方形. 可以用来裁剪用户头像图片
	private int _cut = 0;

	// 临时图标
	private int tempImage;

	// 当前显示的图片
	Bitmap _bitmap = null;

	/**
	 * Bitmap from the initial drawable; setImgUrl shows it while loading and never recycles it.
	 */
	Bitmap _original = null;

	/**
	 * Set by setImgUrl(String) and cleared only when loadImage starts, so handler case 1 is
	 * skipped until a download begins.
	 */
	private boolean _ignore = false;// 是否忽略当前显示图片 默认不忽略

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				// After a download, the bitmap is applied only when _ignore is false.
				if(!_ignore)
				{
					if(_bitmap == null)
						Log.d(TAG, "null drawable");
					else
					{
						_bitmap = cutBmp(_bitmap);
						setImageBitmap(_bitmap);
					}
					if(pb != null)
					{
						pb.setVisibility(View.GONE);
						SimpleNetImageView.this.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 2:
				_bitmap = cutBmp(_bitmap);

				setImageBitmap(_bitmap);
				break;
			}
			super.handleMessage(msg);
		}
	};


	private ProgressBar pb;

	public SimpleNetImageView(Context context)
	{
		super(context);
		// 记录原始图片
		initOriginal();
	}

	public SimpleNetImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// 记录原始图片
		initOriginal();
	}

	public void setTempImage(int iconID)
	{
		tempImage = iconID;

		initOriginal();
	}

	private void initOriginal()
	{
		// Assumes the drawable is a BitmapDrawable; any other drawable type throws
		// ClassCastException.
		if(getDrawable() != null)
			_original = ((BitmapDrawable)getDrawable()).getBitmap();
	}

	/**
	 * 设置图片url
	 * @param imgUrl
	 */
	public void setImgUrl(String imgUrl)
	{
		// 忽略当前的图片 等待重新绑定图片
		_ignore = true;
		Log.d(TAG, "setImgUrl:" + imgUrl);

		_imgUrl = imgUrl;

		// The placeholder is shown before the old bitmap is recycled, so the view never draws a
		// recycled bitmap.
		setImageBitmap(_original);

		_imgUrl = imgUrl;

		if(_bitmap != null && _bitmap != _original)
		{
			_bitmap.recycle();
			_bitmap = null;
		}

		displayImage();
	}

	/**
	 * 设置图片url,并设置需要裁剪
	 * @param imgUrl
	 */
	public void setImgUrl(String imgUrl, int cut)
	{
		Log.d(TAG, "setImgUrl:" + imgUrl);
		setImageBitmap(_original);
		_imgUrl = imgUrl;

		if(_bitmap != null && _bitmap != _original)
		{
			_bitmap.recycle();
			_bitmap = null;
		}


		_cut = cut;

		displayImage();
	}

	public void displayImage()
	{
		View v = (View)this.getParent();

		if(v != null)
		{
			pb = null;
		}

		if(_imgUrl != null && _imgUrl.length() >= 1) // 有网络Url
		{
			if(pb != null)
			{
				pb.setVisibility(View.VISIBLE);
				this.setVisibility(View.INVISIBLE);
			}

			// Replaces _bitmap on every call, so a cached result always wins over the bitmap held
			// from an earlier call.
			_bitmap = Util.catcheImg(_imgUrl, _original);
			if(_bitmap == null)
			{
				loadImage(_imgUrl);
			}
		}
		else
		{
			this.setImageResource(tempImage);

			if(pb != null)
			{
				pb.setVisibility(View.GONE);
				this.setVisibility(View.VISIBLE);
			}
		}

		// A bitmap already in hand is applied through message 2 on the handler's thread.
		if(_bitmap != null)
		{
			if(pb != null)
			{
				pb.setVisibility(View.GONE);
				this.setVisibility(View.VISIBLE);
			}
			Message msg = new Message();
			msg.what = 2;

			handler.sendMessage(msg);

		}
	}

	/**
	 * 在线程中加载url地址的图片
	 * @param url 图片的url地址
	 */
	private void loadImage(final String url)
	{
		_ignore = false;

		new Thread()// 下载bitmap
		{
			public void run()
			{
				try
				{
					URL imUrl = new URL(url);

					URLConnection conn = imUrl.openConnection();

					InputStream is = conn.getInputStream();

					// If the URL changed while connecting, the download stops here, yet finally
					// still posts message 1.
					if(_ignore || !url.equalsIgnoreCase(_imgUrl))
					{
						is.close();
						return;
					}

					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						int length = conn.getContentLength();
						// A length of -1 means unknown, which takes the decodeStream branch.
						if(length >= 0)
						{
							byte[] imgData = new byte[length];

							byte[] temp = new byte[512];
							int readLen = 0;
							int destPos = 0;

							// Chunks are at most 512 bytes and capped by the bytes remaining; for
							// 1300 bytes the reads are 512, 512 and 276.
							while(destPos < imgData.length && (readLen = is.read(temp, 0, Math.min(temp.length, imgData.length - destPos))) > 0)
							{
								System.arraycopy(temp, 0, imgData, destPos, readLen);
								destPos += readLen;
							}

							Bitmap img = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

							Util.saveFile(img, URLEncoder.encode(url, "utf-8"));
						}
						else
						{
							Bitmap img = BitmapFactory.decodeStream(is);

							Util.saveFile(img, URLEncoder.encode(url, "utf-8"));
						}

						// The shown bitmap is the one Util.catcheImg returns after saving, not the
						// decoded img.
						_bitmap = Util.catcheImg(_imgUrl, _original);
					}
					is.close();

				}
				catch(MalformedURLException e)
				{
					// On failure the current drawable, normally the placeholder, becomes _bitmap,
					// so message 1 reapplies it.
					_bitmap = LocalMeth.drawableToBitmap(SimpleNetImageView.this.getDrawable());
					e.printStackTrace();
				}
				catch(IOException e)
				{
					_bitmap = LocalMeth.drawableToBitmap(SimpleNetImageView.this.getDrawable());
					e.printStackTrace();
				}
				finally
				{
					// Runs on every path, so the view always receives message 1.
					Message m = new Message();
					m.what = 1;
					m.obj = url;
					handler.sendMessage(m);
				}
			}
		}.start();
	}

	private Bitmap cutBmp(Bitmap bitmap)
	{
		// 是否需要裁剪图片
		if(_cut > 0)
		{
			Bitmap desBitmap = null;
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();

			// The square's side is the shorter edge: a 300x200 image gives a 200x200 crop from
			// (0,0), and equal sides take the else branch.
			if(width < height)
			{
				// 裁剪
				desBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, width);
			}
			else
			{
				// 裁剪
				desBitmap = Bitmap.createBitmap(bitmap, 0, 0, height, height);
			}

			if(bitmap != null)
			{
				if(bitmap != null && !bitmap.isRecycled())
				{
					// Bitmap.createBitmap can return the source itself when the crop covers it
					// whole, for example a 200x200 image, so it is recycled only when a new bitmap
					// was made.
					if(bitmap != desBitmap)
						bitmap.recycle();
					bitmap = desBitmap;
				}
			}
		}
		return bitmap;
	}
}
