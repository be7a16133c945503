/*
 * Registers itself, after the cocos2d-x setup, with WydExtenderBase (whose main-thread and
 * GL-thread helpers use it) and with WZLocation.
 */
package com.privelix.threeinone;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import wyd.adapter.WydExtenderBase;
import wyd.android.ui.WZLocation;

public class ThreeInOneActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WydExtenderBase.setActivity(this);
		WZLocation.setActivity(this);
	}
}
