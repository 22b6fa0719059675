/*
 * Converts raw meter and calorie integers into display numbers and strings, choosing miles or
 * kilometers from App.isMile(). The static helpers build device-style text by splitting integers
 * into whole and fractional digits. The shared instance from getDefault provides toDistance, which
 * converts through m2Mile or m2Km, can truncate, and then formats the result.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import com.cymetro.wankasportwristlet.App;

public class UnitHelper {
    /**
     * Volatile so that the double-checked locking in getDefault never hands another thread a
     * partly built instance.
     */
    private static volatile UnitHelper sDefault;

    public static UnitHelper getDefault(){
        if (sDefault==null){
            synchronized (UnitHelper.class){
                if (sDefault==null){
                    sDefault = new UnitHelper();
                }
            }
        }
        return sDefault;
    }

    public static double mile(double kilo){
        // Fixed factor: 10 km gives 6.21.
        return kilo*0.621;
    }
    public static double roundDown(double value,int decimals){
        double scale = Math.pow(10,decimals);
        // The int cast truncates toward zero rather than rounding: roundDown(1.239, 2) is 123/100
        // = 1.23.
        return ((int)(value*scale))/scale;
    }


    public static String toDistanceForDev(int distance) {
        // Distance is in meters and decimal holds hundredths of a km: 12345 gives 345/10 = 34, so
        // "12.34". 5050 gives 5, which the zero-pad branch turns into "5.05".
        int decimal = distance%1000/10;
        int integer = distance/1000;
        if (decimal<10){
            return integer+".0"+decimal;
        }else {
            return integer+"."+decimal;
        }
    }
    public static String toCalorieForDev(int calorie) {
        // Keeps only the tenths digit: 2567 gives "2.5".
        int decimal = calorie%1000/100;
        int integer = calorie/1000;
        return integer+"."+decimal;
    }

    public String toDistance(int distance ,boolean isDev) {
        double d;
        if (App.isMile()) {
            d = m2Mile(distance);
        } else {
            d = m2Km(distance);
        }
        // Truncating before %.2f stops the format from rounding up: 1239 m gives 1.239, then 1.23,
        // instead of "1.24".
        if (isDev){
            d = roundDown(d,2);
        }
        return String.format("%.2f", d);
    }

    private  double m2Km(int distance) {
        return ((double) distance) / 1000;
    }
    public static double m2Mile(int distance) {
        return ((double) distance) / 1000*0.621;
    }

}
