/*
 * Caps an EditText at 500 characters and, when counterView is set, shows how many characters
 * remain.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public final class LengthLimitWatcher
  implements TextWatcher
{
  CharSequence previousText;
  TextView counterView = null;
  EditText editText = null;
  int maxLength;

  public LengthLimitWatcher(EditText _editText)
  {
    editText = _editText;
    maxLength = 500;
    counterView = null;
  }

  @Override
  public final void afterTextChanged(Editable text) {
    int len = text.length();
    // Text pasted past the cap is cut: 520 characters lose indexes 500 to 519.
    if (len > maxLength)
      text.delete(maxLength, len);
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
    previousText = s;
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count)
  {
    if (counterView != null)
      counterView.setText("" + (maxLength - s.length()));
  }
}
