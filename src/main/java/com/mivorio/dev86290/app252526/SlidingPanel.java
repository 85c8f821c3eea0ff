/*
 * A panel that shows or hides itself, sliding vertically and fading out on close, for a timespan
 * read from the styled animationDuration attribute. setOpen does nothing if the requested state
 * equals the current one; otherwise it records the new state first, then changes layout,
 * visibility and animation. The open flag survives instance-state saves as an int and is reapplied
 * on restore without animation.
 */
package com.mivorio.dev86290.app252526;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {

	private int duration = 300;
	private boolean open = false;
	private Animation fadeAnimation = null;


	public SlidingPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray array = context.obtainStyledAttributes(attrs, SlidingPanelStyleable.SlidingPanel, 0, 0);
		// The animation length in milliseconds; 300 ms applies when the attribute is absent.
		duration = array.getInt(R.styleable.SlidingPanel_animationDuration, 300);
		array.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	Animation.AnimationListener animationListener = new PanelAnimationListener(this);

	public final void setOpen(boolean bVisible, boolean bAnimate) 
	{
		if (bVisible == this.open)
			return;

		Rect rect = new Rect();
		// vis is true when any part of the view is on screen; closing slides and fades only then,
		// and otherwise hides the panel at once.
		boolean vis = getLocalVisibleRect(rect);

		Animation panelAnimation = null;
		AnimationSet set = new AnimationSet(true);
		
		// state is changing, animate in/out depending on current visibility
		this.open = bVisible;

		if (this.open)
		{
			// Opening replaces the layout params, so the panel relies on a RelativeLayout parent
			// and is pinned full width to its bottom.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			this.setLayoutParams(params);

			setVisibility(View.VISIBLE);

			if (bAnimate)
				panelAnimation = new TranslateAnimation( 0, 0, this.getHeight(), 0);
		}
		else {
			if (bAnimate && vis) {
				panelAnimation = new TranslateAnimation(0, 0, 0, this.getHeight());
				panelAnimation.setAnimationListener(this.animationListener);

				set.addAnimation(fadeAnimation);
			}
			else
				setVisibility(View.GONE);
		}

		// panelAnimation stays null when bAnimate is false or when closing an off-screen panel, so
		// nothing starts then.
		if (bAnimate && panelAnimation != null) {
			set.addAnimation(panelAnimation);
			set.setDuration(this.duration);
			set.setInterpolator(new AccelerateInterpolator(1.0f));

			startAnimation(set);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.openState = this.open ? 1 : 0;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		// Since open starts false, restoring a closed state returns early and changes nothing.
		setOpen(saved.openState != 0, false);
	}

	static class SavedState extends View.BaseSavedState {
		/**
		 * 1 when open, 0 when closed.
		 */
		int openState;

		SavedState(Parcel in) {
			super(in);
			this.openState = in.readInt();
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(this.openState);
		}

		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
	}
}
