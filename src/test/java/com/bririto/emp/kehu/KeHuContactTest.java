/*
 * Drives the customer-contacts screens against the test server. A logged-in user opens the contact
 * list and checks that each row joins a name, the owning dealer or outlet, and a phone number. The
 * test then taps the first row into its detail and clicks the phone number, expecting a call
 * intent that dials that same number.
 */
package com.bririto.emp.kehu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.ServerTestBase;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.keHu.tongXunLu.KeHuTongXunLuActivity;
import com.bririto.emp.activies.keHu.tongXunLu.KeHuTongXunLuXiangQingActivity;

import org.junit.Test;

/** Customer contacts: the contacts of my dealers and outlets, a contact's detail and a call. */
public class KeHuContactTest extends ServerTestBase {

	@Test
	public void contactsOfMyCustomersOpenTheirDetailWhichCalls() {
		AppDriver.loggedIn(server, "zhangsan");
		KeHuTongXunLuActivity contacts = AppDriver.open(KeHuTongXunLuActivity.class);
		// Five rows are expected for this login. The fifth (index 4) belongs to an outlet rather
		// than a dealer, so its bottom line carries the outlet prefix instead of the dealer one.
		ListView list = Ui.shows(Ui.list(contacts, 0), 5);
		assertEquals("陈一|经销商：上海华联商贸有限公司|13900000001", String.join("|", (String) Ui.item(list, 0).get("leftView1"),
				(String) Ui.item(list, 0).get("bottomView"), (String) Ui.item(list, 0).get("rightView")));
		assertEquals("钱三|网点：联华超市浦东店", Ui.item(list, 4).get("leftView1") + "|" + Ui.item(list, 4).get("bottomView"));
		Ui.tap(list, 0);
		KeHuTongXunLuXiangQingActivity detail = AppDriver.next(contacts);
		assertEquals("陈一|上海华联商贸有限公司|经销商主联系人|13900000001|上海市徐汇区漕溪北路100号",
				String.join("|", Ui.text(detail, R.id.xingMing), Ui.text(detail, R.id.jingXiaoShang), Ui.text(detail, R.id.leiXing),
						Ui.text(detail, R.id.shouJi), Ui.text(detail, R.id.youBianDiZhi)));
		detail.findViewById(R.id.shouJi).performClick();
		// The prompt raised by the click must be answered before a call is started, which is why
		// the started-activity check comes only after this step.
		Ui.yes();
		AppDriver.started(detail);
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13900000001", call.getAction() + " " + call.getData());
	}
}
