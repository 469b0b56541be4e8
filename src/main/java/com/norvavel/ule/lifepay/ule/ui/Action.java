package com.norvavel.ule.lifepay.ule.ui;

import android.content.Context;

import com.norvavel.ule.common.base.domain.IndexItemInfo;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Where to go: the host activity (actyName), the wgt it shows (wgtClass) and the wgt's parameters.
 * An action string (push message, scanned code, index entry) is a JSON object, or an XML element
 * with the same names as attributes: "acty" the host, "wgt" the wgt, every other name a parameter,
 * e.g. {"acty":"ProductActivity","wgt":"PrdDetail","listId":"1001"}. A name without a dot is a
 * class of the ule.ui package (acty) or of ule.ui.wgt (wgt).
 */
public class Action implements Serializable {
	private static final long serialVersionUID = 1L;

	public String actyName = "";
	public String wgtClass = "";
	public Map<String, Object> parameters = new HashMap<String, Object>();
	/** A coupon entry's type and the prompt shown before it is taken. */
	public String mCouponType = "";
	public String mPromtStr = "";

	public Action() {
	}

	public Action(Context context, String action) throws Exception {
		this(context, action, false);
	}

	/**
	 * @param push the string comes from a push message: one that names no host opens the main
	 *            screen, where any other string without a host is refused.
	 */
	public Action(Context context, String action, boolean push) throws Exception {
		Map<String, String> values = parse(action);
		String acty = values.remove("acty");
		String wgt = values.remove("wgt");
		if (acty == null || acty.length() == 0) {
			if (!push) {
				throw new IllegalArgumentException("no acty in " + action);
			}
			acty = WorkingActivity.class.getName();
		}
		actyName = fullName(context, acty, "");
		wgtClass = wgt == null || wgt.length() == 0 ? "" : fullName(context, wgt, ".wgt");
		parameters.putAll(values);
	}

	/**
	 * An index entry leads where its action1 string says.
	 */
	public Action(Context context, IndexItemInfo item) throws Exception {
		this(context, item.action1, false);
	}

	/**
	 * A coupon entry: its action string may carry "couponType" and "promtStr"; promt is the prompt
	 * when it has none.
	 */
	public Action(Context context, IndexItemInfo item, String promt) throws Exception {
		this(context, item);
		Object type = parameters.get("couponType");
		Object str = parameters.get("promtStr");
		mCouponType = type == null ? "" : type.toString();
		mPromtStr = str == null ? promt : str.toString();
	}

	private static Map<String, String> parse(String action) throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		String s = action.trim();
		if (s.startsWith("{")) {
			JSONObject json = new JSONObject(s);
			for (Iterator<String> it = json.keys(); it.hasNext();) {
				String key = it.next();
				values.put(key, json.get(key).toString());
			}
		} else {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// never load external entities from scanned content
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			NamedNodeMap attrs = db.parse(new ByteArrayInputStream(s.getBytes("UTF-8"))).getDocumentElement().getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				values.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			}
		}
		return values;
	}

	/**
	 * The class must exist in the app, so an action naming an unknown screen is refused here.
	 */
	private static String fullName(Context context, String name, String sub) throws ClassNotFoundException {
		String cls = name.indexOf('.') < 0 ? Action.class.getPackage().getName() + sub + "." + name : name;
		if (cls.startsWith("com.norvavel.ule.lifepay")) {
			Class.forName(cls, false, context.getClassLoader());
		}
		return cls;
	}
}
