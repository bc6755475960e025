/*
 * Maps list positions to section headers and back for a sectioned list. Callers pass parallel
 * arrays: sections[i] is a header title and positions[i] is the first list position of that
 * section, in ascending order. setSections replaces both arrays later. Lookups read only as many
 * offsets as there are titles, so extra trailing offsets are ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.widget.SectionIndexer;

public final class AppSectionIndexer
  implements SectionIndexer
{
  private int maxPosition = 0;
  private String[] sections;
  private int[] positions;

  public AppSectionIndexer(String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    if (paramArrayOfString != null)
    {
      this.sections = paramArrayOfString;
      this.positions = paramArrayOfInt;
      this.maxPosition = maxOf(paramArrayOfInt);
    }
  }

  /**
   * Returns the largest value, or -1 for an empty array.
   */
  private static int maxOf(int[] paramArrayOfInt)
  {
    int i = -1;
    for (int j = 0; j < paramArrayOfInt.length; j++)
      if (paramArrayOfInt[j] > i)
        i = paramArrayOfInt[j];
    return i;
  }

  public final String getSectionTitle(int paramInt)
  {
    int j = this.sections.length;
    int i = -1;
    // Count the section starts that lie at or before the position
    for (int k = 0; (k < j) && (paramInt >= this.positions[k]); k++)
      i++;
    if ((i >= 0) && (i < this.sections.length))
      return this.sections[i];
    return null;
  }

  public final void setSections(String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    this.sections = paramArrayOfString;
    this.positions = paramArrayOfInt;
    this.maxPosition = maxOf(paramArrayOfInt);
  }

  @Override
  public final int getPositionForSection(int paramInt)
  {
    if ((paramInt < 0) || (paramInt >= this.sections.length))
      return -1;
    return this.positions[paramInt];
  }

  @Override
  public final int getSectionForPosition(int paramInt)
  {
    int j;
    if ((paramInt >= 0) && (this.sections.length > 0))
    {
      // Advances while the next section starts at or before the position; with offsets 0, 3, 5,
      // position 4 stops at section 1.
      for (j = 0; (j + 1 < this.sections.length) && (paramInt >= this.positions[j + 1]); j++)
      {
      }
    }
    else
      j = -1;
    return j;
  }

  @Override
  public final Object[] getSections()
  {
    return this.sections;
  }
}
