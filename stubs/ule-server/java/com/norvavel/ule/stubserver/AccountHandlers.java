package com.norvavel.ule.stubserver;

import static com.norvavel.ule.stubserver.Http.obj;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;


/**
 * Paths of the user account: login by mobile or mail, register with an SMS code, find and change
 * the password, user details and icon, mobile binding, customer manager, feedback, inbox and the
 * unpaid order count. returnCode "0000" is success.
 */
public class AccountHandlers {

	public static final String LOGIN_MOBILE = "/api/user/loginByMobile.do";
	public static final String LOGIN_MAIL = "/api/user/loginByMail.do";
	public static final String USER_PIC = "/api/user/getUserPic.do";
	public static final String HAS_REGISTER = "/api/user/hasRegisterByMobile.do";
	public static final String REGISTER_CODE = "/api/user/registerCode.do";
	public static final String REGISTER = "/api/user/registerCommon.do";
	public static final String FIND_PWD_CODE = "/api/user/findPwdCode.do";
	public static final String CHANGE_PWD = "/api/user/changePwd.do";
	public static final String UPDATE_PWD = "/api/user/updatePassword.do";
	public static final String TRAVEL_CHANGE_PWD = "/api/travel/changePwd.do";
	public static final String MODIFY_USR = "/api/user/modifyUsr.do";
	public static final String CHECK_BIND = "/api/user/checkRosterBind.do";
	public static final String BIND_CODE = "/api/user/getCodeForBind.do";
	public static final String BIND_MOBILE = "/api/user/rosterBindMobile.do";
	public static final String USER_INFORMATION = "/api/user/findUserInformation.do";
	public static final String FIND_MANAGER = "/api/user/findMyAccountManage.do";
	public static final String BIND_MANAGER = "/api/user/bindMyAccountManage.do";
	public static final String ADVICE = "/api/user/adviceSubmit.do";
	public static final String INBOX = "/api/user/checkInMessage.do";
	public static final String UPDATE_MSG = "/api/user/updateMsg.do";
	public static final String UNPAID = "/api/order/getUnPayOrderNum.do";

	static final String OK = "0000";

	/** The account state: users, SMS codes sent, customer managers, inbox, feedback, unpaid orders. */
	public static class Accounts {
		/** userID, userName, userEmail, userMobile, password, managerPhone (+ userToken once logged in). */
		public final List<Map<String, String>> users;
		public final List<Map<String, String>> managers;
		public final List<Map<String, String>> inbox;
		public final List<Map<String, String>> unpaidOrders;
		public final List<Map<String, String>> advices = new ArrayList<Map<String, String>>();
		/** The last code sent to each mobile number. */
		public final Map<String, String> codes = new LinkedHashMap<String, String>();
		final Random random = new Random();

		public Accounts(File dataDir) throws IOException {
			users = Store.table(dataDir, "users.tsv");
			managers = Store.table(dataDir, "managers.tsv");
			inbox = Store.table(dataDir, "inbox.tsv");
			unpaidOrders = Store.table(dataDir, "unpaid_orders.tsv");
		}

		public Map<String, String> user(String column, String value) {
			for (Map<String, String> u : users)
				if (!value.isEmpty() && value.equals(u.get(column)))
					return u;
			return null;
		}

		String sendCode(String mobile) {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			return code;
		}

		/** True once for the code last sent to the number. */
		boolean useCode(String mobile, String code) {
			if (code.isEmpty() || !code.equals(codes.get(mobile)))
				return false;
			codes.remove(mobile);
			return true;
		}
	}

