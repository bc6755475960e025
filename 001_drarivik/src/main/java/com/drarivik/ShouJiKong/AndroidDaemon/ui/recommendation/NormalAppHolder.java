/*
 * Plain holder grouping a recommendation item view with its label and button.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.widget.Button;
import android.widget.TextView;

public final class NormalAppHolder {
    public RecommendationNormalAppItemView itemView;
  
    public TextView label;

    public Button button;
}
