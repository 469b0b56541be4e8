/*
 * Classifies a scanned code string and sends it to an app screen or to the browser. processBarcode
 * is the entry point. An all-digit code opens IndexPrdList with the code as barCode. Any other
 * code that lacks an http or ftp prefix is built into an Action and jumped to. An http or ftp link
 * is first matched against the shop's app-download page, then looked up in a server index, and
 * finally handed to the browser. The vote branch chains login, mobile binding and the cast-vote
 * request, resuming through LoginSuccessTask callbacks. The network calls use async services built
 * from PostLifeApplication's shared config, user and device state.
 */
package com.norvavel.ule.lifepay.ule.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingCastVoteService;
import com.norvavel.ule.api.ule.service.AsyncShoppingNewGetIndexService;
import com.norvavel.ule.api.ule.service.AsyncShoppingStoreFavoriteAddService;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;
import com.norvavel.ule.common.base.domain.IndexItemInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.Base;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.action.task.LoginSuccessTask;
import com.norvavel.ule.lifepay.ule.ui.wgt.IndexPrdList;
import com.norvavel.ule.lifepay.ule.ui.wgt.Login;
import com.norvavel.ule.lifepay.ule.ui.wgt.MobileRegister;
import com.norvavel.ule.lifepay.ule.ui.wgt.PrdDetail;
import com.norvavel.ule.lifepay.ule.ui.wgt.ProductDetail;
import com.norvavel.ule.lifepay.ule.ui.wgt.StoreWgt;
import com.norvavel.ule.log.UleMobileLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.me.JSONException;
import org.json.me.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class QrCodeHelper {
    public static final int FROM_SEARCH = 0;
    public static final int FROM_ULECARD = 1;
    public static final int FROM_MORE = 2;
    
    /**
     * Results of checkCodeType, which tests URL, then number, then action, so a string fitting
     * several kinds gets the earliest.
     */
    public static final int TYPE_UNKNOW = -1;
    public static final int TYPE_URL = 0; // 跳转浏览器
    public static final int TYPE_NUMBER = 1; // 产品条码
    public static final int TYPE_ACTION = 2; // 动作

    /**
     * Hands the raw string as a Uri to whatever activity handles ACTION_VIEW. checkQrAction uses
     * it when no index entry maps the code or when the lookup fails.
     */
    public static void goBrowser(Context context, String public_qr_code) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri url = Uri.parse(public_qr_code);
        intent.setData(url);
        context.startActivity(intent);
    }

    /**
     * If the constructor throws, the exception is logged and construction is attempted once more.
     * A second failure leaves the result null, so callers must handle null.
     */
    public static Action compileToAction(String public_qr_code, Context context) {
	Action action = null;
	try {
	    action = new Action(context, public_qr_code);
	} catch (Exception e) {
	    UleLog.excaption(e);
	    try {
		action = new Action(context, public_qr_code);
	    } catch (Exception e1) {
		
	    }
	}
	return action;
    }

    /**
     * The prefix check is case-sensitive and matches any string that merely starts with those
     * letters, e.g. "httpx" gives TYPE_URL. An empty string matches the digit pattern, so "" gives
     * TYPE_NUMBER.
     */
    public static int checkCodeType(String qr_code) {
	if (qr_code.startsWith("http") || qr_code.startsWith("ftp")) {
	    return TYPE_URL;
	}
	else if (isNumberic(qr_code)) {
	    return TYPE_NUMBER;
	}
	else if (isAction(qr_code)) {
	    return TYPE_ACTION;
	}
	else {
	    return TYPE_UNKNOW;
	}
    }

    /**
     * The pattern allows zero or more digits and matches() requires the whole string, so "0123"
     * and "" are true while "12a" and "-1" are false.
     */
    private static boolean isNumberic(String str) {
	Pattern pattern = Pattern.compile("[0-9]*");
	return pattern.matcher(str).matches();
    }

    /**
     * A string counts as an action if it parses as JSON. Only when JSON parsing fails is it tried
     * as XML, and failing both makes it false.
     */
    private static boolean isAction(String str) {
	boolean isAction = true;
	try {
	    JSONObject action = new JSONObject(str);
	} catch (JSONException e) {
	    try {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		// never load external entities from scanned content
		db.setEntityResolver(new EntityResolver() {
		    @Override
		    public InputSource resolveEntity(String publicId, String systemId) {
			// An empty reader lets the parse go on past a DOCTYPE entity reference instead of
			// fetching it.
			return new InputSource(new StringReader(""));
		    }
		});
		// getBytes uses the platform default charset, so the parser sees those encoded bytes.
		InputStream is = new ByteArrayInputStream(str.getBytes());
		// The parsed document is discarded; only whether parsing throws matters.
		db.parse(is);
	    } catch (Exception e2) {
		UleLog.excaption(e2);
		isAction = false;
	    }
	}
	return isAction;
    }
    
    /**
     * Order matters: digits are checked before the prefix test, so pure barcodes never reach the
     * web lookup. Unlike checkCodeType, no JSON or XML check comes before the Action constructor,
     * and a failure there is only printed.
     */
    public static void processBarcode(Base context, String qr_code) {
	UleLog.error("QrCodeHelper", qr_code);
	if (isNumberic(qr_code)) {
	    Action a = new Action();
	    a.actyName = ProductActivity.class.getName();
	    a.wgtClass = IndexPrdList.class.getName();
	    a.parameters.put("listDataType", 3);
	    a.parameters.put("barCode", qr_code);
	    context.jump(a);
	    return;
	}
	if ((!qr_code.startsWith("http")) && (!qr_code.startsWith("ftp"))) {
	    try {
		Action action = new Action(context, qr_code);
		context.jump(action);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    return;
	}
	// Only http or ftp links get here. checkUleWebPage returns false for any URL it does not
	// handle, and the index lookup then chooses between a mapped Action and the browser.
	if (!checkUleWebPage(context, qr_code))
	    checkQrAction(context, qr_code);
    }

    /**
     * Recognises the shop's app-download page and dispatches on its act parameter. It returns
     * false when there is no query, the base differs, act is absent or act is unknown, letting the
     * caller fall back.
     */
    public static boolean checkUleWebPage(Base acty, String qr_web_product) {
	PostLifeApplication app = (PostLifeApplication)acty.getApplication();
	if (qr_web_product.indexOf("?")<0){
		return false;
	}
	// Splitting on each question mark keeps only the text between the first and second one as the
	// query, e.g. "a?b?c" keeps "b". For "a?" split drops the empty tail, giving length 1.
	String[] infos=qr_web_product.split("\\?");
	if (infos.length<2) {
	  return false;
	}
	// The comparison is exact, so a trailing slash or a different scheme or host case leaves the
	// page unrecognised.
	if (!infos[0].equals("http://mw.shop.example/mobile/downloadApp.do")) {
	   return false;
	}		
	String params[] = infos[1].split("&");
	Map<String,String> paramMap = new HashMap<String,String>();
	for (int i=0;i<params.length;i++) {
		// A pair without a value is skipped because split drops trailing empties, so "act=" is
		// ignored. For "k=a=b" only "a" is kept, and a repeated key keeps its last value.
		String _param[] = params[i].split("=");
		if (_param.length>=2) {
		  paramMap.put(_param[0], _param[1]);
		}
	}			
	if (!paramMap.containsKey("act")) {
		return false;
	}
	String act = paramMap.get("act");
	Action a = new Action();
	a.actyName=ProductActivity.class.getName();
	if (act.equals("qrlisting")) {
	    // listId is null if the query omits it and is passed on as null.
	    String listId = paramMap.get("listId");
	    a.wgtClass = PrdDetail.class.getName();
	    a.parameters.put("listId", listId);
	    acty.jump(a);
	    UleMobileLog.onClick(acty, listId, "扫商品", "", PostLifeApplication.domainUser.userID);
	    return true;		    		    
	}
	else if (act.equals("qrstore")){
	    String storeId = paramMap.get("storeId");
	    a.wgtClass = StoreWgt.class.getName();
	    a.parameters.put("storeId", storeId);
	    acty.jump(a);
	    // The favorite request is sent after the jump with no listener, so its outcome does not
	    // affect navigation.
	    favoriteStore(acty, paramMap.get("storeId"));
	    UleMobileLog.onClick(acty, storeId, "扫店铺", "", PostLifeApplication.domainUser.userID);
	    return true;      		    
	}
	else if (act.equals("vote")) {
	    heartVote(acty, paramMap);
	    return true;
	}
	return false;
    }

    /**
     * Fetches the index named below and searches each entry's attribute2, split on "##", for an
     * exact match of the scanned string. The matching entry's attribute3 becomes the Action to
     * jump to.
     */
    public static void checkQrAction(final Base acty, final String qr_action) {
	final PostLifeApplication app = (PostLifeApplication)acty.getApplication();
	String index = "mobile_qrcode_action";
	AsyncShoppingNewGetIndexService newGetIndexService = new AsyncShoppingNewGetIndexService(
		PostLifeApplication.config.SERVER_ULE, 
		PostLifeApplication.domainAppinfo, 
		PostLifeApplication.domainUser, 
		PostLifeApplication.dev.deviceInfo, 
		"", 
		PostLifeApplication.config.marketId, 
		"", 
		index, 
		"", 
		"", 
		"");
	newGetIndexService.setNewGetIndexServiceLinstener(new AsyncShoppingNewGetIndexService.NewGetIndexServiceListener() {
	    
	    @Override
	    public void Success(httptaskresult result, IndexFeatureInfo item) {
		app.endLoading();
		boolean isFound = false;
		// The outer loop stops at the first entry containing a match even if building its Action
		// threw. In that case later entries are not tried and the browser opens.
		for(int i=0;i<item.indexInfo.size();i++){
		    IndexItemInfo indexItem = item.indexInfo.get(i);
		    String[] attributes = indexItem.attribute2.split("##");
		    boolean isFoundAction = false;
		    for(int j=0;j<attributes.length;j++){
			String attributesItem = attributes[j];
			if(qr_action.equals(attributesItem)){
			    isFoundAction = true;
			    try {
				Action a = new Action(acty, indexItem.attribute3);
				acty.jump(a);
				isFound =true;
			    } catch (Exception e) {
				e.printStackTrace();
			    }
			    break;
			}
		    }
		    if(isFoundAction){
			break;
		    }
		}
		// The browser fallback covers both no match at all and a matching entry whose Action could
		// not be built.
		if(!isFound){
		    goBrowser(acty, qr_action);
		}
	    }
	    
	    @Override
	    public void Start(httptaskresult result) {
		// The loading indicator started here is ended in both Success and Failure.
		app.startLoading(acty);
	    }
	    
	    @Override
	    public void Failure(httptaskresult result) {
		app.endLoading();
		goBrowser(acty, qr_action);
	    }
	});
	try {
	    newGetIndexService.getData();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Sends the add-favorite request with the shared user id and the application's session id; no
     * listener follows its completion.
     */
    private static void favoriteStore(Base acty, String storeId) {
	PostLifeApplication app = (PostLifeApplication)acty.getApplication();
	AsyncShoppingStoreFavoriteAddService newStoreFavoriteAddService = new AsyncShoppingStoreFavoriteAddService(
		PostLifeApplication.config.SERVER_ULE, 
		PostLifeApplication.domainAppinfo,
		PostLifeApplication.domainUser,
		PostLifeApplication.dev.deviceInfo,
		"",
		PostLifeApplication.config.marketId,
		PostLifeApplication.dev.deviceInfo.deviceinfojson(),
		PostLifeApplication.domainUser.userID,
		app.getSessionID(),
		storeId
		);

	try {
	    newStoreFavoriteAddService.getData();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    /**
     * Checks login first, then a bound mobile, then casts the vote. Each missing step opens a
     * screen whose success task resumes the chain, carrying the same params map through to
     * uploadVote.
     */
    private static void heartVote(Base acty, Map<String,String> params) {
	if (!checkIfLogin(acty)) {
	    goLogin(acty, params);
	}
	else if (!checkIfBindMobile(acty)) {
	    goMobileBind(acty, params);
	}
	else {
	    uploadVote(acty, params);
	}
    }
    
    private static boolean checkIfLogin(Base acty) {
	PostLifeApplication app = (PostLifeApplication)acty.getApplication();
	return app.islogin();
    }
    
    /**
     * Only a WorkingActivity can host the login view; for any other Base the method does nothing.
     */
    private static void goLogin(final Base acty, final Map<String,String> params) {
	if (acty instanceof WorkingActivity) {
	    WorkingActivity wa = (WorkingActivity)acty;
	    WGTContainer container = wa.getContainer();
	    Login login = (Login)container.switchView(Login.class);
	    login.setLoginSuccessTask(new LoginSuccessTask() {
		
		private static final long serialVersionUID = 8115932590024821404L;

		@Override
		protected void doTask() {
		    // The binding state is read again after login, since the newly logged-in user may
		    // already have a bound mobile.
		    if (checkIfBindMobile(acty)) {
			uploadVote(acty, params);
		    }
		    else {
			goMobileBind(acty, params);
		    }
		}
	    });
	}
	
    }
    
    private static void goMobileBind(final Base acty, final Map<String,String> params) {
	if (acty instanceof WorkingActivity) {
	    WorkingActivity wa = (WorkingActivity)acty;
	    WGTContainer container = wa.getContainer();
	    MobileRegister mr = (MobileRegister)container.switchView(MobileRegister.class);
	    // When switchView gives null, no success task is set and the chain stops here.
	    if (mr != null) {
		mr.setExecuteSuccessTask(new LoginSuccessTask() {
		    
		    private static final long serialVersionUID = -1500454631622655766L;

		    @Override
		    protected void doTask() {
			uploadVote(acty, params);
		    }
		});
	    }
	}
    }
    
    /**
     * wishId, wisherId and itemId come from the scanned query, and a missing key is sent as null.
     * The voter is the current shared user id.
     */
    private static void uploadVote(final Base acty, final Map<String,String> params) {
	final PostLifeApplication app = (PostLifeApplication)acty.getApplication();
	String wishId = params.get("wishId");
	String wisherId = params.get("wisherId");
	String itemId = params.get("itemId");
	String voterId = PostLifeApplication.domainUser.userID;
	AsyncShoppingCastVoteService newCastVoteService = new AsyncShoppingCastVoteService(PostLifeApplication.config.SERVER_ULE,
		PostLifeApplication.domainAppinfo,
		PostLifeApplication.domainUser,
		PostLifeApplication.dev.deviceInfo,
		"",
		PostLifeApplication.config.marketId,
		PostLifeApplication.dev.deviceInfo.deviceinfojson(),
		voterId,
		wisherId,
		itemId,
		wishId);
	newCastVoteService.setCastVoteServiceListener(new AsyncShoppingCastVoteService.CastVoteServiceListener() {
	    
	    @Override
	    public void Success(httptaskresult result, ResultViewModle item) {
		app.endLoading();
		// Integer.valueOf("0000") is 0, so success means returnCode 0. Any other code shows the
		// server's returnMessage in a dialog.
		if (item.returnCode==Integer.valueOf("0000").intValue()) {
		    // 指定页面
		    Action a = new Action();
		    a.actyName = ProductActivity.class.getName();
		    a.wgtClass = ProductDetail.class.getName();
		    a.parameters.put("url", "http://www.shop.example/event/2014/0103/xntp.html");
		    a.parameters.put("title", "新年许愿");
		    acty.jump(a);
		    app.openToast(acty, "投票成功");
		}
		else {
		    showVoteFailureDialog(acty, item.returnMessage);
		}
	    }
	    
	    @Override
	    public void Start(httptaskresult result) {
		app.startLoading(acty);
	    }
	    
	    @Override
	    public void Failure(httptaskresult result) {
		// A request failure only hides the loading indicator; no message is shown.
		app.endLoading();
	    }
	});
	try {
	    newCastVoteService.getData();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    private static boolean checkIfBindMobile(Base acty) {
	// Only the exact value "1" counts as bound; a null bindMobile would throw.
	return PostLifeApplication.domainUser.bindMobile.equals("1");
    }
    
    private static void showVoteFailureDialog(Base acty, String msg) {
	// The neutral button has a null listener, so pressing it just dismisses the dialog.
	new AlertDialog.Builder(acty).setTitle(R.string.prompting).setMessage(msg)
	.setNeutralButton(R.string.confirm, null).create().show();

    }
}
