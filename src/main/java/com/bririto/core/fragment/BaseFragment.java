/*
 * Base fragment that logs each lifecycle, menu and state callback under the concrete subclass's
 * class name and then defers to the support Fragment's own handling. It also offers a shared
 * progress indicator: showProcess finds a LinearLayout with id processBarLayout inside a given
 * view and makes it visible, and closeProcess hides whichever bar showProcess last found.
 * closeProcess therefore has an effect only after showProcess has located a bar.
 */
package com.bririto.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.bririto.core.R;
import com.bririto.core.util.LogUtil;

/**
 * 所有的fragment基类
 */
public class BaseFragment extends Fragment {

	/**进度条*/
	protected LinearLayout processBarLayout;
	
	/**
	 * Repeats the lookup on every call, so the field follows the view passed most recently. When
	 * that view has no processBarLayout, findViewById returns null and the field is cleared. If
	 * the lookup or the cast throws, the previous bar stays in the field.
	 */
	protected void showProcess(View activity) {
		//获取进度条，没有则不显示
		try{
			processBarLayout = (LinearLayout) activity.findViewById(R.id.processBarLayout);
		} catch (Exception ex) {
			LogUtil.logError(this.getClass().toString(), "获取进度条失败", ex);
		}
		if (null != processBarLayout){
			// isShown is also false when an ancestor is hidden, so the bar may be set VISIBLE here
			// and still stay off screen until its parent is shown.
			if(!processBarLayout.isShown()){
				processBarLayout.setVisibility(View.VISIBLE);
			}
		} else {
			LogUtil.logDebug("processBarLayout为空，不显示进度条");
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the bar also stops taking layout space; it does nothing while
	 * no bar has been found.
	 */
	protected void closeProcess() {
		if (null != processBarLayout) {
			processBarLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Logs after the framework handler has run, whereas most callbacks below log before
		// calling super.
		super.onActivityCreated(savedInstanceState);
		LogUtil.logDebug(this.getClass().toString(),"onActivityCreated");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.logDebug(this.getClass().toString(),"onActivityResult");
	}
	@Override
	public void onAttach(Activity activity) {
		// Logging comes first, so the entry is written even if the framework handler throws.
		LogUtil.logDebug(this.getClass().toString(),"onAttach");
		super.onAttach(activity);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.logDebug(this.getClass().toString(),"onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		LogUtil.logDebug(this.getClass().toString(),"onContextItemSelected");
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.logDebug(this.getClass().toString(),"onContextItemSelected");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		LogUtil.logDebug(this.getClass().toString(),"onCreateAnimation");
		return super.onCreateAnimation(transit, enter, nextAnim);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		LogUtil.logDebug(this.getClass().toString(),"onCreateContextMenu");
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LogUtil.logDebug(this.getClass().toString(),"onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * The support Fragment's default returns null, so a subclass must override this to have a view
	 * at all, and that view is what it would pass to showProcess.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logDebug(this.getClass().toString(),"onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
		
	}
	
	@Override
	public void onDestroy() {
		LogUtil.logDebug(this.getClass().toString(),"onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onDestroyOptionsMenu() {
		LogUtil.logDebug(this.getClass().toString(),"onDestroyOptionsMenu");
		super.onDestroyOptionsMenu();
	}
	
	@Override
	public void onDestroyView() {
		LogUtil.logDebug(this.getClass().toString(),"onDestroyView");
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		LogUtil.logDebug(this.getClass().toString(),"onDetach");
		super.onDetach();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		LogUtil.logDebug(this.getClass().toString(),"onHiddenChanged");
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		LogUtil.logDebug(this.getClass().toString(),"onHiddenChanged");
		super.onInflate(activity, attrs, savedInstanceState);
	}
	
	@Override
	public void onLowMemory() {
		LogUtil.logDebug(this.getClass().toString(),"onLowMemory");
		super.onLowMemory();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtil.logDebug(this.getClass().toString(),"onLowMemory");
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		LogUtil.logDebug(this.getClass().toString(),"onOptionsMenuClosed");
		super.onOptionsMenuClosed(menu);
	}
	
	@Override
	public void onPause() {
		LogUtil.logDebug(this.getClass().toString(),"onPause");
		super.onPause();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		LogUtil.logDebug(this.getClass().toString(),"onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onResume() {
		LogUtil.logDebug(this.getClass().toString(),"onResume");
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// outState is passed to super unchanged; this class itself saves nothing, including the
		// progress bar state.
		LogUtil.logDebug(this.getClass().toString(),"onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		LogUtil.logDebug(this.getClass().toString(),"onStart");
		super.onStart();
	}
	
	@Override
	public void onStop() {
		LogUtil.logDebug(this.getClass().toString(),"onStop");
		super.onStop();
	}
	
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState){
		LogUtil.logDebug(this.getClass().toString(),"onViewCreated");
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState){
		LogUtil.logDebug(this.getClass().toString(),"onViewStateRestored");
		super.onViewStateRestored(savedInstanceState);
	}
	
	
}
