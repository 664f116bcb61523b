/*
 * ImageView that is laid out as a square; the constructors only pass through to ImageView.
 */
package com.syvetor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super (context);
    }
    
    public SquareImageView(Context context, AttributeSet attributes){
        super(context, attributes);
    }
    
    public SquareImageView(Context context, AttributeSet attributes, int defStyle){
        super(context, attributes, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height ImageView measured is replaced by its width, so a view 300 wide is measured
        // 300 by 300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
