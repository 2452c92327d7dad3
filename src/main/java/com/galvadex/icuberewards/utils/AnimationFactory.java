package com.galvadex.icuberewards.utils;

import android.view.View;
import android.widget.ViewAnimator;

/**
 * Card flip between the children of a ViewAnimator: the shown child turns edge-on about its
 * vertical axis, then the next child turns in from the other side.
 */
public class AnimationFactory {

	/**
	 * Each direction holds the angle the shown child turns to.
	 */
	public enum FlipDirection {
		RIGHT_LEFT(-90f);

		private final float mDegrees;

		FlipDirection(float degrees) {
			mDegrees = degrees;
		}
	}

	private static final long HALF_FLIP_DURATION = 250;

	/**
	 * Shows the next child with a flip. The animator is activated until the flip ends, which
	 * callers check so that a flip never starts over a running one.
	 */
	public static void flipTransition(final ViewAnimator viewAnimator, FlipDirection direction) {
		final float degrees = direction.mDegrees;

		viewAnimator.setActivated(true);
		viewAnimator.getCurrentView().animate().rotationY(degrees).setDuration(HALF_FLIP_DURATION)
				.withEndAction(new Runnable() {

					@Override
					public void run() {
						View outView = viewAnimator.getCurrentView();
						viewAnimator.showNext();
						outView.setRotationY(0f);

						View inView = viewAnimator.getCurrentView();
						inView.setRotationY(-degrees);
						inView.animate().rotationY(0f).setDuration(HALF_FLIP_DURATION)
								.withEndAction(new Runnable() {

									@Override
									public void run() {
										viewAnimator.setActivated(false);
									}
								});
					}
				});
	}
}
