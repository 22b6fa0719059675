/*
 * Maps a total points score to one of five grade drawables by threshold: below 500, 500 to 1999,
 * 2000 to 9999, 10000 to 39999, and 40000 or more.
 */
package com.cymetro.wankasportwristlet.util;

import com.cymetro.wankasportwristlet.R;

public class IntegralRulesUtil
{
    public static int GetGradeDrawableResource(int totalIntegral)
    {
        int drawableId = R.drawable.points_01;

        // Negative totals fall in the lowest band.
        if(totalIntegral < 500)
        {
            drawableId = R.drawable.points_01;
        }
        else if(totalIntegral >= 500 && totalIntegral < 2000)
        {
            drawableId = R.drawable.points_02;
        }
        else if(totalIntegral >= 2000 && totalIntegral < 10000)
        {
            drawableId = R.drawable.points_03;
        }
        else if(totalIntegral >= 10000 && totalIntegral < 40000)
        {
            drawableId = R.drawable.points_04;
        }
        else
        {
            drawableId = R.drawable.points_05;
        }
        return  drawableId;
    }
}
