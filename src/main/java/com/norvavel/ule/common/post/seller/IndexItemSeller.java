/*
 * Models one image entry of an index page. The JSON constructor pulls a fixed list of string
 * fields through getDataByJsn, defaulting each missing one to an empty string. The key field,
 * shaped like "f_11_2", is split on underscores to derive a group name and a position, and
 * isHeader and isfooter also consult attribute3. clone and clone2 build copies through
 * Object.clone and then reassign the string fields one by one.
 */
package com.norvavel.ule.common.post.seller;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片信息
 *
 */
public class IndexItemSeller implements Cloneable, Serializable{


    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -5438746829377131456L;
    public boolean imageExist;
    public String imageName;
    /**
     * 编号
     */
    public String Id="";
    /**
     * 显示位置
     */
    public String key = "";
    /**
     * 标题
     */
    public String title = "";
    /**
     * 跳转页面地址
     */
    public String link = "";
    /**
     * 图片地址
     */
    public String imgUrl = "";
    /**
     * 缩略图地址
     */
    public String small_pic = "";
    /**
     * 本地图片资源
     */
    public int localimgUrl=-1;
    /**
     * 优先级
     */
    public String priority = "";
    /**
     * 栏目权限
     */
    public String checkListingIds = "";
    /**
     * 站点权限
     */
    public String checkStoreIds = "";
    /**
     * 图片所含标识：价格 （含义：不同价格的同位置图片）
     */
    public String checkPrice = "";
    /**
     * 栏目Id
     */
    public String sectionId = "";
    /**
     * 原有字段，用以保存附加信息，如保存图片的加载android本地图片还是在线图片的标识
     */
    public String attribute1 = "";
    /**
     * 原有字段，用以保存附加信息，如图片上的省、市、县的编号，以用于和用户的收货地址比较
     */
    public String attribute2 = "";
    /**
     * 用以保存数据优先级：根据品类couter分配的一个1,2,3...状数字，来用作区分或比较不同图片间的优先级（根据需求的变化，1在前，n于后）
     */
    public String attribute3 = "";
    /**
     * 扩展字段
     */
    public String attribute4 = "";
    /**
     * 扩展字段
     */
    public String attribute5 = "";
    /**
     * 标识图片分组：每个品类图片在返回结果集中是紧挨在一起的；
     * 如：第1品类五张或1张，第2品类三张或两张，...,当循环判断返回结果的key，当key_前面的字段相同（含义：同品类），而key_的后面字段不同（含义：位置不同）
     * 就递增，得到了分组标记；
     * 在显示的时候判断是否相同组来加上不同背景:通过layoutBackground来加载
     */
    public int file =0;
    /**
     * 标识图片组名（同一组的则相同）
     */
    public String grouptitle;



    /**
     * Leaves every field at its initializer, so grouptitle and imageName start null while the
     * other strings start empty.
     */
    public IndexItemSeller() {
        super();
    }

    public IndexItemSeller(JSONObject jsn) throws JSONException {
        super();
        // Every listed name ends up in the map, so each data.get below returns a non-null string.
        // "sectionId" appears twice in the list; the second lookup writes the same value under the
        // same key.
        HashMap<String, String>data = getDataByJsn(jsn, "id","key","title","link","imgUrl","small_pic","priority"
                ,"checkListingIds","checkStoreIds","checkPrice","sectionId","sectionId","attribute1","attribute2","attribute3","attribute4","attribute5");
        this.Id = data.get("id");
        this.key = data.get("key");
        this.title = data.get("title");
        this.link = data.get("link");
        this.imgUrl = data.get("imgUrl");
        this.small_pic = data.get("small_pic");
        this.priority = data.get("priority");
        this.checkListingIds = data.get("checkListingIds");
        this.checkStoreIds = data.get("checkStoreIds");
        this.checkPrice = data.get("checkPrice");
        this.sectionId = data.get("sectionId");
        this.attribute1 = data.get("attribute1");
        this.attribute2 = data.get("attribute2");
        this.attribute3 = data.get("attribute3");
        this.attribute4 = data.get("attribute4");
        this.attribute5 = data.get("attribute5");
        // grouptitle starts equal to title; it is the only field set here that has no JSON key of
        // its own.
        this.grouptitle = this.title;
    }


    /**
     * 从jsonObject中获取多个数据
     * @param jsn
     * @param data
     * @return
     */
    public HashMap<String, String> getDataByJsn(JSONObject jsn,String...data){
        // Returns null when no names are given; otherwise every name becomes a key. Example: names
        // ("id","key") on {"id":"7"} give {"id"="7","key"=""}.
        HashMap<String, String> result = null;
        if(data!=null && data.length>0){
            result = new HashMap<String, String>();
            for (int i = 0; i < data.length; i++) {
                String value = "";
                try{
                    // getString throws JSONException for a missing key. Catching it keeps the
                    // empty-string default, so one absent field does not abort the whole parse.
                    value = jsn.getString(data[i]);
                }catch(JSONException ex){
                }
                result.put(data[i], value);
            }
        }
        return result;
    }


