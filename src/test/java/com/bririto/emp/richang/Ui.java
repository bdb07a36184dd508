package com.bririto.emp.richang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Finds and works the views of the daily-work screens as a user would. */
final class Ui {
	private Ui() {
	}

	/** Logs in and forgets the home screen the login started, so that the next screen a test waits for is the one it opens. */
	static void login(String server, String user) {
		AppDriver.loggedIn(server, user);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Every view with the id under the root, in layout order. */
	static <T extends View> List<T> all(View root, int id) {
		List<T> out = new ArrayList<T>();
		collect(root, id, out);
		return out;
	}

	static <T extends View> List<T> all(Activity a, int id) {
		return all(a.getWindow().getDecorView(), id);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> void collect(View v, int id, List<T> out) {
		if (v.getId() == id) out.add((T) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
		}
	}

	/** The screen's pull-to-refresh list (on a tabbed screen the one of the tab), once its first page has come. */
	static ListView list(Activity a, int tab) {
		AppDriver.waitFor(() -> pull(a, tab) != null && loaded(pull(a, tab)));
		return pull(a, tab);
	}

	private static ListView pull(Activity a, int tab) {
		View root = a.getWindow().getDecorView();
		if (a.findViewById(R.id.pager) != null) {
			Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
			root = f == null ? null : f.getView();
		}
		List<PullToRefreshListView> lists = root == null ? new ArrayList<PullToRefreshListView>() : Ui.<PullToRefreshListView>all(root, R.id.pull_refresh_list);
		return lists.isEmpty() ? null : lists.get(0).getRefreshableView();
	}

	private static boolean loaded(ListView list) {
		return list.getAdapter() != null && !footer(list).isEmpty() && !footer(list).equals(list.getContext().getString(R.string.common_process_text));
	}

	/** The text under the list: 显示更多, 已加载全部, 暂无数据 or the loading text. */
	static String footer(ListView list) {
		List<String> texts = new ArrayList<String>();
		View f = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		texts(f, texts);
		return String.join("", texts);
	}

	private static void texts(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> rows(ListView list) {
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < a.getCount(); i++) out.add((Map<String, Object>) a.getItem(i));
		return out;
	}

	/** The row as shown on screen: the list is laid out tall enough to show every row. */
	static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 30000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void tap(ListView list, int position) {
		row(list, position).findViewById(R.id.listLiuChengLayout).performClick();
	}

	/** Long-presses the row and returns its popup menu. */
	static View popup(ListView list, int position) {
		row(list, position).findViewById(R.id.listLiuChengLayout).performLongClick();
		PopupWindow p = (PopupWindow) rows(list).get(position).get("popupWindow");
		return p.getContentView();
	}

	/** The screen's action-bar menu as its onCreateOptionsMenu builds it. */
	static com.actionbarsherlock.view.Menu optionsMenu(com.actionbarsherlock.app.SherlockFragmentActivity a) {
		com.actionbarsherlock.view.Menu menu = new com.actionbarsherlock.internal.view.menu.MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Answers 是 in the confirmation dialog. */
	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits until the screen starts another and opens it. */
	static <T extends Activity> T next(Activity a) {
		AppDriver.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return AppDriver.next(a);
	}

	static <T extends Activity> T menu(Activity a, int item) {
		shadowOf(a).clickMenuItem(item);
		return next(a);
	}

	/** Taps the photo button, chooses 拍照 and lets the camera write a photo to the file the screen asked for. */
	static void takePhoto(Activity a) throws Exception {
		a.findViewById(R.id.takePic).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		List<TextView> items = new ArrayList<TextView>();
		collectTexts(sheet.getWindow().getDecorView(), items);
		for (TextView t : items) {
			if ("拍照".equals(t.getText().toString())) t.performClick();
		}
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream fos = new FileOutputStream(new File(out.getPath()));
		photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	private static void collectTexts(View v, List<TextView> out) {
		if (v instanceof TextView) out.add((TextView) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
