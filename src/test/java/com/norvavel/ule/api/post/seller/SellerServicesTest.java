/*
 * Drives each seller service as a caller would, against one stub UleServer started for the whole
 * class, so records the stub stores stay there for later tests. Every listener puts the parsed
 * model on Success, or the httptaskresult on Failure, into got. await pumps the main looper until
 * something arrives and takes the oldest entry. The helpers cast that entry to the model type, so
 * a Failure shows up as a ClassCastException rather than a wrong value.
 */
package com.norvavel.ule.api.post.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.secret.DESSecret;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetUUIDService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.post.seller.CenterLetterViewModle;
import com.norvavel.ule.common.post.seller.DeleteViewModle;
import com.norvavel.ule.common.post.seller.IndexViewModleV4Seller;
import com.norvavel.ule.common.post.seller.InsertInfo;
import com.norvavel.ule.common.post.seller.InsertViewModle;
import com.norvavel.ule.common.post.seller.LoginInfo;
import com.norvavel.ule.common.post.seller.QueryItemInfoListViewModle;
import com.norvavel.ule.common.post.seller.SortViewModle;
import com.norvavel.ule.common.post.seller.UploadInfo;
import com.norvavel.ule.common.post.seller.UserInfo;
import com.norvavel.ule.common.post.seller.VillageItems;
import com.norvavel.ule.common.post.seller.VillageItemsListViewModle;
import com.norvavel.ule.common.ule.domain.uleUUIDView;
import com.norvavel.ule.stubserver.SellerHandlers;
import com.norvavel.ule.stubserver.UleServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The seller services against the stub server, each used as a caller uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SellerServicesTest {
	/**
	 * Its port has to match UleServer.PORT, which up() uses.
	 */
	static final String SERVER = "http://localhost:17080";
	/**
	 * Shared by all tests; serverDownEndsInFailure stops it and starts it again in its finally
	 * block.
	 */
	static UleServer server;
	final AppInfo app = new AppInfo("1", "1.0", "", "", "key", "sec", "M1", "");
	final DeviceInfo dev = new DeviceInfo();
	/**
	 * A seller UserInfo whose villageNo and randId are sent by the purchase, query, delete and
	 * insert calls.
	 */
	final UserInfo user = new UserInfo("seller01", "V1001", "张小卖", "城东投递站");
	/**
	 * Each await removes the oldest result, so one await per getData keeps requests and results
	 * paired.
	 */
	final List<Object> got = new ArrayList<>();

	@BeforeClass
	public static void up() throws Exception {
		server = new UleServer();
		server.start(UleServer.PORT);
	}

	@AfterClass
	public static void down() {
		server.stop();
	}

	/** Runs the main looper until a listener reports: the model on Success, the result on Failure. */
	Object await() throws InterruptedException {
		// At most 1000 rounds of about 10 ms each; if nothing arrived by then, remove(0) throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < 1000 && got.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return got.remove(0);
	}

	LoginInfo login(String name, String pwd) throws Exception {
		byte[] iv = new byte[8];
		// The name and password travel DES-encrypted, so the password check below depends on the
		// stub decrypting them with the same key and IV.
		AsyncLoginByMobileService s = new AsyncLoginByMobileService(SERVER, app, user, dev, "", "", "",
				DESSecret.encryptDES(name, "PASSWORD_PLACEHOLDER", iv), DESSecret.encryptDES(pwd, "PASSWORD_PLACEHOLDER", iv), "V1001");
		s.setLoginByMobileServiceLinstener(new AsyncLoginByMobileService.LoginByMobileServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, LoginInfo item) { got.add(item); }
			public void Failure(httptaskresult r) { got.add(r); }
		});
		s.getData();
		return (LoginInfo) await();
	}

	ResultViewModle purchase(String num, String price) throws Exception {
		AsyncUpdateOrAddPurchaseService s = new AsyncUpdateOrAddPurchaseService(SERVER, app, user, dev, "", "", "",
				user.villageNo, num, price, "6901234500028", user.randId, "app");
		s.setAsyncUpdateOrAddPurchaseServiceLinstener(new AsyncUpdateOrAddPurchaseService.AsyncUpdateOrAddPurchaseServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, ResultViewModle item) { got.add(item); }
			public void Failure(httptaskresult r) { got.add(r); }
		});
		s.getData();
		return (ResultViewModle) await();
	}

	QueryItemInfoListViewModle query() throws Exception {
		AsyncQueryItemInfoService s = new AsyncQueryItemInfoService(SERVER, app, user, dev, "", "", "", user.villageNo, "6901234500028", "app");
		s.setAsyncQueryItemInfoServiceLinstener(new AsyncQueryItemInfoService.AsyncQueryItemInfoServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, QueryItemInfoListViewModle item) { got.add(item); }
			public void Failure(httptaskresult r) { got.add(r); }
		});
		s.getData();
		return (QueryItemInfoListViewModle) await();
	}

	@Test
	public void loginChecksRegisteredPassword() throws Exception {
		// The registered password gives OK together with the user's id and station name.
		LoginInfo ok = login("seller01", "pass0101");
		assertEquals("OK", ok.returnCode);
		assertEquals("U0001", ok.usrOnlyid);
		assertEquals("城东投递站", ok.stationName);
		// A wrong password still reaches Success, with returnCode FAIL and no user id.
		LoginInfo bad = login("seller01", "wrong");
		assertEquals("FAIL", bad.returnCode);
		assertEquals(null, bad.usrOnlyid);
	}

	@Test
	public void maxInfoGivesNewestVersion() throws Exception {
		// Fetches the seller index; the test reads only returnCode, parsed as the number 0, and
		// the newest version the stub reports.
		AsyncUleGetIndexSellerService s = new AsyncUleGetIndexSellerService(SERVER, app, user, dev, "", "", "", "", "seller");
		s.setGetIndexSellerServiceLinstener(new AsyncUleGetIndexSellerService.GetIndexSellerServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, IndexViewModleV4Seller item) { got.add(item); }
			public void Failure(httptaskresult r) { got.add(r); }
		});
		s.getData();
		IndexViewModleV4Seller v = (IndexViewModleV4Seller) await();
		assertEquals(0, v.returnCode);
		assertEquals("2.1.0", v.maxVersion);
	}

	@Test
	public void purchaseAddedUpdatedDeleted() throws Exception {
		// The first purchase for the product expects the "added" message and the second expects
		// the "updated" one, so no purchase for this product may exist in the store yet.
		assertEquals("新增成功", purchase("4", "2.80").returnMessage);
		assertEquals("4", query().qty);
		assertEquals("更新成功", purchase("6", "2.70").returnMessage);
		QueryItemInfoListViewModle q = query();
		assertEquals("6", q.qty);
		assertEquals("2.70", q.purPrice);
		// Deleting the village's purchase by randId leaves the product queryable, with quantity
		// "0" and an empty purchase price.
		AsyncDeleteService d = new AsyncDeleteService(SERVER, app, user, dev, "", "", "", user.villageNo, user.randId, "app");
		d.setAsyncDeleteServiceLinstener(new AsyncDeleteService.AsyncDeleteServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, DeleteViewModle item) { got.add(item); }
			public void Failure(httptaskresult r) { got.add(r); }
		});
		d.getData();
		assertEquals("OK", ((DeleteViewModle) await()).deleteInfo.returnCode);
		assertEquals("0", query().qty);
		assertEquals("", query().purPrice);
	}

	@Test
	public void insertStoresPurchaseThatQueryReturns() throws Exception {
		// Inserts quantity "3" at "2.60" for the same product that query() reads.
		AsyncInsertService s = new AsyncInsertService(SERVER, app, user, dev, "", "", "", user.villageNo, user.randId, "3", "2.60",
				"6901234500028", "2024-05-01 09:00:00", "常温");
		s.setAsyncInsertServiceLinstener(new AsyncInsertService.AsyncInsertServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, InsertViewModle item) { got.add(item); }
			public void Failure(httptaskresult r) { got.add(r); }
		});
		s.getData();
		// The result sits in a field named InsertInfo, like its type.
		InsertInfo done = ((InsertViewModle) await()).InsertInfo;
		// Checks returnCode "0" and the "added" message together as one string.
		assertEquals("0 新增成功", done.returnCode + " " + done.returnMessage);
		QueryItemInfoListViewModle q = query();
		assertEquals("3 2.60", q.qty + " " + q.purPrice);
	}

	@Test
	public void villageItemAddedThenSynced() throws Exception {
		// Adds an item to village V1002; its returnCode is read back as the number 0.
		AsyncAddOrUpdateVillageItemsService a = new AsyncAddOrUpdateVillageItemsService(SERVER, app, user, dev, "", "", "",
				"V1002", "酱油", "6901234500042", "8.50", "app");
		a.setAddOrUpdateVillageItemsServiceLinstener(new AsyncAddOrUpdateVillageItemsService.AddOrUpdateVillageItemsServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, ResultViewModle item) { got.add(item); }
			public void Failure(httptaskresult r) { got.add(r); }
		});
		a.getData();
		assertEquals(0, ((ResultViewModle) await()).returnCode);
		// Lists V1002's items after the add; the test expects two in total, with the new one at
		// index 1.
		AsyncQuerySynVillageItemsService s = new AsyncQuerySynVillageItemsService(SERVER, app, user, dev, "", "", "", "V1002", "1", "10");
		s.setQueryVillageItemsServiceLinstener(new AsyncQuerySynVillageItemsService.AsycQueryVillageItemsServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, VillageItemsListViewModle item) { got.add(item); }
			public void Failure(httptaskresult r) { got.add(r); }
		});
		s.getData();
		VillageItemsListViewModle list = (VillageItemsListViewModle) await();
		assertEquals("2", list.totalCount);
		VillageItems added = list.villageItems.get(1);
		assertEquals("酱油 6901234500042 8.50", added.itemName + " " + added.upc + " " + added.salePrice);
	}

	@Test
	public void userLogsStored() throws Exception {
		// Stores a RECEIVE log for V1001, then asks the center letter for the same village and
		// type and checks the store directly.
		AsyncUserLogService s = new AsyncUserLogService(SERVER, app, user, dev, "", "", "", "V1001", "RECEIVE",
				"张小卖", "收货", "收货5件", "", "2024-05-01 09:00:00");
		s.setUserLogServiceLinstener(new AsyncUserLogService.UserLogServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, ResultViewModle item) { got.add(item); }
			public void Failure(httptaskresult r) { got.add(r); }
		});
		s.getData();
		assertEquals(0, ((ResultViewModle) await()).returnCode);
		AsyncCenterLetterService c = new AsyncCenterLetterService(SERVER, app, user, dev, "", "", "", "V1001", "RECEIVE");
		c.setAsyncCenterLetterServiceLinstener(new AsyncCenterLetterService.AsyncCenterLetterServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, CenterLetterViewModle item) { got.add(item); }
			public void Failure(httptaskresult r) { got.add(r); }
		});
		c.getData();
		assertEquals("2", ((CenterLetterViewModle) await()).content);
		// Reads the stub's store directly and expects this log to be the first one stored.
		assertEquals("收货5件", server.store.userLogs.get(0).get("content"));
	}

	@Test
	public void uploadStoresReceiptAndShowAnswersMenu() throws Exception {
		// Uploads a receipt; the test checks both the answer's returnCode and the quantity "3" the
		// stub stored as purchaseNum.
		AsyncUploadService u = new AsyncUploadService(SERVER, app, user, dev, "", "", "", "食盐", "6901234500028", "1.50", "3", "2024-05-01 10:00:00", "V1001");
		u.setUploadServiceLinstener(new AsyncUploadService.UploadServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, UploadInfo item) { got.add(item); }
			public void Failure(httptaskresult r) { got.add(r); }
		});
		u.getData();
		assertEquals("OK 3", ((UploadInfo) await()).returnCode + " " + server.store.receipts.get(0).get("purchaseNum"));
		// Unlike the other services, this one takes its path, SellerHandlers.SHOW, as the first
		// argument; only the model's type is checked.
		AsyncShowService s = new AsyncShowService(SellerHandlers.SHOW, SERVER, app, user, dev, "", "", "", "V1001");
		s.setShowServiceListener(new AsyncShowService.AsyncShowServiceLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, SortViewModle item) { got.add(item); }
			public void Failure(httptaskresult r) { got.add(r); }
		});
		s.getData();
		assertTrue(await() instanceof SortViewModle);
	}

	String uuid() throws Exception {
		// Sends the JSON built from dev, so a changed device id reaches the stub.
		AsyncShoppingGetUUIDService s = new AsyncShoppingGetUUIDService(SERVER, app, user, dev, dev.deviceinfojson(), "AndroidM1", "loading", "M1");
		s.setGetUUIDLinstener(new AsyncShoppingGetUUIDService.GetUUIDLinstener() {
			public void Start(httptaskresult r) {}
			public void Success(httptaskresult r, uleUUIDView item) { got.add(item); }
			public void Failure(httptaskresult r) { got.add(r); }
		});
		s.getData();
		return ((uleUUIDView) await()).UUID;
	}

	@Test
	public void deviceKeepsItsUuid() throws Exception {
		dev.setDeviceId("860000000000001");
		String first = uuid();
		// 36 characters, the length of a hyphenated UUID.
		assertEquals(36, first.length());
		// Asking again for the same device gives the same UUID.
		assertEquals(first, uuid());
		dev.setDeviceId("860000000000002");
		// Another device id gives another UUID.
		assertTrue(!first.equals(uuid()));
	}

	@Test
	public void serverDownEndsInFailure() throws Exception {
		// With the stub stopped, each attempt fails to connect.
		server.stop();
		try {
			AsyncUserLogService s = new AsyncUserLogService(SERVER, app, user, dev, "", "", "", "V1001", "X", "", "", "", "", "");
			List<String> starts = new ArrayList<>();
			s.setUserLogServiceLinstener(new AsyncUserLogService.UserLogServiceLinstener() {
				// Start runs once per attempt, so three starts mean three attempts before the
				// single Failure.
				public void Start(httptaskresult r) { starts.add(r.Message); }
				public void Success(httptaskresult r, ResultViewModle item) { got.add(item); }
				public void Failure(httptaskresult r) { got.add(r); }
			});
			s.getData();
			httptaskresult r = (httptaskresult) await();
			assertTrue(r.Message, r.Message.length() > 0);
			assertEquals(3, starts.size());
		} finally {
			// Restarted so that later tests and down() find it running.
			server.start(UleServer.PORT);
		}
	}
}
