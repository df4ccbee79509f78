/*
 * Supplies images for HTML text shown in one TextView, caching each download as a file on external
 * storage. getDrawable looks for a cached file named after the URL's hash code plus its extension;
 * a decodable file is sized and returned at once, otherwise a URLDrawable holding a loading
 * placeholder is returned and an ImageAsync task downloads to that path. When the task finishes it
 * swaps the real image into the wrapper and resets the TextView's text so the spans are laid out
 * again. Both paths scale the width to 240 dp and keep the aspect ratio.
 */
package com.renvifen.mediapack.allvideo.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.renvifen.mediapack.allvideo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyImageGetter implements Html.ImageGetter {
	private Context context;
	TextView tv;
	DisplayMetrics dis;
	public MyImageGetter(Context context,TextView tv) {
		this.context = context;
		this.tv = tv;
		// Kept for dp-to-pixel sizing, here and inside URLDrawable.
		dis = context.getResources().getDisplayMetrics();
	}

	@Override
	public Drawable getDrawable(String url) {
		// 以url的hash值作为本地缓存文件名
		String imgName = url.hashCode() + "";

		String savePath = Environment.getExternalStorageDirectory().toString();
		String[] st = url.split("\\.");
		// The extension is whatever follows the last dot of the whole URL; a URL with no dot
		// yields the whole URL.
		String imgType = st[st.length - 1];
		String fullpath = savePath + "/" + context.getPackageName() + "/"
				+ imgName + "." + imgType;
		File file = new File(fullpath);
		// A cached file that doesn't decode, e.g. one left half written, is downloaded again.
		Drawable drawable = file.exists() ? Drawable.createFromPath(fullpath) : null;
		if (drawable != null && drawable.getIntrinsicWidth() > 0) {
			int bitWidth = drawable.getIntrinsicWidth();
			int bitHeight = drawable.getIntrinsicHeight();
			// Width is 240 dp in pixels: at 480 dpi, 240*480/160 = 720, so a 400x300 image gets
			// bounds 720x540; bitWidth is known to be above zero here.
			int w = 240 * dis.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
			int h = bitHeight * w / bitWidth;
			drawable.setBounds(0, 0, w, h);
		} else {
			// 缓存不存在时先显示占位图，再异步下载
			Resources res = context.getResources();
			drawable = new URLDrawable(this,res.getDrawable(R.drawable.textloading));
			ImageAsync as = new ImageAsync(this,(URLDrawable) drawable);
			// Passed as path then URL, the order doInBackground reads them in.
			as.execute(fullpath, url);
		}
		return drawable;
	}

	static class ImageAsync extends AsyncTask<String, Void, Drawable> {
		private URLDrawable drawable;
		final MyImageGetter imageGetter;
		public ImageAsync(MyImageGetter wrapper, URLDrawable placeholder) {
			this.imageGetter = wrapper;
			this.drawable = placeholder;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			String fullpath = params[0];
			String source = params[1];
			InputStream is = null;
			HttpGet get;
			try {
				get = new HttpGet(source);
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				// Buffering reads the whole response body into memory before it is written to the
				// file.
				BufferedHttpEntity bfe = new BufferedHttpEntity(entity);
				is = bfe.getContent();
			} catch (Exception e) {
				try {
					if (null != is)
						is.close();
				} catch (Exception e1) {
				}
			}

			// With no stream (the request threw), the placeholder itself is handed back, which
			// onPostExecute recognises and leaves in place.
			if (null == is) {
				return drawable;
			}
			try {
				File f = new File(fullpath);
				String path = f.getParent();
				File directory = new File(path);
				if (!directory.exists()) {
					// Creates the package folder under external storage on the first download.
					directory.mkdirs();
				}
				f.createNewFile();
				OutputStream os = new FileOutputStream(f);
				byte[] buffer = new byte[4 * 1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.flush();
				os.close();
				// May be null if the file does not decode; onPostExecute then keeps the
				// placeholder.
				return Drawable.createFromPath(fullpath);
			} catch (Exception x) {
				return drawable;
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// A failed download hands back the placeholder itself: keep it, don't wrap it in itself.
			if (result != null && result != drawable) {
				drawable.setDrawable(result);
				// Setting the same text again makes the TextView lay out its image spans anew,
				// picking up the wrapper's new bounds.
				imageGetter.tv.setText(imageGetter.tv.getText());
			}
		}
	}

	/**
	 * Stands in for an image until its download finishes: it draws whichever inner drawable it
	 * holds and copies that drawable's computed bounds onto itself, since the text layout sizes
	 * the span from these outer bounds.
	 */
	public static class URLDrawable extends BitmapDrawable{
		private Drawable drawable;
		final MyImageGetter imageGetter;
		public URLDrawable(MyImageGetter getter,Drawable drawable) {
			this.imageGetter = getter;
			setDrawable(drawable);
		}


		final void setDrawable(Drawable drawable) {
			this.drawable = drawable;
			int bitWidth = this.drawable.getIntrinsicWidth();
			int bitHeight = this.drawable.getIntrinsicHeight();
			int w = 240 * imageGetter.dis.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
			int h = 0;
			// An inner drawable reporting zero width gets 120 dp width and zero height instead of
			// a ratio.
			if (bitWidth == 0 ) {
				w = 120 * imageGetter.dis.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
			} else {
				h = bitHeight * w / bitWidth;
			}
			this.drawable.setBounds(0, 0, w, h);
			setBounds(0, 0, w, h);
		}

		@Override
		public void draw(Canvas canvas) {
			drawable.draw(canvas);
		}
	}
}
