package com.bririto.emp.liucheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.bririto.emp.AppDriver;
import com.bririto.emp.R;
import com.bririto.emp.Ui;
import com.bririto.emp.activies.riChang.feiYong.FeiYongBaoXiaoAddActivity;
import com.bririto.emp.activies.riChang.feiYong.FeiYongBaoXiaoListAddActivity;
import com.bririto.stub.server.Server;
import com.bririto.stub.server.Store.Rec;

/** What the approval-flow tests share: the save-and-submit confirmation, an expense row, a leave request waiting for approval. */
final class Flows {
	private Flows() {
	}

	/** Presses 保存 and answers 是 to "保存后将直接提交流程审批，确定提交吗？". */
	static void saveAndSubmit(Activity a) {
		shadowOf(a).clickMenuItem(R.id.menuSave);
		Ui.yes();
	}

	/** zhangsan's leave request, posted as the leave form posts it, waiting for lisi (his role's superior). */
	static Rec pendingLeave(String server, String title) {
		AppDriver.loggedIn(server, "zhangsan");
		Ui.fetch("http://" + server + "/bririto/app/daily/noteforleave/noteforleave-add.action", "title", title,
				"content", "家中有事", "employeeId", "E1", "processType", "2", "startTime", "2024-06-03", "endTime", "2024-06-03",
				"days", "1", "hours", "0", "toType", "toSubmit", "selectRole", "R1", "nextEmp", "E2", "chaifenAuditorId", "E4");
		return Server.store().all("noteforleave").get(0);
	}

	/** Adds a detail row to the expense claim on its row screen (明细添加) and hands it back as that screen does. */
	static void addExpenseRow(FeiYongBaoXiaoAddActivity form, String reason, String amount) {
		form.findViewById(R.id.addListItem).performClick();
		FeiYongBaoXiaoListAddActivity item = AppDriver.next(form);
		Ui.screensInTask(3);
		AppDriver.waitFor(() -> ((Spinner) item.findViewById(R.id.leiXing)).getAdapter() != null);
		Ui.type(item, R.id.shiYou, reason);
		Ui.type(item, R.id.jinE, amount);
		((RadioButton) item.findViewById(R.id.fou)).setChecked(true);
		shadowOf(item).clickMenuItem(R.id.menuSave);
		Ui.returnResult(form, item);
	}
}
