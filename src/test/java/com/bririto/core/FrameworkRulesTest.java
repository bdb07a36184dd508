/*
 * Robolectric tests of core utilities that the screens rely on: HttpUtils address and session
 * handling, the no-network reply, DesEncrypt round trips, pinyin ordering with PinyinComparator,
 * the two CommonsUtil date pickers, and CommonsSpinnerAdapter's value and title. The first test
 * starts a local JDK HttpServer and reads back what each request carried. The others work on the
 * Robolectric application and plain activities. The HTTP tests steer HttpUtils only through the
 * app's shared preferences and the shadowed ConnectivityManager.
 */
package com.bririto.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.bririto.core.adapter.CommonsSpinnerAdapter;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.DesEncrypt;
import com.bririto.core.util.HttpUtils;
import com.bririto.core.util.JsonUtils;
import com.bririto.core.util.tongXunLu.CharacterParser;
import com.bririto.core.util.tongXunLu.PinyinComparator;
import com.bririto.core.util.tongXunLu.SortModel;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on: server addresses and session, DES, pinyin order, date pickers, spinner values. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

	@Test
	public void requestsResolveRelativeAddressesAndCarryTheSession() throws Exception {
		final List<String> seen = new ArrayList<String>();
		// Port 0 lets the system pick a free port, read back from getAddress for the host string.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			// Each request is recorded as "URI Cookie body" in arrival order; an empty body leaves
			// the record ending in a space.
			seen.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Cookie") + " "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = "{\"result\":true}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		http.start();
		try {
			String host = "127.0.0.1:" + http.getAddress().getPort();
			Context app = RuntimeEnvironment.getApplication();
			// HttpUtils takes the host and the session from these two preference keys; commit
			// writes them before the first request.
			app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
					.putString("URL_HOST_KEY", host).putString("SESSION_ID_KEY", "S1").commit();
			Map<String, String> params = new HashMap<String, String>();
			params.put("name", "张三");
			assertEquals("{\"result\":true}", HttpUtils.httpPost("/app/x/x-list.action", params));
			HttpUtils.httpGet("/app/x/x-img.action?tokenId=7");
			HttpUtils.httpPost("http://" + host + "/other.action", new HashMap<String, String>());

			// A relative path gets the /bririto prefix and the session travels as JSESSIONID.
			// devType=ANDROID is sent before the caller's fields, whose non-ASCII value arrives
			// percent-encoded in UTF-8.
			assertEquals("/bririto/app/x/x-list.action JSESSIONID=S1 devType=ANDROID&name=%E5%BC%A0%E4%B8%89", seen.get(0));
			// For a GET, devType is appended after the query already in the path, and the body is
			// empty.
			assertEquals("/bririto/app/x/x-img.action?tokenId=7&devType=ANDROID JSESSIONID=S1 ", seen.get(1));
			// A full URL is used as given, without the prefix, yet still carries the session; only
			// the start of the record is checked.
			assertTrue(seen.get(2), seen.get(2).startsWith("/other.action JSESSIONID=S1"));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void withoutNetworkTheReplyTellsTheUserTheConnectionFailed() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, what httpPost returns makes getJSONObject give null, and a toast
		// tells the user.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		assertNull(JsonUtils.getJSONObject(activity, HttpUtils.httpPost("/app/x/x-list.action", new HashMap<String, String>())));
		assertEquals("网络连接失败，请稍候再试。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedPasswordDecryptsOnlyWithTheDeviceKey() throws Exception {
		String cipher = DesEncrypt.encrypt("pa55口令", "86000001");
		assertNotEquals("pa55口令", cipher);
		assertEquals("pa55口令", DesEncrypt.decrypt(cipher, "86000001"));
		try {
			// A wrong key either gives other text or throws; both pass, and only the right key
			// restores the input.
			assertNotEquals("pa55口令", DesEncrypt.decrypt(cipher, "86000002"));
		} catch (Exception e) {
			// a wrong key may also fail the padding check
		}
	}

	@Test
	public void namesSortByPinyinWithOthersLast() {
		List<SortModel> models = new ArrayList<SortModel>();
		for (String name : new String[] { "张三", "123", "李四", "Bob", "阿明" }) {
			SortModel model = new SortModel();
			model.setName(name);
			// The group letter is the uppercased first letter of the name's pinyin; anything
			// outside A-Z, such as the digit of "123", becomes "#".
			String letter = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
			model.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
			models.add(model);
		}
		Collections.sort(models, new PinyinComparator());
		List<String> names = new ArrayList<String>();
		for (SortModel model : models) {
			names.add(model.getName());
		}
		// Letters sort alphabetically and the "#" group comes after Z.
		assertEquals("[阿明, Bob, 李四, 张三, 123]", names.toString());
	}

	@Test
	public void datePickersWriteDayAndMonth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText day = new EditText(activity);
		EditText month = new EditText(activity);
		CommonsUtil.initDatePickerDialog(day, activity);
		CommonsUtil.initDatePickerDialogYearMonth(month, activity);

		day.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here: 2 becomes "03" in the field, and 10 becomes "11" below.
		dialog.updateDate(2024, 2, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work the click posted before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		month.performClick();
		dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(2024, 10, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("2024-03-05", day.getText().toString());
		assertEquals("2024-11", month.getText().toString());
	}

	@Test
	public void spinnerGivesTheValueAndShowsTheTitle() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String[] row : new String[][] { { "事假", "3" }, { "病假", "4" } }) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", row[0]);
			map.put("value", row[1]);
			rows.add(map);
		}
		Spinner spinner = new Spinner(activity);
		spinner.setAdapter(new CommonsSpinnerAdapter(activity, rows));
		spinner.setSelection(1);

		// The selected item is the row's "value", not the shown title.
		assertEquals("4", spinner.getSelectedItem());
		// The title comes from the ViewHolder set as the row view's tag.
		CommonsSpinnerAdapter.ViewHolder holder = (CommonsSpinnerAdapter.ViewHolder) spinner.getAdapter().getView(1, null, spinner).getTag();
		assertEquals("病假", holder.getTitle());
	}
}
