// Stand-in for MPAndroidChart 2.x Easing: the easing curves that animateX can use.
package com.github.mikephil.charting.animation;

public class Easing {

	public enum EasingOption {
		Linear, EaseInQuad, EaseOutQuad, EaseInCubic, EaseOutCubic
	}

	/** The eased progress of t (0..1). */
	public static float ease(EasingOption option, float t) {
		switch (option) {
		case EaseInQuad:
			return t * t;
		case EaseOutQuad:
			return 1f - (1f - t) * (1f - t);
		case EaseInCubic:
			return t * t * t;
		case EaseOutCubic:
			return 1f - (1f - t) * (1f - t) * (1f - t);
		default:
			return t;
		}
	}
}
