/*
 * Overrides only the failure callback of Universal Image Loader; the other loading callbacks keep
 * SimpleImageLoadingListener's empty behaviour. On failure it turns the failure type into short
 * readable text and passes it to AppUtils.doNothing with an "imageloader " prefix. IconListAdapter
 * creates one per icon load and passes itself as owner.
 */
package com.syvetor.ezforum.adapter;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syvetor.utils.AppUtils;

/** Handler for image loading failures. */
class ImageLoadErrorListener extends SimpleImageLoadingListener {
	
	final IconListAdapter owner;
	ImageLoadErrorListener(IconListAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		String message = "";
		switch (failReason.getType()) {
			case IO_ERROR:
				message = "Input/Output error";
				break;
			case DECODING_ERROR:
				message = "Image can't be decoded";
				break;
			case NETWORK_DENIED:
				message = "Downloads are denied";
				break;
			case OUT_OF_MEMORY:
				message = "Out Of Memory error";
				break;
			case UNKNOWN:
				message = "Unknown error";
				break;
			default:
				break;
		}
		AppUtils.doNothing("imageloader " + message);
	}
}
