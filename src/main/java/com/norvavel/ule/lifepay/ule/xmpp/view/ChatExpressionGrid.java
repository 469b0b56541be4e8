/*
 * Builds one emoticon keyboard page as a table of three rows of square cells, each one seventh of
 * the screen width. Construction creates 20 image cells (7, 7 and 6) plus a delete button in the
 * last cell of the third row, and wires the delete click. setData then fills cells in order. For
 * each item it uses a bundled drawable named by def, else one named by the image file without its
 * extension, else it loads path + type + "/" + image as a URL. Clicks go to the listener given to
 * setListener.
 */
package com.norvavel.ule.lifepay.ule.xmpp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.lifepay.ule.xmpp.parse.XMPPIconItem;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatExpressionGrid extends TableLayout {

    private List<XMPPIconItem> expressions; // 表情数据

    private List<UleImageView> imageViews = new ArrayList<UleImageView>();

    private ChatExpressionListener listener; // 事件监听

    /**
     * Stays -1 until initView divides the screen width by 7; for example, 1080 px gives 154 px
     * cells through integer division.
     */
    private int iconWidth = -1;
    private TableRow row1;
    private TableRow row2;
    private TableRow row3;
    private TableRow.LayoutParams iconLayoutParams;
    private ImageView delete;
    /**
     * One params object shared by all three rows: full width and height iconWidth.
     */
    private android.widget.TableLayout.LayoutParams rowLayoutParams;

    private void initView(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;// 取得屏幕宽度，每行7格
        iconWidth = screenWidth / 7;
        // Order matters: iconWidth must be set before the params are built, rows must exist before
        // cells are added to them, and setViewEvents needs the delete view that initIconViews
        // creates.
        initRows(context);
        initIconViews(context);// 初始化视图
        setViewEvents();// 设置事件
    }

    public ChatExpressionGrid(Context context) {
        super(context);
        initView(context);
    }

    public ChatExpressionGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initRows(Context context) {
        rowLayoutParams = new android.widget.TableLayout.LayoutParams(LayoutParams.FILL_PARENT, iconWidth);
        row1 = new TableRow(context);
        row2 = new TableRow(context);
        row3 = new TableRow(context);
        row1.setBackgroundColor(0xfff5f5f5);
        row2.setBackgroundColor(0xfff5f5f5);
        row3.setBackgroundColor(0xfff5f5f5);
        this.addView(row1, rowLayoutParams);
        this.addView(row2, rowLayoutParams);
        this.addView(row3, rowLayoutParams);
    }

    // 初始化表情显示视图
    private void initIconViews(Context context) {
        iconLayoutParams = new TableRow.LayoutParams(iconWidth, iconWidth);
        for (int i = 0; i < 7; i++) {
            UleImageView image = new UleImageView(context);
            image.setPadding(UtilTools.dip2Px(context, 8), UtilTools.dip2Px(context, 8), UtilTools.dip2Px(context, 8),
                    UtilTools.dip2Px(context, 8));
            row1.addView(image, iconLayoutParams);
            imageViews.add(image);
        }
        for (int i = 0; i < 7; i++) {
            UleImageView image = new UleImageView(context);
            image.setPadding(UtilTools.dip2Px(context, 8), UtilTools.dip2Px(context, 8), UtilTools.dip2Px(context, 8),
                    UtilTools.dip2Px(context, 8));
            row2.addView(image, iconLayoutParams);
            imageViews.add(image);
        }
        // Six cells here leave room for the delete button, so imageViews ends with 20 entries in
        // the same order as the data indices.
        for (int i = 0; i < 6; i++) {
            UleImageView image = new UleImageView(context);
            image.setPadding(UtilTools.dip2Px(context, 8), UtilTools.dip2Px(context, 8), UtilTools.dip2Px(context, 8),
                    UtilTools.dip2Px(context, 8));
            row3.addView(image, iconLayoutParams);
            imageViews.add(image);
        }
        LinearLayout deleteLayout = new LinearLayout(context);
        deleteLayout.setPadding(UtilTools.dip2Px(context, 4), UtilTools.dip2Px(context, 4), UtilTools.dip2Px(context, 4),
                UtilTools.dip2Px(context, 4));
        delete = new ImageView(context);
        delete.setBackgroundResource(R.drawable.selector_exp_delete_btn);
        deleteLayout.addView(delete);
        // The delete image sits in a 4dp-padded LinearLayout that takes the same square cell size
        // as the icons.
        row3.addView(deleteLayout, iconLayoutParams);
    }

    // 设置事件
    private void setViewEvents() {
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setListener is called are dropped.
                if (listener != null) {
                    listener.onDeleteClick(v);
                }
            }
        });
    }

    // 设置表情数据
    void setData(List<XMPPIconItem> datas) {
        this.expressions = datas;
        if (this.expressions != null) {
            UleLog.info("ChatExpressionGrid", "expressions size: " + this.expressions.size());
            showViewData();// 显示数据
        }
    }

    // 显示数据
    private void showViewData() {
        for (int i = 0; i < expressions.size(); i++) {
            UleImageView image = imageViews.get(i);
            // The index tag lets the click handler report which item was tapped.
            image.setTag(i);
            XMPPIconItem item = expressions.get(i);
            int res = -1;
            // A null or empty def skips straight to the image-name lookup.
            if (item.def != null && !item.def.equals("")) {
                res = getResValue(item.def);
            }
            if (res != -1) { // 读取原生图片
                image.setImageResource(res);
            } else { // res目录下没有图片，重载加载缓存images
                // Without a '.', the whole image name is used. Example: "smile.png" gives resource
                // "smile".
                int dot = item.image.lastIndexOf(".");
                // item.image must be non-null here, because lastIndexOf is called on it.
                int r = getResValue(dot < 0 ? item.image : item.image.substring(0, dot));
                if (r != -1) {
                    image.setImageResource(r);
                } else {
                    // Same layout as the provider's mergeImg; path "p/", type "t" and image
                    // "a.png" give "p/t/a.png".
                    String url = item.path + item.type + "/" + item.image;
                    image.setImageUrl(url);
                }
            }
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onExpressionItemClick((Integer) v.getTag(), v);
                    }
                }
            });
        }
    }

    // 读取原生表情素材图片
    private int getResValue(String resName) {
        // Looks up a static field of R.drawable by name through reflection; a name with no such
        // field returns -1 after printing the stack trace.
        int ret = -1;
        try {
            ret = R.drawable.class.getField(resName).getInt(null);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return ret;
    }

    // 添加事件监听
    void setListener(ChatExpressionListener l) {
        listener = l;
    }

    /**
     * onExpressionItemClick receives the item's index in the list passed to setData; onDeleteClick
     * receives the delete image view.
     */
    public interface ChatExpressionListener {

        void onDeleteClick(View v);

        void onExpressionItemClick(int position, View v);
    }
}
