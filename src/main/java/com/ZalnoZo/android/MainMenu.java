/*
 * Builds the options menu and acts on selections. AddMenus adds items by the constant ids with
 * string-resource titles. MenuAction maps a chosen id to loading a page in travel.mainWebView,
 * starting another activity, or finishing the calling activity.
 */
package com.ZalnoZo.android;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

public class MainMenu {
	/**
	 * These ids are what MenuAction matches on. Items are added with order Menu.NONE, so they
	 * appear in insertion order.
	 */
	final static public int MENU_FOOTMARK = 5;
	final static public int MENU_HELP = 2;
	final static public int MENU_EULA = 6;
	final static public int MENU_SIGNIN = 4;
	final static public int MENU_ABOUT = 3;
	final static public int MENU_EXIT = 1;

	static public void AddMenus(Menu menu) {
		menu.add(Menu.NONE, MENU_FOOTMARK, Menu.NONE, R.string.MENU_FOOTMARK);
		menu.add(Menu.NONE, MENU_HELP, Menu.NONE, R.string.MENU_HELP);		
		menu.add(Menu.NONE, MENU_EULA, Menu.NONE, R.string.MENU_EULA);
		menu.add(Menu.NONE, MENU_SIGNIN, Menu.NONE, R.string.MENU_SIGNIN);
		menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, R.string.MENU_EXIT);
	}
	
	static public boolean MenuAction(Activity activity, MenuItem menuItem) {
		boolean handled = true;
		Intent intent;
		
		switch (menuItem.getItemId()) {
		case MENU_FOOTMARK:
			// The record screen opens only if travel.checkLogin(null) passes. This case returns
			// false even when the activity is started.
			if (travel.checkLogin(null)) {
				intent = new Intent(activity, RecordActivity.class);
				activity.startActivity(intent);
			}
			handled = false;
			break;
			
		case MENU_HELP:
			// clearCache(true) also removes disk-cached files, so the help page is fetched again.
			travel.mainWebView.clearCache(true);
			travel.mainWebView.loadUrl(travel.URL_HELP);
			break;

		case MENU_EULA:
			intent = new Intent(activity, DocumentActivity.class);
			// Content and title are passed as string extras under the keys DocumentActivity
			// defines.
			intent.putExtra(DocumentActivity.DOCUMENT_CONTENT, activity.getResources().getString(R.string.DOCUMENTCONTENT_EULA));
			intent.putExtra(DocumentActivity.DOCUMENT_TITLE, activity.getResources().getString(R.string.DOCUMENTTITLE_EULA));
			activity.startActivity(intent);		
			break;
			
		case MENU_SIGNIN:
			travel.mainWebView.loadUrl(travel.URL_SIGNIN);
			break;
			
		case MENU_ABOUT:
			travel.mainWebView.loadUrl(travel.URL_ABOUT);
			break;
			
		case MENU_EXIT:
			activity.finish();
			break;
			
		// Unknown ids return false.
		default:
			handled = false;
			break;
		}
		
		return handled;
	}
}
