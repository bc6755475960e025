/*
 * Common fragment base type for the app manager's tab pages.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.support.v4.app.Fragment;

public abstract class TabFragment extends Fragment
{
}
