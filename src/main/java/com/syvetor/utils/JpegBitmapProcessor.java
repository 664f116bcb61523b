package com.syvetor.utils;

import android.graphics.Bitmap;

public class JpegBitmapProcessor implements com.b.a.b.g.a {

	@Override
	public Bitmap a(Bitmap bmp) {
		
		bmp.compress(Bitmap.CompressFormat.JPEG, 60, null);
		// The same bitmap instance is returned with its pixels unchanged.
		return bmp;
	}

}
