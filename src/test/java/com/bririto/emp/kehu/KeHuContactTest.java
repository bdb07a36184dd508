package com.bririto.emp.kehu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.activies.keHu.tongXunLu.KeHuTongXunLuActivity;
import com.bririto.emp.activies.keHu.tongXunLu.KeHuTongXunLuXiangQingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J6 customer contacts: the contacts of my dealers and outlets, a contact's detail and a call. */
@RunWith(RobolectricTestRunner.class)
public class KeHuContactTest extends KeHuTestBase {

	@Test
	public void contactsOfMyCustomersOpenTheirDetailWhichCalls() {
		login("zhangsan");
		KeHuTongXunLuActivity contacts = AppDriver.open(KeHuTongXunLuActivity.class);
		ListView list = rows(contacts.findViewById(R.id.listViewItemLayout), 5);
		assertEquals("陈一|经销商：上海华联商贸有限公司|13900000001", String.join("|", (String) row(list, 0).get("leftView1"),
				(String) row(list, 0).get("bottomView"), (String) row(list, 0).get("rightView")));
		assertEquals("钱三|网点：联华超市浦东店", row(list, 4).get("leftView1") + "|" + row(list, 4).get("bottomView"));
		rowView(list, 0).findViewById(R.id.listLiuChengLayout).performClick();
		KeHuTongXunLuXiangQingActivity detail = AppDriver.next(contacts);
		assertEquals("陈一|上海华联商贸有限公司|经销商主联系人|13900000001|上海市徐汇区漕溪北路100号",
				String.join("|", text(detail, R.id.xingMing), text(detail, R.id.jingXiaoShang), text(detail, R.id.leiXing),
						text(detail, R.id.shouJi), text(detail, R.id.youBianDiZhi)));
		detail.findViewById(R.id.shouJi).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13900000001", call.getAction() + " " + call.getData());
	}
}
