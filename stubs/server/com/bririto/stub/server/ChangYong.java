// Stand-in for the company's business server: the endpoints of 常用申报' write-off, sales orders, customer business, staff changes and inspection.
package com.bririto.stub.server;

import com.bririto.stub.server.Store.Rec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class ChangYong {
    private ChangYong() {
    }

    /** This module's applications: kind, path and rows key of its read-only list (if any), process. Pages "/<kind>.do?…&ID=" are Core's record pages. */
    private static final String[][] LISTS = {
            {"areaNewCustomer", "/app/sale/business/areaNewCustomer/areaNewCustomer-list.action", "list", "新增客户申请"},
            {"areaReport", "/app/sale/business/areaReport/areaReport-list.action", "list", "区域客户调整申请"},
            {"bill", "/app/sale/business/bill/bill-list.action", "list", "开发票申请"},
            {"exchangeProduct", "/app/sale/business/exchangeProduct/exchangeProduct-list.action", "list", "退换货申请"},
            {"productQuality", "/app/sale/business/productQuality/productQuality-list.action", "list", "产品质量投诉"},
            {"oldStock", "/app/sale/business/oldStock/oldStock-list.action", "list", "大龄库存申请"},
            {"ruZhi", "/app/sale/yiDong/ruZhi/ruZhi-list.action", "ruZhiList", "销售人员入职"},
            {"yiDong", "/app/sale/yiDong/yiDong/yiDong-list.action", "list", "销售人员异动"},
            {"liZhi", "/app/sale/yiDong/liZhi/liZhi-list.action", "list", "销售人员离职"},
            {"ruZhiEmpDg", "/app/sale/dg/ruZhiDg/ruZhiDg-list.action", "list", "导购人员入职"},
            {"yiDongEmpDg", "/app/sale/dg/yiDongDg/yiDongDg-list.action", "list", "导购人员异动"},
            {"liZhiEmpDg", "/app/sale/dg/liZhiDg/liZhiDg-list.action", "list", "导购人员离职"},
            {"costreimbur", null, null, "费用核销"}, {"xiaoShouDingDan", null, null, "销售订单"}, {"checkup", null, null, "督检核查"}};
    private static final String ORDER = "/app/sale/dingDan/xiaoShouDingDan/xiaoShouDingDan-";
    private static final String FEE = "/app/sale/costreimbur/costreimbur-";
    private static final String CHECKUP = "/app/checkup/checkup/checkup-";

    static void register() {
        Store store = Server.store();
        for (String[] l : LISTS) {
            for (Rec rec : store.all(l[0])) seed(store, rec, l[3]);
        }
        for (Rec rec : store.all("xiaoShouDingDan")) rec.put("url", "/xiaoShouDingDan.do?actionType=View&ID=" + rec.s("id"));
        for (Rec rec : store.all("checkup")) rec.put("viewUrl", "/checkup.do?actionType=View&ID=" + rec.s("id"));

        for (final String[] l : LISTS) {
            if (l[1] != null) Server.on(l[1], r -> r.page(r.mine(r.store.all(l[0]), "empId"), l[2],
                    "id", "number", "title", "employeeName=empName", "createDate", "stateName", "procInstId"));
        }

        // 市场费用核销
        Server.on(FEE + "list.action", r -> r.page(r.store.where("costreimbur", "empId", r.empId()), "costreimburList",
                "id", "number", "title", "createDate", "stateName", "procInstId"));
        Server.on(FEE + "xiashu-list.action", r -> r.page(below(r, "costreimbur"), "costreimburList",
                "id", "number", "title", "employeeName=empName", "createDate", "stateName", "procInstId"));
        Server.on(FEE + "feelist.action", r -> {
            Map<String, Object> out = Core.flowSetup(r, "费用核销");
            List<Rec> open = new ArrayList<Rec>();
            for (Rec f : r.store.where("heXiaoMingXi", "dealerId", r.p("dealerId"))) {
                if (Double.parseDouble(f.s("weihexiao")) > 0) open.add(f);
            }
            out.put("details", Req.rows(open, "tableId=id", "oldlistnumber", "wangdianName", "xilie", "feeDetail",
                    "approval", "weihexiao", "beginDate", "payWay", "payWayId"));
            return out;
        });
        Server.on(FEE + "add.action", ChangYong::addCostreimbur);

        // 销售订单
        Server.on(ORDER + "list-my.action", r -> r.page(r.store.where("xiaoShouDingDan", "empId", r.empId()), "list",
                "id", "number", "title", "jinE", "state", "stateName", "procInstId", "url"));
        Server.on(ORDER + "list-suoshu.action", r -> r.page(below(r, "xiaoShouDingDan"), "list",
                "id", "number", "title", "jinE", "state", "stateName", "procInstId", "url"));
        Server.on(ORDER + "delete.action", r -> delete(r, "xiaoShouDingDan"));
        Server.on(ORDER + "submit.action", r -> submit(r, "xiaoShouDingDan", "销售订单"));
        Server.on(ORDER + "add-ui.action", r -> Core.flowSetup(r, "销售订单"));
        Server.on(ORDER + "add.action", ChangYong::addOrder);
        Server.on("/app/common/common/xiaoShouWuLiao-all.action", r ->
                r.page(r.filter(r.store.all("xiaoShouWuLiao"), "name"), "list", "id", "label=name", "price", "unit", "number"));
        Server.on("/app/common/common/dealer-product-info.action", r -> {
            Rec p = r.store.get("product", r.p("id"));
            if (p == null) return r.fail("产品不存在：" + r.p("id"));
            Rec price = null;
            for (Rec d : r.store.where("dealerPrice", "dealerId", r.p("dealerId"))) {
                if (d.s("productId").equals(p.s("id"))) price = d;
            }
            Map<String, Object> out = r.ok("");
            out.put("unit", p.s("unit"));
            out.put("number", p.s("number"));
            out.put("zkPrice", price == null ? p.s("price") : String.format("%.2f", Double.parseDouble(price.s("xiaoShouJia"))));
            return out;
        });

        // 督检核查
        Server.on(CHECKUP + "list.action", r -> r.page(r.store.where("checkupTask", "empId", r.empId()), "tasks",
                "id", "taskNumber", "state", "distribute", "dateInform"));
        Server.on(CHECKUP + "item.action", r -> r.page(r.store.where("checkupItem", "taskId", r.p("noticebookId")), "taskDetails",
                "id", "detailNumber", "costType", "responsibility", "dateApply", "branchName", "markertaddr"));
        Server.on(CHECKUP + "add-ui.action", r -> Core.flowSetup(r, "督检核查"));
        Server.on(CHECKUP + "edit.action", ChangYong::addCheckup);
        Server.on(CHECKUP + "item-list.action", r -> r.page(r.store.where("checkup", "empId", r.empId()), "itemList",
                "id", "number", "title", "stateName", "employee=empName", "date=createDate", "procInstId", "viewUrl"));
        Server.on(CHECKUP + "delete.action", r -> delete(r, "checkup"));
        Server.on(CHECKUP + "submit.action", r -> submit(r, "checkup", "督检核查"));
    }

    private static Object addCostreimbur(Req r) {
        Rec dealer = r.store.get("dealer", r.p("dealerId"));
        if (dealer == null) return r.fail("经销商不能为空。");
        if (r.p("tableIds").trim().length() == 0) return r.fail("请选择至少一条核销明细再提交。");
        String[] ids = r.p("tableIds").split(",");
        String[] amounts = r.p("bencihexiaos").split(",");
        String[] invoices = r.p("bencifapiaos").split(",");
        List<Rec> fees = new ArrayList<Rec>();
        StringBuilder mingXi = new StringBuilder();
        double total = 0;
        for (int i = 0; i < ids.length; i++) {
            Rec f = r.store.get("heXiaoMingXi", ids[i].trim());
            if (f == null || !f.s("dealerId").equals(dealer.s("id"))) return r.fail("核销明细不存在：" + ids[i]);
            double amount = Double.parseDouble(amounts[i].trim());
            if (amount > Double.parseDouble(f.s("weihexiao")) + 0.001) return r.fail("本次核销金额不能大于未核销金额：" + f.s("feeDetail"));
            fees.add(f);
            total += amount;
            mingXi.append(i + 1).append(". ").append(f.s("wangdianName")).append(" ").append(f.s("feeDetail"))
                    .append(" 核销").append(amounts[i].trim()).append("元 发票").append(invoices[i].trim()).append("元；");
        }
        Rec rec = r.add("costreimbur", "HX");
        rec.put("dealerName", dealer.s("name"));
        rec.put("title", dealer.s("name") + "费用核销");
        rec.put("heXiaoJinE", String.format("%.2f", total));
        rec.put("mingXi", mingXi.toString());
        for (int i = 0; i < fees.size(); i++) {
            Rec f = fees.get(i);
            f.put("weihexiao", String.format("%.2f", Double.parseDouble(f.s("weihexiao")) - Double.parseDouble(amounts[i].trim())));
        }
        Core.startFlow(r, rec, "费用核销");
        return r.ok("提交成功");
    }

    private static Object addOrder(Req r) {
        boolean dealerType = "0".equals(r.p("keHuType"));
        Rec keHu = r.store.get(dealerType ? "dealer" : "wangdian", r.p("keHuId"));
        if (keHu == null) return r.fail((dealerType ? "经销商" : "网点") + "不能为空。");
        List<String> types = r.ps("leiXings");
        if (types.isEmpty()) return r.fail("请至少填写一条明细再提交。");
        List<Rec> lines = new ArrayList<Rec>();
        StringBuilder mingXi = new StringBuilder();
        double total = 0;
        for (int i = 0; i < types.size(); i++) {
            boolean product = "0".equals(types.get(i));
            Rec item = r.store.get(product ? "product" : "xiaoShouWuLiao", r.ps(product ? "chengPinIds" : "wuLiaoIds").get(i));
            Rec seller = r.store.get("employee", r.ps("renYuanIds").get(i));
            if (item == null || seller == null) return r.fail("第" + (i + 1) + "条明细的" + (item == null ? "产品" : "销售人员") + "不存在");
            Rec line = new Rec();
            line.put("leiXing", product ? "成品" : "销售物料");
            line.put("name", item.s("name"));
            line.put("renYuan", seller.s("name"));
            for (String k : new String[] {"gongHuoDanJia", "dingHuoShuLiang", "daZengShuLiang", "yuanJinE", "yingShouJinE", "beiZhu"}) {
                line.put(k, r.ps(k + "s").get(i));
            }
            lines.add(line);
            total += Double.parseDouble(line.s("yingShouJinE"));
            mingXi.append(i + 1).append(". ").append(item.s("name")).append(" 订货").append(line.s("dingHuoShuLiang"))
                    .append(" 搭赠").append(line.s("daZengShuLiang")).append(" 应收").append(line.s("yingShouJinE")).append("元；");
        }
        Rec rec = r.add("xiaoShouDingDan", "DD");
        rec.put("keHuName", keHu.s("name"));
        rec.put("title", keHu.s("name") + "的销售订单");
        rec.put("jinE", String.format("%.2f", total));
        rec.put("mingXi", mingXi.toString());
        rec.list("lines").addAll(lines);
        rec.put("url", "/xiaoShouDingDan.do?actionType=View&ID=" + rec.s("id"));
        Core.startFlow(r, rec, "销售订单");
        return r.ok("提交成功");
    }

    /** checkup-edit: files the report on one task item and sends it into approval. */
    private static Object addCheckup(Req r) {
        Rec item = r.rec("checkupItem", "noticebookListId");
        if (item == null) return r.fail("核查明细不存在：" + r.p("noticebookListId"));
        if (!"3".equals(r.p("result")) && !"4".equals(r.p("result"))) return r.fail("核查结果不能为空。");
        String lng = r.p("qiandaoLongitude");
        if (lng.length() == 0 || "null".equals(lng)) return r.fail("定位信息不能为空，请重新定位后再提交。");
        Rec rec = r.add("checkup", "HCBG");
        rec.put("resultName", "3".equals(r.p("result")) ? "正常" : "异常");
        rec.put("branchName", item.s("branchName"));
        rec.put("viewUrl", "/checkup.do?actionType=View&ID=" + rec.s("id"));
        item.put("reportId", rec.s("id"));
        boolean done = true;
        for (Rec other : r.store.where("checkupItem", "taskId", item.s("taskId"))) done &= other.s("reportId").length() > 0;
        Rec task = r.store.get("checkupTask", item.s("taskId"));
        if (task != null && done) task.put("state", "已完成");
        Core.startFlow(r, rec, "督检核查");
        return r.ok("提交成功");
    }

    /** Records of the employees under the session's employee (not his own). */
    private static List<Rec> below(Req r, String kind) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec rec : r.mine(r.store.all(kind), "empId")) {
            if (!rec.s("empId").equals(r.empId())) out.add(rec);
        }
        return out;
    }

    private static boolean draft(Rec rec) {
        return rec.s("procInstId").length() == 0 || "0".equals(rec.s("procInstId"));
    }

    private static Object delete(Req r, String kind) {
        Rec rec = r.rec(kind, "id");
        if (rec == null) return r.fail("记录不存在：" + r.p("id"));
        if (!draft(rec)) return r.fail("已提交审批的记录不能删除。");
        if (!r.store.team(r.empId()).contains(rec.s("empId"))) return r.fail("您无权删除该记录。");
        r.store.remove(kind, rec.s("id"));
        return r.ok("删除成功");
    }

    /** Sends a draft into approval; its approver is the applicant's superior. */
    private static Object submit(Req r, String kind, String processName) {
        Rec rec = r.rec(kind, "id");
        if (rec == null) return r.fail("记录不存在：" + r.p("id"));
        if (!draft(rec)) return r.fail("该记录已提交审批。");
        Rec emp = r.store.get("employee", rec.s("empId"));
        Rec boss = emp == null ? null : r.store.get("employee", emp.s("superId"));
        if (boss == null) return r.fail("没有上级审批人，不能提交。");
        r.params.put("nextEmp", Arrays.asList(boss.s("id")));
        Core.startFlow(r, rec, processName);
        return r.ok("提交成功");
    }

    /** Seeded records: the applicant's names, and for a state past draft a flow (submitted, then at or past the superior). */
    private static void seed(Store store, Rec rec, String processName) {
        Rec emp = store.get("employee", rec.s("empId"));
        rec.put("empName", emp == null ? "" : emp.s("name"));
        rec.put("deptName", emp == null ? "" : store.name("dept", emp.s("deptId")));
        String state = rec.s("state");
        if (emp == null || rec.s("procInstId").length() > 0 || !Arrays.asList("1", "2", "3").contains(state)) return;
        Rec boss = store.get("employee", emp.s("superId"));
        rec.put("procInstId", store.nextId());
        rec.put("processName", processName);
        rec.put("submitDate", rec.s("createDate"));
        rec.put("stateName", state.equals("1") ? "审批中" : state.equals("2") ? "已通过" : "已驳回");
        rec.put("currentEmpId", state.equals("1") && boss != null ? boss.s("id") : "");
        rec.list("tasks").add(Core.task(rec.s("createDate"), "提交申请", emp, "已提交", ""));
        rec.list("tasks").add(Core.task(rec.s("createDate"), "审批", boss, state.equals("1") ? "待处理" : state.equals("2") ? "同意" : "驳回", ""));
    }
}
