/*
 * Supplies inline images for HTML text shown in one TextView. getDrawable first looks for a
 * bundled drawable named "chat" plus the file name, then for a same-named file in the cache
 * directory; either one is sized to 18sp square. When neither exists, it returns a placeholder
 * URLDrawable, starts ImageLoader on the URL with this object as callback, and stores the
 * placeholder under that URL. onImageLoadComplete swaps the loaded image into that placeholder and
 * redraws, but only while the TextView's tag still equals the position given at construction.
 */
package com.norvavel.ule.lifepay.ule.xmpp.parse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.lifepay.ule.xmpp.icon.DownloadExpressionTask;
import com.norvavel.ule.ui.view.image.ImageLoader;
import com.norvavel.ule.ui.view.image.ImageLoaderCompleteCallback;

import java.io.File;
import java.util.HashMap;

public class UleImageGetter implements Html.ImageGetter, ImageLoaderCompleteCallback {
    private HashMap<String, URLDrawable> drawables;// 缓存对象
    /**
     * Compared with textView.getTag() so that a load finishing after the view's tag changed is
     * ignored.
     */
    private Integer tag;
    private TextView textView;// 作用域
    
    public UleImageGetter(int position, TextView v) {
        drawables = new HashMap<String, URLDrawable>();
        tag = position;
        textView = v;
    }
    
    @Override
    public Drawable getDrawable(String source) {
        Context c = textView.getContext();
        Drawable drawable = getFromFile(source);
        if (drawable != null) {
            drawable.setBounds(0, 0, UtilTools.sp2px(c, 18.0f), UtilTools.sp2px(c, 18.0f));
        } else {
            drawable = c.getResources().getDrawable(R.drawable.loading1_40_40);
            drawable = new URLDrawable(drawable, UtilTools.sp2px(c, 18.0f));
            ImageLoader.INSTANCE.loadImage(source, this, UtilTools.getCacheDir(textView.getContext()), null);
            // Keyed by source, so a second request for the same source replaces the earlier
            // placeholder and only the latest one gets the loaded image.
            drawables.put(source, (URLDrawable) drawable);
        }
        return drawable;
    }

    @Override
    public void onImageLoadComplete(Drawable d, String url) {
        // Integer.equals matches only an Integer tag of the same value; any other tag type never
        // matches.
        if (tag.equals(textView.getTag())) {
            URLDrawable drawable = drawables.get(url);
            if (drawable != null) {
                drawable.setDrawable(d);
                textView.invalidate();
            }
        }
    }

    @Override
    public void onImageLoadFailure(String url) {
        
    }
    
    /**
     * Takes the text after the last '/'; for example ".../faces/smile.png" gives "smile.png". A
     * null URL, or one whose only '/' is at index 0 or has none, gets a name built from the
     * current time with ".tmp".
     */
    private String getFileByUrl(String url) {
        String fileName = "";
        if (url == null) {
            fileName = String.valueOf(System.currentTimeMillis()) + ".tmp";
        } else {
            int position = url.lastIndexOf("/");
            if (position > 0) {
                fileName = url.substring(position + 1);
            } else {
                fileName = String.valueOf(System.currentTimeMillis()) + ".tmp";
            }
        }
        return fileName;
    }

    /**
     * 判断是否存在这图，存在就取
     */
    private Drawable getFromFile(String url) {
        Drawable temp = null;
        // Without a '.' after the last '/', the whole last segment is used. Example:
        // ".../smile.png" gives "smile", which is looked up as drawable "chatsmile".
        int start = url.lastIndexOf("/") + 1;
        int end = url.lastIndexOf(".");
        String fileName = url.substring(start, end >= start ? end : url.length());
        int res = DownloadExpressionTask.getResValue("chat" + fileName);
        if (res != -1) {// 如果存在res中
            Context c = textView.getContext();
            temp = c.getResources().getDrawable(res);
            temp.setBounds(0, 0, UtilTools.sp2px(c, 18.0f), UtilTools.sp2px(c, 18.0f));
        } else {
            // Looks in the cache directory under the name getFileByUrl derives from the URL.
            String path = UtilTools.getCacheDir(textView.getContext()) + "/" + getFileByUrl(url);
            File imageFile = new File(path);
            if (!imageFile.exists()) {
                temp = null;
            } else {
                // 缓存目录中存在该文件就读取，否则返回NULL
                temp = Drawable.createFromPath(path);
            }
        }
        return temp;
    }
}
