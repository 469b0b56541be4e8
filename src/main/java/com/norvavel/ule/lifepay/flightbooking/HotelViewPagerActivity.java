/*
 * Shows a swipeable pager of hotel images passed in as a serializable list. onCreate reads the
 * list, turns each entry into a JSON object holding its image URL, then builds the adapter from
 * that array, so initDatas must run before initViews. The adapter also gets a listener that closes
 * the screen.
 */
package com.norvavel.ule.lifepay.flightbooking;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norvavel.ule.common.travel.domain.HotelImageInfo;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.flightbooking.ui.viewpager.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelViewPagerActivity extends BaseActivity {

    /**
     * Starts as an empty list. With no extras the JSON array is empty and the adapter gets no
     * entries.
     */
    private List<HotelImageInfo> imageList = new ArrayList<HotelImageInfo>();
    private ViewPager hotel_viewpager;
    private ViewPagerAdapter mViewPagerAdapter;
    private JSONArray mJsonArray;

    private static final String[] ALBUM_RES = new String[] {
            "http://b.hiphotos.baidu.com/image/pic/item/42166d224f4a20a4ef6f866f92529822720ed021.jpg",
            "http://h.hiphotos.baidu.com/image/pic/item/023b5bb5c9ea15cef1725aa1b4003af33b87b2fe.jpg",
            "http://d.hiphotos.baidu.com/image/pic/item/f9dcd100baa1cd11f1680721bb12c8fcc2ce2dd0.jpg",
            "http://g.hiphotos.baidu.com/image/pic/item/962bd40735fae6cdfd8cc57e0db30f2442a70ff0.jpg",
            "http://d.hiphotos.baidu.com/image/pic/item/0df431adcbef760958f2f28b2ddda3cc7cd99e2c.jpg",
            "http://a.hiphotos.baidu.com/image/pic/item/b21bb051f8198618fedf986e48ed2e738ad4e644.jpg",
            "http://h.hiphotos.baidu.com/image/pic/item/0d338744ebf81a4c560f9a23d52a6059252da61e.jpg",
            "http://f.hiphotos.baidu.com/image/pic/item/09fa513d269759ee4028e1b9b0fb43166d22df4c.jpg",
            "http://a.hiphotos.baidu.com/image/pic/item/0e2442a7d933c895816e3571d31373f0820200a3.jpg" };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_hotel_viewpager);

        initIntentDatas();
        initDatas();
        initViews();
    }

    private void initIntentDatas() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The cast is unchecked. The elements are only read as HotelImageInfo inside
            // initDatas.
            imageList = (List<HotelImageInfo>) bundle.getSerializable("image_list");
        }
    }

    private void initDatas() {
        mJsonArray = new JSONArray();
        // Each image becomes one object {"imageUrl": imgUrl}, in list order, so array index
        // matches list index. A JSONException skips only that entry, which shifts every later
        // index down by one.
        for (int i = 0; i < imageList.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("imageUrl", imageList.get(i).imgUrl);
                mJsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handed to the adapter. Whenever it is invoked, it closes this screen.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void initViews() {
        hotel_viewpager = (ViewPager) findViewById(R.id.hotel_viewpager);

        mViewPagerAdapter = new ViewPagerAdapter(this, mJsonArray
                , listener);

        hotel_viewpager.setAdapter(mViewPagerAdapter);
    }

}
