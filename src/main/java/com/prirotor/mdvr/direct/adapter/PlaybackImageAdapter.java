/*
 * Shows one image row for each resource id in ImageUtil.imgResId, taking the bitmap from the
 * memory cache when present and otherwise handing the view to ImageUtil.loadBitmap.
 */
package com.prirotor.mdvr.direct.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.herocms.mdvr.direct.R;
import com.prirotor.mdvr.direct.util.ImageUtil;

public class PlaybackImageAdapter extends BaseAdapter {

	private Context context;

	public PlaybackImageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ImageUtil.imgResId.length;
	}

	@Override
	public Object getItem(int position) {
		return ImageUtil.imgResId[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = null;
		if (null == convertView) {
			item = LayoutInflater.from(context).inflate(
					R.layout.playback_image_item, null);
		} else {
			item = convertView;
		}
		ImageView imageView = (ImageView) item
				.findViewById(R.id.playback_item_image);
		int imgID = ImageUtil.imgResId[position];
		// The cache key is the resource id as a decimal string, so id 42 is looked up as "42"; a
		// miss passes the resources, id and view to loadBitmap.
		Bitmap bitmap = ImageUtil.getBitmapFromMemCache(String.valueOf(imgID));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			ImageUtil.loadBitmap(context.getResources(), imgID, imageView);
		}
		return item;
	}
}