    // 浅拷贝方法
    public Object clone() {

        // Object.clone copies every field, including primitives such as file and localimgUrl,
        // before the string fields are reassigned. Each reassigned field except grouptitle must be
        // non-null, or substring throws a NullPointerException that is not caught here.
        IndexItemSeller o = null;
        try {
            o = (IndexItemSeller) super.clone();
            o.Id = this.Id.substring(0);
            o.key = this.key.substring(0);
            o.title = this.title.substring(0);
            o.link = this.link.substring(0);
            o.imgUrl = this.imgUrl.substring(0);
            o.small_pic = this.small_pic.substring(0);
            o.priority = this.priority.substring(0);
            o.checkListingIds = this.checkListingIds.substring(0);
            o.checkStoreIds = this.checkStoreIds.substring(0);
            o.checkPrice = this.checkPrice.substring(0);
            o.sectionId = this.sectionId.substring(0);
            o.attribute1 = this.attribute1.substring(0);
            o.attribute2 = this.attribute2.substring(0);
            o.attribute3 = this.attribute3.substring(0);
            o.attribute4 = this.attribute4.substring(0);
            o.attribute5 = this.attribute5.substring(0);
            // grouptitle can be null because the no-arg constructor leaves it so, hence the null
            // check.
            o.grouptitle = this.grouptitle == null ? null : this.grouptitle.substring(0);

        } catch (CloneNotSupportedException e) {
            // On CloneNotSupportedException the trace is printed and the method returns null.
            e.printStackTrace();
        }

        return o;

    }


    /**
     * Works like clone except that grouptitle is not reassigned, so the copy keeps the value
     * Object.clone gave it.
     */
    public Object clone2() {

        IndexItemSeller o = null;
        try {
            o = (IndexItemSeller) super.clone();
            o.Id = this.Id.substring(0);
            o.key = this.key.substring(0);
            o.title = this.title.substring(0);
            o.link = this.link.substring(0);
            o.imgUrl = this.imgUrl.substring(0);
            o.small_pic = this.small_pic.substring(0);
            o.priority = this.priority.substring(0);
            o.checkListingIds = this.checkListingIds.substring(0);
            o.checkStoreIds = this.checkStoreIds.substring(0);
            o.checkPrice = this.checkPrice.substring(0);
            o.sectionId = this.sectionId.substring(0);
            o.attribute1 = this.attribute1.substring(0);
            o.attribute2 = this.attribute2.substring(0);
            o.attribute3 = this.attribute3.substring(0);
            o.attribute4 = this.attribute4.substring(0);
            o.attribute5 = this.attribute5.substring(0);

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return o;

    }



    /**
     * 获取图片组名;分割右侧===例如：f_11_2，获取f11，
     * 如果需要对此model类标识另一类图片，可以加多一个判断if(split.length>3)的，返回f_11_1
     */
    public String getGroupName(){
        // Example: key "f_11_2" splits into ["f","11","2"] and yields "f11". "f_11" has only two
        // parts and yields "", and so does an empty key.
        String[]split = this.key.split("_");
        return split.length>2?split[0]+split[1]:"";
    }
    /**
     * 获取图片组名;分割右侧===例如：f_11_2，获取f11，
     * /!\注：如果attribute1数据设置为key的话，即：attribute1=key，则key字段除下面另一个getGroupName()方法不可用，
     * 而attribute1字段可直接用key字段的方法
     */
    public String getGroupNameFromAttribute1(){
        // Applies the same rule to attribute1. A null attribute1 throws NullPointerException.
        String[]split = this.attribute1.split("_");
        return split.length>2?split[0]+split[1]:"";
    }


    /**
     * 获取位置（上h、中b、下f）
     */
    public String getPositon(){
        // Returns the third underscore part: "f_11_h" gives "h" and "f_11_2" gives "2". Keys with
        // fewer than three parts give "".
        String[]split = this.key.split("_");
        return split.length>2?split[2]:"";
    }
    public boolean isHeader(){
        // True for position "h" or for attribute3 "1". isfooter checks attribute3 "2" on its own,
        // so an entry with position "h" and attribute3 "2" is both header and footer.
        return this.getPositon().equals("h")||this.attribute3.equals("1");
    }
    public boolean isBody(){
        // Only the position counts here; attribute3 is not consulted.
        return this.getPositon().equals("b");
    }
    public boolean isfooter(){
        return this.getPositon().equals("f")||this.attribute3.equals("2");
    }
}
