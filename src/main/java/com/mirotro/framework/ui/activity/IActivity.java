/*
 * Lets the base activity set a screen's title through SetTitle.
 */
package com.mirotro.framework.ui.activity;

/**
 * What every screen of the app offers its base activity.
 */
public interface IActivity {
	void SetTitle(CharSequence title);
}
