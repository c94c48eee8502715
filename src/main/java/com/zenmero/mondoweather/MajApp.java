package com.zenmero.mondoweather;

import wm.android.lybrary.WMApp;

/**
 * The weather screens' application, as MainActivityFrag hands it to HTTPManager.initHTTPManager.
 */
public class MajApp extends WMApp {
}
