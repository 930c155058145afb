/*
 * Holds an ad request's width and height plus the touch coordinates of a press and of its release
 * or slide.
 */
package com.privalio.qingteng.model;

import java.io.Serializable;

public class AdMacroModel implements Serializable {

    public int reqWidth;        //请求宽度
    public int reqHeight;       //请求高度
    public float downX;         //点击x坐标
    public float downY;         //点击y坐标
    public float upX;           //滑动x坐标
    public float upY;           //滑动y坐标

    public AdMacroModel() {
    }

    /**
     * Sets every coordinate to -999, while the no-argument constructor leaves them at 0.
     */
    public AdMacroModel(int reqWidth, int reqHeight) {
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.downX = -999;
        this.downY = -999;
        this.upX = -999;
        this.upY = -999;
    }
}
