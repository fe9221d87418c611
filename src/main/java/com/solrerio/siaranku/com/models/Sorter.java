/*
 * Sorts a list of ClassViewer in place so that higher levels come first, using bubble sort over
 * the level that each viewer's getLvl string maps to. bubleSort stores the list in the field that
 * sort and swapBuble then work on, so it must run before either of them.
 */
package com.solrerio.siaranku.com.models;

import android.util.Log;

import java.util.ArrayList;

public class Sorter {
    ArrayList<ClassViewer> LVisitor;

    public void bubleSort(ArrayList<ClassViewer> LVisitor){
        this.LVisitor = LVisitor;
        int L = 0;
        int R = LVisitor.size() - 1;
        sort(L, R);
    }

    /**
     * Each outer pass carries the lowest-level item in range down to index i. Ties are not
     * swapped, so equal levels keep their order. An empty list gives R = -1 and no passes.
     */
    void sort(int L, int R){
        for(int i = R; i > 0; i--)
            for (int j = L; j < i; j++){

                ClassViewer viewer = LVisitor.get(j);
                ClassViewer nextViewer = LVisitor.get(j+1);

                if(getLevel(viewer.getLvl()) < getLevel(nextViewer.getLvl())){
                    swapBuble(j, j+1);
                }
            }
    }

    void swapBuble(int L, int R){
        ClassViewer temp = LVisitor.get(L);
        LVisitor.set(L, LVisitor.get(R));
        LVisitor.set(R, temp);
    }

    int getLevel(String stringLevel){
        int level = 1;
        Log.d("Sorter", "level : "+stringLevel);
        // Strings such as Newbie05 take their last digit, giving 5.
        if(stringLevel.toLowerCase().contains("newbie0") && !stringLevel.toLowerCase().equals("newbie10")){
            level = Integer.parseInt(stringLevel.charAt(stringLevel.length()-1)+"");
        }else if(stringLevel.length() > 1){
            switch (stringLevel.toLowerCase()){
                case "newbie":
                    level = 1;
                    break;
                case "follower":
                    level = 11;
                    break;
                case "fans":
                    level = 21;
                    break;
                case "groupies":
                    level = 31;
                    break;
                case "fanatic":
                    level = 41;
                    break;
                case "diehard":
                    level = 51;
                    break;
                case "champion":
                    level = 61;
                    break;
                default:
                    // Other strings are read as ending in a two-digit level: Follower15 gives 15,
                    // while a non-digit ending such as Fans9x gives 1.
                    String lvlString = stringLevel.substring(stringLevel.length()-2, stringLevel.length());
                    level = 1;
                    if(lvlString.matches("^\\d+$"))
                        level = Integer.parseInt(lvlString);
                    break;
            }
        }else {
            // Strings of length 0 or 1 get level 0.
            level = 0;
        }

        return level;

    }
}