	public static void register(UleServer server) {
		final Accounts a = server.store.accounts;
		server.route(LOGIN_MOBILE, r -> login(a, "userMobile", des(r.get("mobileNumber")), des(r.get("userPasswd"))));
		server.route(LOGIN_MAIL, r -> login(a, "userEmail", des(r.get("userEmail")), des(r.get("userPasswd"))));
		server.route(USER_PIC, r -> {
			Map<String, String> u = a.user("userID", r.get("userId"));
			if (u == null)
				return fail("0001", "用户不存在");
			return obj("returnCode", OK, "returnMessage", "成功", "userPicUrl", "http://localhost:" + UleServer.PORT + "/img/user/" + u.get("userID") + ".png",
					"nickname", u.get("userName"));
		});
		server.route(HAS_REGISTER, r -> obj("returnCode", OK, "returnMessage", "成功", "hasRegist", a.user("userMobile", r.get("userMobile")) == null ? "0" : "1"));
		server.route(REGISTER_CODE, r -> {
			if (!isMobile(r.get("userMobile")))
				return fail("0002", "手机号码格式错误");
			if (a.user("userMobile", r.get("userMobile")) != null)
				return fail("0003", "该手机号码已注册");
			a.sendCode(r.get("userMobile"));
			return obj("returnCode", OK, "returnMessage", "验证码已发送");
		});
		server.route(REGISTER, r -> {
			String mobile = des(r.get("loginName")), pwd = des(r.get("password"));
			if (!isMobile(mobile) || !mobile.equals(r.get("userMobile")))
				return fail("0002", "手机号码格式错误");
			if (a.user("userMobile", mobile) != null)
				return fail("0003", "该手机号码已注册");
			if (pwd.length() < 6 || pwd.length() > 20 || !pwd.equals(des(r.get("confirmPassword"))))
				return fail("0004", "密码格式错误或两次输入不一致");
			if (!a.useCode(mobile, r.get("validateCode")))
				return fail("0005", "验证码错误");
			Map<String, String> u = new LinkedHashMap<String, String>();
			u.put("userID", String.valueOf(100001 + a.users.size()));
			u.put("userName", r.get("nickName").isEmpty() ? mobile : r.get("nickName"));
			u.put("userEmail", "");
			u.put("userMobile", mobile);
			u.put("password", pwd);
			u.put("managerPhone", "");
			a.users.add(u);
			return userAnswer(u, "注册成功");
		});
		server.route(FIND_PWD_CODE, r -> {
			if (a.user("userMobile", r.get("userMobile")) == null)
				return fail("0001", "该手机号码未注册");
			a.sendCode(r.get("userMobile"));
			return obj("returnCode", OK, "returnMessage", "验证码已发送");
		});
		server.route(CHANGE_PWD, r -> {
			Map<String, String> u = a.user("userMobile", r.get("userMobile"));
			if (u == null)
				return fail("0001", "该手机号码未注册");
			String pwd = r.get("newPassword");
			if (pwd.length() < 6 || pwd.length() > 20 || !pwd.equals(r.get("confirmPassword")))
				return fail("0004", "密码格式错误或两次输入不一致");
			if (!a.useCode(u.get("userMobile"), r.get("validateCode")))
				return fail("0005", "验证码错误");
			u.put("password", pwd);
			return obj("returnCode", OK, "returnMessage", "密码重置成功");
		});
		server.route(UPDATE_PWD, r -> changePassword(a.user("userID", r.get("userID")), r.get("oldPassword"), r.get("newPassword"), r.get("newPassword")));
		server.route(TRAVEL_CHANGE_PWD, r -> changePassword(a.user("userMobile", r.get("userMobile")), r.get("oldPassword"), r.get("newPassword"), r.get("confirmPassword")));
		server.route(MODIFY_USR, r -> {
			Map<String, String> u = a.user("userID", r.get("userID"));
			if (u == null)
				return fail("0001", "用户不存在");
			if (r.get("userName").trim().isEmpty())
				return fail("0002", "昵称不能为空");
			u.put("userName", r.get("userName"));
			return obj("returnCode", OK, "returnMessage", "修改成功");
		});
		server.route(CHECK_BIND, r -> {
			Map<String, String> u = a.user("userID", r.get("userID"));
			if (u == null)
				return fail("0001", "用户不存在");
			boolean bound = !u.get("userMobile").isEmpty();
			return obj("returnCode", OK, "returnMessage", "成功", "bind", String.valueOf(bound), "mobile", u.get("userMobile"));
		});
		server.route(BIND_CODE, r -> {
			if (!isMobile(r.get("userMobile")))
				return fail("0002", "手机号码格式错误");
			if (a.user("userMobile", r.get("userMobile")) != null)
				return fail("0003", "该手机号码已被绑定");
			a.sendCode(r.get("userMobile"));
			return obj("returnCode", OK, "returnMessage", "验证码已发送");
		});
		server.route(BIND_MOBILE, r -> {
			Map<String, String> u = a.user("userID", r.get("userID"));
			if (u == null)
				return fail("0001", "用户不存在");
			if (a.user("userMobile", r.get("userMobile")) != null)
				return fail("0003", "该手机号码已被绑定");
			if (!a.useCode(r.get("userMobile"), r.get("mobileValidateCode")))
				return fail("0005", "验证码错误");
			u.put("userMobile", r.get("userMobile"));
			return obj("returnCode", OK, "returnMessage", "绑定成功");
		});
		server.route(USER_INFORMATION, r -> {
			Map<String, String> u = a.user("userMobile", r.get("userMobile"));
			if (u == null)
				return fail("0001", "用户不存在");
			Map<String, String> m = manager(a, u.get("managerPhone"));
			if (m == null)
				return obj("returnCode", OK, "returnMessage", "您还没有客户经理");
			return managerAnswer(m);
		});
		server.route(FIND_MANAGER, r -> {
			Map<String, String> m = manager(a, r.get("custManagerPhone"));
			return m == null ? fail("0001", "没有找到该客户经理") : managerAnswer(m);
		});
		server.route(BIND_MANAGER, r -> {
			Map<String, String> u = a.user("userMobile", r.get("userMobile"));
			if (u == null)
				return fail("0001", "用户不存在");
			if (manager(a, r.get("custManagerPhone")) == null)
				return fail("0002", "没有找到该客户经理");
			u.put("managerPhone", r.get("custManagerPhone"));
			return obj("returnCode", OK, "returnMessage", "绑定成功");
		});
		server.route(ADVICE, r -> {
			if (r.get("content").trim().isEmpty() || (r.get("email").isEmpty() && r.get("mobile").isEmpty()))
				return fail("0002", "请填写联系方式和反馈内容");
			a.advices.add(new LinkedHashMap<String, String>(r.params));
			return obj("returnCode", OK, "returnMessage", "提交成功，感谢您的反馈");
		});
		server.route(INBOX, r -> {
			List<Map<String, String>> all = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : a.inbox)
				if (m.get("userID").equals(r.get("userID")) && m.get("msgStatus").equals(r.get("msgStatus")))
					all.add(m);
			int size = Math.max(1, SellerHandlers.toInt(r.get("pageSize"), 10));
			int from = Math.max(0, SellerHandlers.toInt(r.get("start"), 1) - 1);
			List<Object> page = new ArrayList<Object>();
			for (int i = from; i < all.size() && i < from + size; i++)
				page.add(all.get(i));
			return obj("returnCode", OK, "returnMessage", "成功", "messageInBox", obj("total", all.size(), "messageList", page));
		});
		server.route(UPDATE_MSG, r -> {
			for (Map<String, String> m : a.inbox)
				if (m.get("msgId").equals(r.get("msgId")) && m.get("userID").equals(r.get("userID"))) {
					m.put("msgStatus", r.get("newStatus"));
					return obj("returnCode", OK, "returnMessage", "成功");
				}
			return fail("0001", "消息不存在");
		});
		server.route(UNPAID, r -> {
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (Map<String, String> o : a.unpaidOrders)
				if (o.get("userID").equals(r.get("userID")))
					counts.merge(o.get("orderType"), 1, Integer::sum);
			List<Object> infos = new ArrayList<Object>();
			for (Map.Entry<String, Integer> e : counts.entrySet())
				infos.add(obj("orderType", e.getKey(), "unPayOrderCount", String.valueOf(e.getValue())));
			return obj("returnCode", OK, "returnMessage", "成功", "unPayOrderCountInfos", infos);
		});
	}

	static Object login(Accounts a, String column, String name, String pwd) {
		Map<String, String> u = a.user(column, name);
		if (u == null || !u.get("password").equals(pwd))
			return fail("0001", "用户名或密码错误");
		u.put("userToken", Long.toHexString(a.random.nextLong()));
		return userAnswer(u, "登录成功");
	}

	static Object userAnswer(Map<String, String> u, String message) {
		boolean bound = !u.get("userMobile").isEmpty();
		return obj("returnCode", OK, "returnMessage", message, "userInfo", obj("userID", u.get("userID"), "userName", u.get("userName"),
				"userEmail", u.get("userEmail"), "userMobile", u.get("userMobile"), "userToken", u.containsKey("userToken") ? u.get("userToken") : "",
				"bindMobile", bound ? "1" : "0"));
	}

	static Object changePassword(Map<String, String> u, String oldPwd, String pwd, String confirm) {
		if (u == null)
			return fail("0001", "用户不存在");
		if (!u.get("password").equals(oldPwd))
			return fail("0002", "原密码错误");
		if (pwd.length() < 6 || pwd.length() > 20 || !pwd.equals(confirm))
			return fail("0004", "密码格式错误或两次输入不一致");
		u.put("password", pwd);
		return obj("returnCode", OK, "returnMessage", "密码修改成功");
	}

	static Map<String, String> manager(Accounts a, String phone) {
		for (Map<String, String> m : a.managers)
			if (m.get("CustManagerPhone").equals(phone))
				return m;
		return null;
	}

	static Object managerAnswer(Map<String, String> m) {
		Map<String, Object> out = obj("returnCode", OK, "returnMessage", "成功");
		out.putAll(m);
		return out;
	}

	/** The plain text of a DES-encrypted parameter, or "" when it isn't DES text under the app's key. */
	static String des(String text) {
		String plain = Secret.desDecrypt(text);
		return plain == null ? "" : plain;
	}

	static boolean isMobile(String s) {
		return s.matches("1\\d{10}");
	}

	static Map<String, Object> fail(String code, String message) {
		return obj("returnCode", code, "returnMessage", message);
	}
}
