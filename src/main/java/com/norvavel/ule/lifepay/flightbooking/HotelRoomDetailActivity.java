/*
 * Shows one hotel room's details, taken from the launching intent's extras, and lets the user
 * either reserve the room or close the screen. onCreate reads the extras into fields, binds the
 * views, then fills them, so the fill step depends on roomInfo and facilities already being set.
 * The reserve button passes the hotel, room and date extras on to the order input screen and
 * finishes this one. The close button only finishes.
 */
package com.norvavel.ule.lifepay.flightbooking;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.common.travel.domain.HotelRoomInfo;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.flightbooking.ui.image.ImageViewEx;
import com.norvavel.ule.lifepay.flightbooking.ui.image.imagataskbase;
import com.norvavel.ule.lifepay.ule.util.ValueUtils;

import java.util.Arrays;
import java.util.List;

public class HotelRoomDetailActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Set from the "hotel_room_info" extra. It stays null when the intent carries no extras.
     */
    private HotelRoomInfo roomInfo;
    /**
     * Comma-separated codes from "hotel_facilities". Only setHotelService parses them.
     */
    private String facilities = "";
    private String hotelId = "";
    private String roomId = "";
    private String roomTypeId = "";
    /**
     * getInt gives 0 if the extras lack "hotel_room_position". The value is passed unchanged to
     * the order screen.
     */
    private int roomPosition = 0;
    private String checkinDate = "";
    private String checkoutDate = "";

    private ImageViewEx hotel_room_detail_bg;
    private TextView hotel_room_detail_room, hotel_room_detail_price,
            hotel_room_detail_meeting, hotel_room_detail_exercise,
            hotel_room_detail_area, hotel_room_detail_floor,
            hotel_room_detail_breakfast, hotel_room_detail_bed;
    private LinearLayout hotel_room_meeting_layout, hotel_room_exercise_layout;

    private Button hotel_room_detail_reserve;
    private ImageView hotel_room_detail_close;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Must come before setContentView, because Android does not accept window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hotel_room_detail);

        initIntentDatas();
        initViews();
        fillDataToViews();
    }

    private void initIntentDatas() {
        // The hotel, room and date extras use the same keys that goHotelDetailOrder writes out
        // again. The room info and facilities are read only by this screen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            roomInfo = (HotelRoomInfo) bundle.getSerializable("hotel_room_info");
            facilities = bundle.getString("hotel_facilities");

            hotelId = bundle.getString("hotel_id");
            roomId = bundle.getString("room_id");
            roomTypeId = bundle.getString("room_type_id");
            roomPosition = bundle.getInt("hotel_room_position");

            checkinDate = bundle.getString("checkinDate");
            checkoutDate = bundle.getString("checkoutDate");
        }
    }

    private void initViews() {
        hotel_room_detail_bg = (ImageViewEx) findViewById(R.id.hotel_room_detail_bg);
        hotel_room_detail_room = (TextView) findViewById(R.id.hotel_room_detail_room);
        hotel_room_detail_price = (TextView) findViewById(R.id.hotel_room_detail_price);

        hotel_room_detail_reserve = (Button) findViewById(R.id.hotel_room_detail_reserve);
        hotel_room_detail_reserve.setOnClickListener(this);

        hotel_room_detail_close = (ImageView) findViewById(R.id.hotel_room_detail_close);
        hotel_room_detail_close.setOnClickListener(this);

        hotel_room_detail_area = (TextView) findViewById(R.id.hotel_room_detail_area);
        hotel_room_detail_floor = (TextView) findViewById(R.id.hotel_room_detail_floor);
        hotel_room_detail_breakfast = (TextView) findViewById(R.id.hotel_room_detail_breakfast);
        hotel_room_detail_bed = (TextView) findViewById(R.id.hotel_room_detail_bed);

        hotel_room_detail_meeting = (TextView) findViewById(R.id.hotel_room_detail_meeting);
        hotel_room_detail_exercise = (TextView) findViewById(R.id.hotel_room_detail_exercise);

        hotel_room_meeting_layout = (LinearLayout) findViewById(R.id.hotel_room_meeting_layout);
        hotel_room_exercise_layout = (LinearLayout) findViewById(R.id.hotel_room_exercise_layout);
    }

    private void fillDataToViews() {
        hotel_room_detail_room.setText("" + roomInfo.roomName);
        hotel_room_detail_price.setText("￥" + roomInfo.totalRate);

        //图片非空处理
        if (ValueUtils.isStrNotEmpty(roomInfo.roomImgHD)) {
            hotel_room_detail_bg.SetRemoteImgUrl(roomInfo.roomImgHD,
                    imagataskbase.ImageType.O);
        } else if (ValueUtils.isStrNotEmpty(roomInfo.roomImg)) {
            hotel_room_detail_bg.SetRemoteImgUrl(roomInfo.roomImg,
                    imagataskbase.ImageType.O);
        }

        // Units are appended as text. For example, a roomArea of 25 shows as "25m²" and a
        // roomFloor of 8 shows as "8层".
        hotel_room_detail_area.setText(roomInfo.roomArea + "m²");
        hotel_room_detail_floor.setText(roomInfo.roomFloor + "层");
        hotel_room_detail_breakfast.setText("" + roomInfo.breakfast);
        hotel_room_detail_bed.setText("" + roomInfo.bedTypeName);

        setHotelService(facilities);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotel_room_detail_reserve: {
                // The order screen is started before finish, so this detail screen does not stay
                // on the back stack behind it.
                goHotelDetailOrder(hotelId, roomId, roomTypeId, roomPosition);
                finish();
                break;
            }

            case R.id.hotel_room_detail_close: {
                finish();
            }
        }
    }

    private void goHotelDetailOrder(String hotelId, String roomId,
            String roomTypeId, int roomPosition) {
        Bundle bundle = new Bundle();
        bundle.putString("hotel_id", hotelId);
        bundle.putString("room_id", roomId);
        bundle.putString("room_type_id", roomTypeId);
        bundle.putInt("hotel_room_position", roomPosition);

        // The dates come from fields rather than parameters. They are the values read from this
        // screen's own extras.
        bundle.putString("checkinDate", checkinDate);
        bundle.putString("checkoutDate", checkoutDate);

        // 跳转到预定页面
        goActy(HotelOrderInputActivity.class, bundle);

    }

    private void setHotelService(String facilities) {
        System.out.println("facilities==" + facilities);
        // 跟据酒店设施服务设置相关提示
        String[] facilitylist = facilities.split(",");
        List<String> tempList = Arrays.asList(facilitylist);
        // Code "9" or "10" fills the first row with "会议室". If "11" is also present, the second row
        // is filled with "健身房".
        if (tempList.contains("9") || tempList.contains("10")) {
            hotel_room_meeting_layout.setVisibility(View.VISIBLE);
            hotel_room_detail_meeting.setText("会议室");

            if (tempList.contains("11")) {
                hotel_room_exercise_layout.setVisibility(View.VISIBLE);
                hotel_room_detail_exercise.setText("健身房");
            }
        } else if (tempList.contains("11")) {
            hotel_room_meeting_layout.setVisibility(View.VISIBLE);
            hotel_room_detail_meeting.setText("健身房");
            hotel_room_exercise_layout.setVisibility(View.INVISIBLE);
        }
    }
}
