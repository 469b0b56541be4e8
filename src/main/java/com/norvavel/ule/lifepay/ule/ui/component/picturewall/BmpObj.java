/*
 * Carries one loaded bitmap with its tile type, caller attribute and source URL.
 */
package com.norvavel.ule.lifepay.ule.ui.component.picturewall;

import android.graphics.Bitmap;

public class BmpObj {
    public Bitmap bmp = null;
    public int type = 0;
    public Object attr = null;
    public String url=null;
}
