package com.syvetor.ezforum.adapter;

import android.view.View;

import com.syvetor.utils.AppUtils;

/** Handler for image loading failures. */
class ImageLoadErrorListener extends com.b.a.b.f.c {
	
	final IconListAdapter owner;
	ImageLoadErrorListener(IconListAdapter owner) {
		this.owner = owner;
	}
	
	/**
	 * Maps the failure reason to a short message. Any unlisted reason leaves it empty, so only
	 * "imageloader " is passed on.
	 */
	@Override
	public void a(String imageUri, View view, com.b.a.b.a.b failReason) {
		String message = "";
		switch (failReason.a()) {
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
