package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that zooms and pans by editing its image matrix, drawn with ScaleType.MATRIX.
 */
public class TouchImageView extends ImageView {

	Matrix			matrix;					// main image transformation matrix that implements zooming/panning

	int				touchMode = TouchListener.NONE;			// current touch mode of this widget

	PointF			lastTouch = new PointF(),	// last touch point
					startTouch = new PointF();	// initial touch point

	float			viewWidth,				// the width & height of the view port
					viewHeight;

	float			minZoom = 1.0f, maxZoom = 3.0f, currentZoom = 1.0f; 

	float			imageWidth,				// the intrinsic size of the image
					imageHeight;

	float			contentWidth, 			// dimension of the image part of the view (after centering and geometry fixups)
					contentHeight;


	float			offsetX, offsetY;		// if content is smaller than viewport, these factors will set the offset to center the image

	float			minScrollX, minScrollY;	// maximum scroll (either via pan, or due to viewport being smaller than content)

	float[] 		matrixValues;

	// constructors

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);	// detect button presses...
		this.context  = context;

		scaleDetector = new ScaleGestureDetector(this.context, new TouchScaleListener(this));

		matrix = new Matrix ();
		// This translation does not last, because setScale in onMeasure replaces the whole matrix.
		matrix.setTranslate(1f, 1f);
		matrixValues = new float[9];
		setImageMatrix (matrix);

		setScaleType (ScaleType.MATRIX);
		setOnTouchListener (new TouchListener(this));
	}

	// onMeasure - you know how wide you are

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth  = View.MeasureSpec.getSize (widthMeasureSpec);
		viewHeight = View.MeasureSpec.getSize (heightMeasureSpec);

		// scale images to fit inside the view port
		float ratio = Math.min(viewWidth/imageWidth, viewHeight/imageHeight);
		// The ratio fits the whole image, e.g. a 1080x1920 view and a 540x540 image give min(2,
		// 3.56) = 2, drawing 1080x1080. imageWidth and imageHeight must be nonzero before
		// measuring.
		matrix.setScale (ratio, ratio);
		setImageMatrix (matrix);	

		// reset zoom
		currentZoom = 1.0f; 

		// center image if smaller than the window
		offsetY = (viewHeight - imageHeight*ratio);  
		offsetX = (viewWidth  - imageWidth*ratio);

		// Continuing the example, offsetY = (1920 - 1080) / 2 = 420 and offsetX = 0.
		offsetY /= 2;	 // push down/right by up to this amount to center the excess window
		offsetX /= 2;	 // push down/right by up to this amount to center the excess window
		matrix.postTranslate(offsetX, offsetY);

		// The content size is the scaled image size, 1080x1080 in the example.
		contentWidth  = viewWidth - offsetX * 2;
		contentHeight = viewHeight - offsetY * 2;

		minScrollX = viewWidth * currentZoom  - viewWidth  - offsetX * 2 * currentZoom;
		// At zoom 1 this is -2 * offset, e.g. minScrollY = 1920 - 1920 - 840 = -840.
		minScrollY = viewHeight* currentZoom - viewHeight - offsetY * 2 * currentZoom;
		setImageMatrix (matrix);	
	}

	@Override
	public  void setImageBitmap(Bitmap bitmap) 
	{
		super.setImageBitmap(bitmap);
		if (bitmap != null)
		{
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
		}
	}

	@Override
	public void setImageDrawable (Drawable drawable)
	{
		super.setImageDrawable(drawable);
		// Non-bitmap drawables and null bitmaps keep the previous image size.
		if (drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bd = (BitmapDrawable)drawable;
			if (bd.getBitmap() != null)
			{
				imageWidth = bd.getBitmap().getWidth();
				imageHeight = bd.getBitmap().getHeight();
			}
		}
	}
	@Override
	public void setImageResource(int resId) 
	{
		// Every resource load sets maxZoom back to its default of 3.
		setMaxZoom(3.0f);
		super.setImageResource(resId);
		// Passing the drawable back through setImageDrawable records its bitmap size for
		// onMeasure.
		setImageDrawable(getDrawable());
	}


	// setMaxZoom - change max zoom factor.

	public void setMaxZoom(float zoom)
	{
		maxZoom = zoom;
	}
	

	// allow the inherited implementation to scroll by some intermediate distance
	// only prohibit scrolling past the end of the scrollView

	@Override
	public boolean canScrollHorizontally (int direction)
	{
		matrix.getValues(matrixValues);		// get current scroll
		float currScroll = Math.abs(matrixValues[Matrix.MTRANS_X]);  // absolute distance from left of window to left edge of the image content
		float scaledWidth =  Math.round(contentWidth * currentZoom);

		if (scaledWidth < viewWidth)
			return false;					// no scroll is allowed, image is narrower than the view

		// direction shifts the checks by one pixel, so a scroll that is exactly at an edge reports
		// false.
		if (currScroll - direction <= 0)
			return false;					// can't scroll right any more

		if (currScroll + viewWidth - direction >= scaledWidth)
			return false;					// can't scroll left any more
		return true;
	}  

	ScaleGestureDetector	scaleDetector;
	Context					context;
}
