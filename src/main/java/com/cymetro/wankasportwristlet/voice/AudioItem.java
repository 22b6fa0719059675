/*
 * Turns a spoken word or a number into a list of playable clip names. An AudioItem pairs a key
 * from AudioIDs with a language and a voice gender, and toPlayAbleId joins them into an asset file
 * name. itemsFromNumber reads a number grouped by ten-thousands. itemsFromInt splits the integer
 * part into a ten-thousands group and a lower four-digit group, and itemsFrom4Int speaks each
 * group with hundred and thousand words and single zeros for gaps, using checkZero to drop words
 * for trailing zeros. The fractional part then follows digit by digit, and every item in a
 * returned list carries the same gender and language.
 */
package com.cymetro.wankasportwristlet.voice;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class AudioItem {
    public static final int Gender_Male = 0;
    public static final int Gender_FeMale = 1;
    public static final int Lan_En = 0;
    public static final int Lan_Ch = 1;
    private int lan;
    private int gender;
    private String audioId;
    /**
     * The constructor defaults to Chinese and female; buildOne overwrites all three fields.
     */
    public AudioItem(){
        lan = Lan_Ch;
        gender=Gender_FeMale;
    }

    /**
     * Builds "<lan>_<gender>_<audioId>.mp3", for example "en_male_kcal.mp3". It returns null when
     * lan or gender holds a value other than the two defined constants, or when audioId is null.
     */
    public String toPlayAbleId() {
        String lanSting=null;
        if(lan==Lan_Ch){
            lanSting="ch";
        }else if(lan==Lan_En){
            lanSting="en";
        }
        String genderString=null;
        if(gender==Gender_Male){
            genderString = "male";
        }else if(gender==Gender_FeMale){
            genderString="female";
        }

        if(genderString!=null&&lanSting!=null&&audioId!=null){
            return lanSting+"_"+genderString+"_"+audioId+".mp3";
        }

        return null;
    }

    public static AudioItem buildOne(String audioId,int gender,int lan){
        AudioItem item = new AudioItem();
        item.audioId=audioId;
        item.gender=gender;
        item.lan=lan;
        return item;
    }

    @SuppressLint("DefaultLocale")
    public static List<AudioItem> itemsFromNumber(double num,int gender,int lan){
        List<AudioItem> items = new ArrayList<AudioItem>();
        // Only a value with a positive fractional part counts as float; whole numbers skip the
        // decimal branch and produce no point word.
        boolean isFloat = num-(int)num>0;
        int intPart = (int)num;
        if(isFloat){
            // The integer part is taken after rounding to two decimals so that it agrees with the
            // %.2f text below: 3.999 rounds to 4.00, which gives 4 rather than 3, followed by
            // point, zero, zero.
            intPart = (int)BigDecimal.valueOf(num).setScale(2, RoundingMode.HALF_UP).doubleValue();
        }
        items.addAll(itemsFromInt(intPart,gender,lan));
        String numString;
        if(isFloat){
            // Two fractional digits are always formatted, so 2.5 becomes "2.50" and is read as 2,
            // point, 5, 0.
            numString = String.format("%.2f",num);
        }else{
            numString = String.format("%d",(int)num);
        }
        // Fractional digits are read one by one after the decimal point
        int floatIndex = numString.indexOf('.');
        if(floatIndex>=0){
            for(int i=floatIndex;i<numString.length();i++){
                int charNow = numString.charAt(i);
                if(charNow=='.'){
                    items.add(AudioItem.buildOne(AudioIDs.audio_id_point,gender,lan));
                }else{
                    String[] num_0_9_id={
                            AudioIDs.audio_id_0,
                            AudioIDs.audio_id_1,
                            AudioIDs.audio_id_2,
                            AudioIDs.audio_id_3,
                            AudioIDs.audio_id_4,
                            AudioIDs.audio_id_5,
                            AudioIDs.audio_id_6,
                            AudioIDs.audio_id_7,
                            AudioIDs.audio_id_8,
                            AudioIDs.audio_id_9,
                    };
                    items.add(AudioItem.buildOne(num_0_9_id[charNow-(int)'0'],gender,lan));
                }
            }
        }

        return items;
    }

    // Splits the number into groups of four digits from the right, appending the ten-thousands unit to the higher group
    private static List<AudioItem> itemsFromInt(int num,int gender,int lan) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        String numString = String.valueOf(num);
        List<List<AudioItem>> itemsStack = new ArrayList<List<AudioItem>>();
        // Only the lowest eight digits are kept, so 123456789 is read as 23456789; this caps the
        // loop at two groups, and unitIds, which has two entries, is never indexed past its end.
        if(numString.length()>8){
            numString = numString.substring(numString.length()-8);
        }
        int unit_index=0;
        String[] unitIds={"",AudioIDs.audio_id_ten_thousands};
        while (true){
            // i lands just before the last four digits, and clamping it to -1 makes a final short
            // group start at index 0. For "123456" the first pass takes "3456" and leaves "12",
            // the second takes "12" and leaves "", and the third finds an empty group and stops.
            int i = numString.length()-1-4;
            if(i<-1){
                i=-1;
            }
            String subString = numString.substring(i+1,i+1+Math.min(4,numString.length()));
            numString = numString.substring(0,i+1);
            if(subString.length()==0){
                break;
            }else{
                List<AudioItem> subItems = new ArrayList<AudioItem>();
                // An all-zero group with higher digits still left is silent, so 50000 becomes 5
                // ten_thousands; a lone "0" with nothing above it is still read as zero.
                if(!(numString.length()>0 && subString.matches("0+"))){
                    subItems.addAll(itemsFrom4Int(subString,gender,lan));
                }
                String unitString = unitIds[unit_index];
                if(unitString.length()>0){
                    subItems.add(AudioItem.buildOne(unitString,gender,lan));
                }
                // Groups are stacked lowest first and replayed in reverse below, so the
                // ten-thousands group is spoken first.
                itemsStack.add(subItems);
            }
            unit_index++;
        }
       for (int i=itemsStack.size()-1;i>=0;i--){
           List<AudioItem> subItems = itemsStack.get(i);
           items.addAll(subItems);
       }

        return items;
    }

    /**
     * Reads a group of up to four digits right to left and inserts each word at the front; pos is
     * the place, from 0 for ones to 3 for thousands. A zero adds one zero word, and a zero whose
     * right neighbour is also zero replaces the earlier zero word. So "1005" becomes 1 thousand 0
     * 5, and "0050" becomes 0 50.
     */
    private static List<AudioItem> itemsFrom4Int(String _4IntString,int gender,int lan) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        String numString = _4IntString;

        String[] num_0_9_id={
                AudioIDs.audio_id_0,
                AudioIDs.audio_id_1,
                AudioIDs.audio_id_2,
                AudioIDs.audio_id_3,
                AudioIDs.audio_id_4,
                AudioIDs.audio_id_5,
                AudioIDs.audio_id_6,
                AudioIDs.audio_id_7,
                AudioIDs.audio_id_8,
                AudioIDs.audio_id_9,
                };

        String[] num_10_90_id={
                AudioIDs.audio_id_10,
                AudioIDs.audio_id_20,
                AudioIDs.audio_id_30,
                AudioIDs.audio_id_40,
                AudioIDs.audio_id_50,
                AudioIDs.audio_id_60,
                AudioIDs.audio_id_70,
                AudioIDs.audio_id_80,
                AudioIDs.audio_id_90,
        };

        int pos=0;
        for(int i=numString.length()-1;i>=0;i--){
            int charThis = numString.charAt(i);
            // charPrev is the digit to the right; 0xFF matches no digit, so the ones place never
            // sees a zero neighbour.
            int charPrev = 0xFF;
            if(i<numString.length()-1){
                charPrev = numString.charAt(i+1);
            }
            if(pos==0){
                items.add(0,buildOne(num_0_9_id[charThis-(int)'0'],gender,lan));
            }
            if(pos==1){
                // A zero ones digit clears the list before the tens word goes in, so "20" is read
                // as 20 rather than 20 0.
                checkZero(numString, i, items);
                if(charThis=='0'){
                    items.add(0,buildOne(num_0_9_id[charThis-(int)'0'],gender,lan));
                }else{
                    // The tens digit minus one indexes the 10 to 90 keys, so 5 selects "50" and
                    // "15" becomes 10 5.
                    items.add(0,buildOne(num_10_90_id[charThis-(int)'0'-1],gender,lan));
                }
            }

            if(pos==2){
                if(charThis=='0'){
                    if(charPrev=='0'){
                        items.remove(0);
                    }
                    items.add(0,buildOne(num_0_9_id[charThis-(int)'0'],gender,lan));
                }else{
                    // When every lower digit is zero, their words are cleared, so "100" reads as 1
                    // hundred and "1000" as 1 thousand.
                    checkZero(numString,i,items);
                    items.add(0,buildOne(AudioIDs.audio_id_hundred,gender,lan));
                    items.add(0,buildOne(num_0_9_id[charThis-(int)'0'],gender,lan));
                }
            }

            if(pos==3){
                if(charThis=='0'){
                    if(charPrev=='0'){
                        items.remove(0);
                    }
                    items.add(0,buildOne(num_0_9_id[charThis-(int)'0'],gender,lan));
                }else{
                    checkZero(numString,i,items);
                    items.add(0,buildOne(AudioIDs.audio_id_thousand,gender,lan));
                    items.add(0, buildOne(num_0_9_id[charThis - (int) '0'], gender, lan));
                }
            }

            pos++;
        }
        return items;
    }

    // Drops the spoken lower digits when every digit right of index is zero
    private static void checkZero(String numString, int index, List<AudioItem> items) {
        String rightString = numString.substring(index + 1);
        boolean allZero = true;
        int start_zero_index=999;
        int end_zero_index=-1;
        for (int j=0;j<rightString.length();j++){
            if(rightString.charAt(j)!='0'){
                allZero = false;
            }else{
                if(j<start_zero_index){
                    start_zero_index = j;
                }
                if(j>end_zero_index){
                    end_zero_index = j;
                }
            }
        }
        // At this point the list holds only words for digits right of index, so clearing it
        // removes exactly those.
        if(allZero){
            items.clear();
        }
    }


}
