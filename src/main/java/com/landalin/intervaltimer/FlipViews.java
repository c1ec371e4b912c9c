/*
 * Pairs two views as the two faces of a 3D flip driven by Flip3d, exposing visibility, click
 * handling and animation control for both at once. The two-view constructor hides the second view
 * and creates the animator. setViews alone leaves flip3d unset, so startFlip3d and stopFlip3d need
 * that constructor.
 */
package com.landalin.intervaltimer;

import android.graphics.Bitmap;
import android.view.View;

import com.landalin.animation.Flip3d;

public class FlipViews {

	View firstView;
	View secondView;
	Flip3d flip3d;
	
	public FlipViews() {}
	
	public FlipViews(View view1, View view2) {
		setViews(view1, view2);
		firstView.setClickable(true);
		secondView.setClickable(true);   
		// Only the first face is shown until a flip reveals the second.
		secondView.setVisibility(View.GONE);
		flip3d = new Flip3d(firstView, secondView, 5);
	}
	
	public void setVisibility(int visibility) {
		firstView.setVisibility(visibility);
		secondView.setVisibility(visibility);
	}
	
	public void setViews(View view1, View view2) {
		firstView = view1;
		secondView = view2;
	}
	
	public void startFlip3d() {
		flip3d.run();
	}
	
	public void stopFlip3d() {
		flip3d.stop();
	}
	
	public void setOnClickListener(View.OnClickListener listener) {
		firstView.setOnClickListener(listener);
		secondView.setOnClickListener(listener);
	}
	
	/**
	 * Must be called before getBitmap, which reads the first view's drawing cache.
	 */
	@SuppressWarnings("deprecation")
	public void prepearToSave()
	{
		firstView.setDrawingCacheEnabled(true);
	}
	
	@SuppressWarnings("deprecation")
	public Bitmap getBitmap() {
		return firstView.getDrawingCache();		
	}
	
	/**
	 * Clears any running animation first so it cannot change either view after hiding.
	 */
	public void remove() {
	    firstView.clearAnimation();
        firstView.setVisibility(View.GONE);
        secondView.clearAnimation();
        secondView.setVisibility(View.GONE);
	}
}
