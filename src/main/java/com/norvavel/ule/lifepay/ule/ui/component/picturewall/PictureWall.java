/*
 * Lays out index images as tiles on a four-column grid in an AbsoluteLayout. Construction sizes a
 * square cell, sets up BitmapLoader and requests the index list. A successful reply stores the
 * items and posts START_LOAD_BITMAP, which submits one load per item with _handler as the target.
 * Each BITMAP_LOADED message claims one cell, a horizontal pair or a vertical pair. Cells are
 * tracked as indexes (row * columns + column) in usedPoints, and up to columns normal images are
 * held back and replayed once the report count reaches the item count.
 */
package com.norvavel.ule.lifepay.ule.ui.component.picturewall;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetIndexService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.IndexItem;
import com.norvavel.ule.common.base.domain.IndexViewModleV4;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class PictureWall extends AbsoluteLayout {
    public static final int DEFAULT_BACKGROUND = 0xff4b483f;

    public static final int SELECT_BACKGROUND = 0xff9a0000;

    public static final int BMP_NORMAL = 0;

    public static final int BMP_HONRIZONTAL = 1;

    public static final int BMP_VERTICAL = 2;

    /**
     * Codes for this view's own messages. MSG_FOR_TAIL marks replayed messages through arg1 and is
     * never used as a what code.
     */
    public static final int START_LOAD_BITMAP = 1001;

    public static final int FINISH_LOAD_BITMAP = 1002;

    public static final int ALL_TASK_FINISHED = 1003;
    public static final int MSG_FOR_TAIL=1004;

    public boolean recycled = false;
    private PictureWallEventLinstener _linstener;
    private PostLifeApplication uleappcontext;

    private int screenWidth = -1;
    private int spacing = -1;
    private int unit = -1;

    private int columns = 4;
    /**
     * Lowest cell index not in usedPoints, where every placement search starts.
     */
    private int nextPoint = 0;
    private int position = 0;
    /**
     * A held image is counted twice: once when it is held and once when it is replayed.
     */
    private int finishedCount = 0;
    private int heldCount = 0;
    private List<ImageView> images = new ArrayList<ImageView>();
    private List<Integer> usedPoints = new ArrayList<Integer>();
    private List<IndexItem> datas = new ArrayList<IndexItem>();
    private List<Message> forSpecial=new ArrayList<Message>();

    /**
     * Bound to the looper of the thread that constructs the view. All grid placement state changes
     * only inside handleMessage, one message at a time.
     */
    private Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BitmapLoader.BITMAP_LOADED) {
                finishedCount += 1;
                BmpObj bmpObj = (BmpObj) msg.obj;
                int point = nextPoint;
                switch (bmpObj.type) {
                    case BMP_NORMAL:
                        // hold back the first normal images until all tasks have finished
                        if(forSpecial.size()<columns && msg.arg1!=MSG_FOR_TAIL)                    {
                            Message _msg =obtainMessage(msg.what,msg.obj);
                            _msg.arg1=MSG_FOR_TAIL;
                            forSpecial.add(_msg);
                            heldCount += 1;
                            // The early return skips the check below, so a held image that is the
                            // last report must raise ALL_TASK_FINISHED here.
                            if (finishedCount == datas.size()) {
                                obtainMessage(ALL_TASK_FINISHED).sendToTarget();
                            }
                            return;
                        }
                        // A single tile takes the first free cell. nextPoint then skips past cells
                        // that earlier double tiles already took.
                        usedPoints.add(point);
                        nextPoint = calculateNextPoint(point);
                        break;
                    case BMP_HONRIZONTAL:
                        // Double tiles may land beyond nextPoint, leaving gaps that later single
                        // tiles fill.
                        point = getNextHorizontalDoublePoint(nextPoint);
                        break;
                    case BMP_VERTICAL:
                        point = getNextVerticalDoublePoint(nextPoint);
                        break;
                    default:
                        break;
                }
                Log.d("handleMessage", "point: " + point);
                // Every report adds exactly one, so this count is hit once across all the checks.
                // Replays push past it.
                if (finishedCount == datas.size() ) {
                    obtainMessage(ALL_TASK_FINISHED).sendToTarget();

                }
                // Counting the held-back images, this total is reached only after they have all
                // been placed.
                if(finishedCount==(datas.size()+heldCount)){
                    obtainMessage(FINISH_LOAD_BITMAP).sendToTarget();
                }
                // The messages sent above are only queued, so they run after this tile is added.
                addImage(point, bmpObj.type, (IndexItem)bmpObj.attr, bmpObj.bmp);
            }
            else if (msg.what == START_LOAD_BITMAP) {
                try {
                    uleappcontext.startLoading(getContext());
                } catch (Exception e) {
                }

                // position persists, so a later START_LOAD_BITMAP submits only items not yet
                // queued.
                while (position < datas.size()) {
                    try {
                        BitmapLoader.loaderBitmap(datas.get(position)
                                        .imgUrl
                                ,
                                this,
                                datas.get(position));
                        position += 1;
                    } catch (Exception e) {
                        UleLog.excaption(e);
                    }
                }
            }
            else if(msg.what==BitmapLoader.BITMAP_LOAD_ERR){
                // A failed load counts as a report but claims no cell, so it leaves no gap.
                finishedCount += 1;
                if (finishedCount == datas.size()) {
                    obtainMessage(ALL_TASK_FINISHED).sendToTarget();
                }
                if(finishedCount==(datas.size()+heldCount)){
                    obtainMessage(FINISH_LOAD_BITMAP).sendToTarget();
                }
            }
            else if(msg.what==FINISH_LOAD_BITMAP){
                uleappcontext.endLoading();
            }
            else if(msg.what==ALL_TASK_FINISHED){

                // Held messages are replayed in arrival order. Each is queued behind pending
                // messages and then placed from nextPoint like any single tile.
                while(forSpecial.size()>0){
                    Message _msg=forSpecial.remove(0);
                    _msg.sendToTarget();
                }
            }
        }
    };

    public PictureWall(Context context) {
        super(context);
        init();
        getSourceData();
    }

    public PictureWall(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        getSourceData();
    }

    public PictureWall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        getSourceData();
    }

    public void setPictureWallEventLinstener(PictureWallEventLinstener l) {
        _linstener = l;
    }

    private void init() {
        uleappcontext = (PostLifeApplication) getContext().getApplicationContext();
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        spacing = UtilTools.dip2Px(getContext(), 2);
        // The cell side is the width left after columns + 1 gaps, split evenly. For a 1080 px
        // screen with 6 px spacing, (1080 - 30) / 4 = 262, with the remainder dropped. A
        // one-thread pool runs loads one at a time in submission order, and each new PictureWall
        // re-initialises the shared loader.
        unit = (screenWidth - spacing * (columns + 1)) / columns;
        BitmapLoader.init(unit, spacing, 1);
    }

    private void startAddImage() {
        _handler.obtainMessage(START_LOAD_BITMAP).sendToTarget();
    }

    private void getSourceData() {
        String url = PostLifeApplication.config.SERVER_ULE;
        AppInfo appinfo = PostLifeApplication.domainAppinfo;
        UserInfo domainUser = PostLifeApplication.domainUser;
        String key = uleappcontext.config.PPJ_KEY;
        ulifeandroiddevice dev = PostLifeApplication.dev.deviceInfo;
        String clmID = "clmID";
        String marketId = uleappcontext.config.marketId;
        String params = uleappcontext.dev.deviceInfo
                .deviceinfojson();

        AsyncShoppingGetIndexService service = new AsyncShoppingGetIndexService(
                url, appinfo, domainUser, key, dev, clmID,
                marketId, params);
        service.setGetIndexServiceLinstener(new AsyncShoppingGetIndexService.GetIndexServiceLinstener() {


            @Override
            public void Success(httptaskresult result, IndexViewModleV4 item) {
                // "0000" parses to 0. A non-zero code, a null item, or a missing or empty list
                // ends the indicator and leaves datas unchanged.
                if (item == null ||  item.returnCode!= Integer.valueOf("0000").intValue() || item.indexInfo == null || item.indexInfo.size() <= 0) {
                    uleappcontext.endLoading();
                    return;
                }
                datas = item.indexInfo;
                startAddImage();
            }

            @Override
            public void Start(httptaskresult result) {
                uleappcontext.startLoading(getContext());
            }

            @Override
            public void Failure(httptaskresult result) {
                uleappcontext.endLoading();
            }
        });
        try {
            service.getData();
        } catch (Exception e) {
            UleLog.excaption(e);
        }
    }

    private void addImage(int point, int type, IndexItem item, Bitmap bmp) {
        LayoutParams imageLayoutParams = buildLayoutParams(point, type);
        ImageView image = new ImageView(getContext());
        image.setImageBitmap(bmp);
        image.setBackgroundColor(DEFAULT_BACKGROUND);
        // The listener captures item, so each tile reports its own IndexItem.
        image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onImageClick(v, item);
            }
        });
        addView(image, imageLayoutParams);
        images.add(image);
    }

    /**
     * Keeps a single selection by resetting every tile before marking the clicked one.
     */
    private void onImageClick(View v, IndexItem item) {

        for (ImageView view : images) {
            view.setBackgroundColor(DEFAULT_BACKGROUND);
        }
        v.setBackgroundColor(SELECT_BACKGROUND);
        if (_linstener != null) {
            _linstener.onImageClick(v, item);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (ImageView view : images) {
            view.setBackgroundColor(DEFAULT_BACKGROUND);
        }
    }

    /**
     * Cell i sits at column i % columns and row i / columns. With unit 262 and spacing 6, cell 6
     * gives topX = 2 * 268 + 6 = 542 and topY = 268, so only x gets a leading gap. A double tile
     * spans two cells plus the gap between them, 530 px.
     */
    private LayoutParams buildLayoutParams(int point, int type) {
        int topX = (point % columns) * (spacing + unit) + spacing;
        int topY = (point / columns) * (spacing + unit);
        int width = unit, height = unit;
        switch (type) {
            case BMP_HONRIZONTAL:
                width = unit * 2 + spacing;
                break;
            case BMP_VERTICAL:
                height = unit * 2 + spacing;
                break;
            default:
                break;
        }
        return new LayoutParams(width, height, topX, topY);
    }

    /**
     * Moves forward recursively until a cell and its right neighbour are both free. A last-column
     * cell is skipped because its pair would wrap, and an occupied neighbour skips two cells. With
     * usedPoints {0, 1, 2} and a start of 3, cell 3 ends its row, so 4 and 5 are claimed and
     * nextPoint stays 3.
     */
    private int getNextHorizontalDoublePoint(int next) {
        int temp = next;

        if (usedPoints.contains(temp)) {
            temp += 1;
            temp = getNextHorizontalDoublePoint(temp);
        } else if ((temp + 1) % columns == 0) {
            temp += 1;
            temp = getNextHorizontalDoublePoint(temp);
        } else if (usedPoints.contains(temp + 1)) {
            temp = temp + 2;
            temp = getNextHorizontalDoublePoint(temp);
        } else {
            usedPoints.add(temp);
            usedPoints.add(temp + 1);
            if (temp == nextPoint) {
                nextPoint = calculateNextPoint(temp);
            }
        }
        return temp;
    }

    /**
     * Claims a cell and the one directly below it, stepping one cell forward while either is
     * taken. With usedPoints {0, 1} and a start of 2, cells 2 and 6 are claimed and nextPoint
     * moves to 3.
     */
    private int getNextVerticalDoublePoint(int next) {
        int temp = next;
        if (usedPoints.contains(temp)) {
            temp += 1;
            temp = getNextVerticalDoublePoint(temp);
        } else if (usedPoints.contains(temp + columns)) {
            temp += 1;
            temp = getNextVerticalDoublePoint(temp);
        } else {
            usedPoints.add(temp);
            usedPoints.add(temp + columns);
            if (temp == nextPoint) {
                nextPoint = calculateNextPoint(temp);
            }
        }
        return temp;
    }

    /**
     * Linear scan in which each contains call walks usedPoints, so the cost grows with the number
     * of placed cells.
     */
    private int calculateNextPoint(int next) {
        int temp = next;
        while (usedPoints.contains(temp)) {
            temp = temp + 1;
        }
        return temp;
    }

    /**
     * Clears the tile and item lists but leaves the added views, usedPoints and queued loads in
     * place.
     */
    public void release() {
        recycled = true;
        images.clear();
        datas.clear();
    }

    public interface PictureWallEventLinstener {
        void onImageClick(View v, IndexItem childItem);
    }
}
