// Stand-in for the company's business server: the endpoints of 常用申报' market fees (常规, 非常规, 进场), their execution reports and feedback.
package com.bririto.stub.server;

import com.bririto.stub.server.Store.Rec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class ShiChang {
    private ShiChang() {
    }

    /** The detail-row parameters each add screen repeats once per row, as "item field=parameter". */
    private static final String[] PROMOTION_ROWS = {"wangdianId=wangdianIds", "productId=chanPinIds", "chuChangJia=chuChangJias",
            "yuanGongJia=yuanGongJias", "xianGongJia=xianGongJias", "yuanLingShouJia=yuanLingShouJias", "xianLingShouJia=xianLingShouJias",
            "yuJiXiaoLiang=yuJiXiaoLiangs", "zheKouLv=zheKouLvs", "fuZeRen=fuZeRens", "kaiShiShiJian=kaiShiShiJians",
            "jieShuShiJian=jieShuShiJians", "heXiaoShiJian=heXiaoShiJians", "feeTypeNum=feiYongLeiXingNums", "amount=feiYongEs",
            "paymentId=zhiFuFangShiIds", "costDeptId=jiRuBuMenIds", "costPlanId=jiRuFangAnIds", "feiYongMiaoShu=feiYongMiaoShus", "beiZhu=beiZhus"};
    private static final String[] REPORT_ROWS = {"wangdianId=wangDians", "dealerId=keHuIds", "productId=chanPinIds", "seriesId=xiLieIds",
            "amount=feiYongEs", "yuJiXiaoLiang=yuJiXiaoLiangs", "fuZeRen=fuZeRens", "kaiShiShiJian=kaiShiShiJians",
            "jieShuShiJian=jieShuShiJians", "heXiaoShiJian=heXiaoShiJians", "paymentId=zhiFuFangShiIds", "feeTypeNum=feiYongLeiXingNums",
            "costDeptId=jiRuBuMenIds", "costPlanId=jiRuFangAnIds", "beiZhu=beiZhus"};
    private static final String[] APPROACH_ROWS = {"wangdianId=wangDianIds", "productId=productIds", "amount=feiYongE",
            "jinChangYueFen=jinChangYueFens", "paymentId=zhiFuFangShiIds", "heXiaoShiJian=heXiaoShiJians", "fuZeRen=fuZeRens",
            "feeTypeNum=feiYongLeiXingNums", "costDeptId=jiRuBuMenIds", "costPlanId=jiRuFangAnIds", "gongHuoJia=gongHuoJias",
            "lingShouJia=lingShouJias", "chuChangJia=chuChangJias", "yuanGongJia=yuanGongJias", "beiZhu=beiZhus"};

    /** What the pages show, as "label=field": an application's fields, its detail rows, and the columns each kind adds. */
    private static final String HEAD = "编号=number,主题=title,申请人=empName,部门=deptName,申请日期=createDate,"
            + "费用使用计划编号=marketActiveBudgetNumber,状态=stateName";
    private static final String ITEMS = "明细编号=listnumber,网点=wangdianName,产品=product,费用类型=expense,金额=amount,支付方式=payment,"
            + "计入部门=costDept,计入方案=costPlan,负责人=fuZeRen,预计核销时间=heXiaoShiJian,备注=beiZhu";
    private static final String PROMOTION_ITEMS = ITEMS + ",出厂价=chuChangJia,原供价=yuanGongJia,现供价=xianGongJia,原零售价=yuanLingShouJia,"
            + "活动期零售价=xianLingShouJia,预计销量=yuJiXiaoLiang,开始执行=kaiShiShiJian,结束执行=jieShuShiJian";
    private static final String REPORT_HEAD = HEAD + ",类型=reportTypeName,客户=dealerName,活动开始=reportBeginDate,活动结束=reportEndDate,"
            + "策划方案=reportContent";
    private static final String REPORT_ITEMS = ITEMS + ",客户=dealerName,系列=productType,预计销量=yuJiXiaoLiang,开始执行=kaiShiShiJian,"
            + "结束执行=jieShuShiJian";
    private static final String APPROACH_ITEMS = ITEMS + ",进场月份=jinChangYueFen,出厂价=chuChangJia,原供价=yuanGongJia,"
            + "零售商供货价=gongHuoJia,建议零售价=lingShouJia";
    private static final String FEEDBACK_HEAD = "编号=number,主题=title,申请单号=applyNumber,申请人=empName,反馈日期=createDate,备注=remark,"
            + "状态=stateName";
    private static final String FEEDBACK_ITEMS = "明细编号=listnumber,网点=wangdianName,客户=dealerName,产品=product,费用类型=expense,"
            + "申请金额=amountApplied,实际花费=factcost,实际销量=factsales";
    private static final String FEEDBACK = "市场活动反馈";

    static void register() {
        fees("promotion", "CX", "常规促销申请", "promotionList", "promotionTitle", "promotion-add", PROMOTION_ROWS,
                "promotionNumber~number", "promotionTitle~title", "beginDate>createDate", "endDate<createDate");
        fees("report", "FCX", "非常规促销申请", "reportList", "reportTitle", "report-add", REPORT_ROWS, "reportTitle~title");
        fees("approach", "JC", "进场费用申请", "approachList", "approachTitle", "approach-add-new", APPROACH_ROWS, "approachTitle~title");
        Server.on("/app/sale/promotion/promotion-list-add-ui.action", ShiChang::rowOptions);
        Server.on("/app/sale/report/report-list-add-ui.action", ShiChang::rowOptions);
        Server.on("/app/sale/approach/approach-list-add-ui-new.action", ShiChang::rowOptions);
        Server.on("/app/common/common/xiLie-suo-you.action", r ->
                r.page(r.filter(r.store.all("series"), "name"), "list", "id", "label=name"));
        Server.on("/app/common/common/wangDian-dealer-suo-shu.action", r ->
                r.page(r.filter(r.store.where("wangdian", "dealerId", r.p("id")), "name"), "list", "id", "label=name", "number"));

        Server.on("/emp/sale/feeApply/promotion/promotion-view.action", r -> page(r, "promotion", r.p("promotionId"), HEAD, PROMOTION_ITEMS));
        Server.on("/report.do", r -> page(r, "report", r.p("ID"), REPORT_HEAD, REPORT_ITEMS));
        Server.on("/approach.do", r -> page(r, "approach", r.p("ID"), HEAD, APPROACH_ITEMS));
        Server.on("/feedback.do", r -> page(r, "marketFeedback", r.p("ID"), FEEDBACK_HEAD, FEEDBACK_ITEMS));
        Server.on("/feedbackreport.do", r -> page(r, "marketFeedback", r.p("ID"), FEEDBACK_HEAD, FEEDBACK_ITEMS));

        // 市场活动反馈: approved 常规/非常规 applications still waiting for their feedback, and the feedback filed
        Server.on("/app/sale/feedback/feedback-xufankui.action", r -> {
            List<Rec> due = new ArrayList<Rec>();
            for (String kind : new String[] {"promotion", "report"}) {
                for (Rec a : own(r, kind)) {
                    if (!"2".equals(a.s("state")) || r.store.find("marketFeedback", "applyId", a.s("id")) != null) continue;
                    Rec row = new Rec();
                    row.putAll(a);
                    row.put("type", kind.equals("promotion") ? "常规促销" : "非常规促销");
                    due.add(row);
                }
            }
            return r.page(due, "feedBackList", "id", "number", "type", "subject=title", "createDate");
        });
        Server.on("/app/sale/feedback/feedback-list.action", r ->
                r.page(own(r, "marketFeedback"), "feedBackList", "id", "number", "type", "title", "state", "stateName", "procInstId", "createDate"));
        Server.on("/app/sale/feedback/feedback-delete.action", r -> draft(r, "marketFeedback", null));
        Server.on("/app/sale/feedback/feedback-submit.action", r -> draft(r, "marketFeedback", FEEDBACK));
        Server.on("/app/sale/feedback/feedback-add-ui.action", r -> feedbackSetup(r, "promotion"));
        Server.on("/app/sale/feedback/feedback-addreport-ui.action", r -> feedbackSetup(r, "report"));
        Server.on("/app/sale/feedback/feedback-add.action", r -> feedback(r, "promotion", "0", "factsalesCounts"));
        Server.on("/app/sale/feedback/feedback-addreport.action", r -> feedback(r, "report", "1", "factsales"));
    }

    /** One kind of fee application (records of kind, detail rows of kind + "Item"), with its execution reports. */
    private static void fees(String kind, String prefix, String process, String listKey, String titleParam, String addPath,
                             String[] rows, String... search) {
        String base = "/app/sale/" + kind + "/" + kind;
        Server.on(base + "-list.action", r -> r.page(r.filter(own(r, kind), search), listKey,
                "id", "number", "type", "title", "state", "stateName", "procInstId", "createDate", "empPic"));
        Server.on(base + "-delete.action", r -> draft(r, kind, null));
        Server.on(base + "-submit.action", r -> draft(r, kind, process));
        Server.on(base + "-add-ui.action", r -> Core.flowSetup(r, process));
        Server.on("/app/sale/" + kind + "/" + addPath + ".action", r -> add(r, kind, prefix, process, titleParam, rows));

        Server.on(base + "-zhiXing-list.action", r ->
                r.page(r.store.where("zhiXing", "activityId", r.p("id")), "list", "id", "empName", "dgName", "date", "neiRong"));
        Server.on(base + "-zhiXing-add.action", r -> {
            if (r.store.get(kind, r.p("id")) == null && r.store.get(kind + "Item", r.p("id")) == null) {
                return r.fail("活动不存在：" + r.p("id"));
            }
            if (r.p("zhiXingQingKuang").trim().isEmpty()) return r.fail("活动描述不能为空。");
            if (r.files("files").isEmpty()) return r.fail("没有采集图片，请拍照后再提交。");
            Rec z = r.add("zhiXing", "ZX");
            z.put("activityId", r.p("id"));
            z.put("activityKind", kind);
            z.put("neiRong", r.p("zhiXingQingKuang"));
            z.put("date", z.s("createDate"));
            z.put("dgName", "");
            return r.ok("活动执行情况提交成功");
        });
        Server.on(base + "-zhiXing-view.action", r -> {
            Rec z = r.store.get("zhiXing", r.p("id"));
            if (z == null) return r.fail("活动执行情况不存在：" + r.p("id"));
            Map<String, Object> out = r.ok("");
            out.putAll(Req.row(z, "diZhi", "jingDu", "weiDu", "dingWeiShiJian"));
            List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
            if (z.get("files") instanceof List) {
                for (Rec f : z.list("files")) files.add(Req.row(f, "id", "name=fileName", "ysUrl=url", "url"));
            }
            out.put("fileList", files);
            return out;
        });
    }

    private static List<Rec> own(Req r, String kind) {
        return r.store.where(kind, "empId", r.empId());
    }

    /** Creates an application with its detail rows and sends it into approval, as the add screens promise. */
    private static Object add(Req r, String kind, String prefix, String process, String titleParam, String[] rows) {
        String title = r.p(titleParam).trim();
        int n = r.ps(rows[0].split("=")[1]).size();
        String plan = r.p("marketActiveBudgetNumber").trim();
        if (title.isEmpty()) return r.fail("主题不能为空。");
        if (n == 0) return r.fail("请填写至少一条明细再保存。");
        if (plan.length() > 0 && r.store.find("costPlan", "number", plan) == null) return r.fail("费用使用计划编号不存在：" + plan);
        Rec rec = r.add(kind, prefix);
        rec.put("title", title);
        rec.put("type", "1");
        if (r.has("reportType")) {
            rec.put("dealerName", r.store.name("dealer", r.p("dealerIds")));
            rec.put("reportTypeName", "1".equals(r.p("reportType")) ? "客户类" : "网点类");
        }
        for (int i = 0; i < n; i++) {
            Rec item = new Rec();
            item.put("id", r.store.nextId());
            item.put("applyId", rec.s("id"));
            item.put("listnumber", rec.s("number") + "-" + (i + 1));
            for (String spec : rows) {
                String[] fp = spec.split("=");
                List<String> v = r.ps(fp[1]);
                item.put(fp[0], i < v.size() ? v.get(i) : "");
                rec.remove(fp[1]);
            }
            Rec product = r.store.get("product", item.s("productId"));
            item.put("wangdianName", r.store.name("wangdian", item.s("wangdianId")));
            item.put("dealerName", r.store.name("dealer", item.s("dealerId")));
            item.put("product", product == null ? "" : product.s("name"));
            item.put("productType", item.s("seriesId").length() > 0 ? r.store.name("series", item.s("seriesId"))
                    : product == null ? "" : product.s("productType"));
            item.put("expense", option(r.store, "feeType", item.s("feeTypeNum")));
            item.put("payment", option(r.store, "payment", item.s("paymentId")));
            item.put("costDept", r.store.name("dept", item.s("costDeptId")));
            item.put("costPlan", r.store.name("costPlan", item.s("costPlanId")));
            r.store.put(kind + "Item", item);
        }
        submit(r, rec, process);
        return r.ok("保存成功，已提交审批");
    }

    /** Deletes (process null) or submits one of the employee's drafts. */
    private static Object draft(Req r, String kind, String process) {
        Rec rec = r.rec(kind, "id");
        if (rec == null || !rec.s("empId").equals(r.empId())) return r.fail("记录不存在：" + r.p("id"));
        if (rec.s("procInstId").length() > 0 && !rec.s("procInstId").equals("0")) {
            return r.fail(process == null ? "已提交审批，不能删除。" : "已提交审批，不能重复提交。");
        }
        if (process != null) {
            submit(r, rec, process);
            return r.ok("提交成功");
        }
        r.store.remove(kind, rec.s("id"));
        r.store.all(kind + "Item").removeAll(r.store.where(kind + "Item", "applyId", rec.s("id")));
        return r.ok("删除成功");
    }

    /** Starts the flow. A draft submitted from a list names no approver: it goes to the one it was made for, else the applicant's superior. */
    private static void submit(Req r, Rec rec, String process) {
        if (r.p("nextEmp").isEmpty() && r.p("chaifenAuditorId").isEmpty()) {
            Rec emp = r.store.get("employee", rec.s("empId"));
            String next = rec.s("nextEmp").length() > 0 ? rec.s("nextEmp") : emp == null ? "" : emp.s("superId");
            r.params.put("nextEmp", new ArrayList<String>(Arrays.asList(next)));
        }
        Core.startFlow(r, rec, process);
    }

    private static String option(Store store, String group, String id) {
        for (Rec o : store.where("option", "group", group)) {
            if (o.s("id").equals(id)) return o.s("name");
        }
        return "";
    }

    /** The option lists of the detail screens: cost types (by number), payment ways, departments and cost-use plans. */
    private static Object rowOptions(Req r) {
        Map<String, Object> out = r.ok("");
        out.put("costTypes", Req.rows(r.store.where("option", "group", "feeType"), "name", "number=id"));
        out.put("payment", Req.rows(r.store.where("option", "group", "payment"), "id", "name"));
        out.put("costDepts", Req.rows(r.store.all("dept"), "id", "name"));
        out.put("costPlans", Req.rows(r.store.all("costPlan"), "id", "name"));
        return out;
    }

    /** The employee's approved application of the kind, or null. */
    private static Rec approved(Req r, String kind, String field, String value) {
        for (Rec a : own(r, kind)) {
            if (a.s(field).equals(value) && "2".equals(a.s("state"))) return a;
        }
        return null;
    }

    private static Object feedbackSetup(Req r, String kind) {
        Rec a = approved(r, kind, "id", r.p("applyId"));
        if (a == null) return r.fail("申请不存在或未审批通过。");
        Map<String, Object> out = Core.flowSetup(r, FEEDBACK);
        out.put("subject", a.s("title"));
        out.put("number", a.s("number"));
        out.put("applyType", a.s("type"));
        out.put("details", Req.rows(r.store.where(kind + "Item", "applyId", a.s("id")), "id", "listnumber", "wangdianName", "dealerName",
                "product", "productType", "expense", "amountApplied=amount", "salesVolumeExpected=yuJiXiaoLiang", "salesExpected=yuJiXiaoLiang"));
        return out;
    }

    /** Files the feedback on an approved application (found by its number): the actual cost and sales per detail row, then approval. */
    private static Object feedback(Req r, String kind, String type, String salesParam) {
        Rec a = approved(r, kind, "number", r.p("oldnumber"));
        if (a == null) return r.fail("申请不存在或未审批通过：" + r.p("oldnumber"));
        if (r.store.find("marketFeedback", "applyId", a.s("id")) != null) return r.fail("该申请已经反馈过。");
        String[] ids = r.p("listIds").split(",");
        String[] costs = r.p("factcosts").split(",", -1);
        String[] sales = r.p(salesParam).split(",", -1);
        List<Rec> details = new ArrayList<Rec>();
        for (int i = 0; i < ids.length; i++) {
            Rec item = r.store.get(kind + "Item", ids[i].trim());
            if (item == null || !item.s("applyId").equals(a.s("id")) || i >= costs.length || i >= sales.length) {
                return r.fail("明细不存在：" + ids[i]);
            }
            try {
                if (Double.parseDouble(costs[i]) > Double.parseDouble(item.s("amount"))) {
                    return r.fail("明细编号为：" + item.s("listnumber") + "的实际花费不能大于申请金额。");
                }
                Double.parseDouble(sales[i]);
            } catch (NumberFormatException e) {
                return r.fail("明细编号为：" + item.s("listnumber") + "的实际花费或实际销量不是数字。");
            }
            Rec d = new Rec();
            d.putAll(Req.row(item, "listId=id", "listnumber", "wangdianName", "dealerName", "product", "expense", "amountApplied=amount"));
            d.put("factcost", costs[i]);
            d.put("factsales", sales[i]);
            details.add(d);
        }
        Rec fb = r.add("marketFeedback", "FK");
        fb.put("type", type);
        fb.put("applyId", a.s("id"));
        fb.put("applyNumber", a.s("number"));
        fb.put("details", details);
        submit(r, fb, FEEDBACK);
        return r.ok("保存成功，已提交审批");
    }

    /** A record's page: its fields as "label=field" rows, its detail rows as a table, its photos. */
    private static Object page(Req r, String kind, String id, String head, String items) {
        Rec rec = r.store.get(kind, id);
        if (rec == null) return Server.html("记录不存在", "<p>没有找到编号为 " + Server.esc(id) + " 的记录。</p>");
        StringBuilder b = new StringBuilder("<table border=\"1\" cellspacing=\"0\">");
        for (String lf : head.split(",")) {
            String[] p = lf.split("=");
            b.append("<tr><th>").append(p[0]).append("</th><td>").append(Server.esc(rec.s(p[1]))).append("</td></tr>");
        }
        b.append("</table>");
        List<Rec> rows = rec.get("details") instanceof List ? rec.list("details") : r.store.where(kind + "Item", "applyId", id);
        if (!rows.isEmpty()) {
            b.append("<h4>明细</h4><table border=\"1\" cellspacing=\"0\"><tr>");
            for (String lf : items.split(",")) b.append("<th>").append(lf.split("=")[0]).append("</th>");
            b.append("</tr>");
            for (Rec row : rows) {
                b.append("<tr>");
                for (String lf : items.split(",")) b.append("<td>").append(Server.esc(row.s(lf.split("=")[1]))).append("</td>");
                b.append("</tr>");
            }
            b.append("</table>");
        }
        if (rec.get("files") instanceof List) {
            for (Rec f : rec.list("files")) {
                String src = "/bririto" + f.s("url") + "?JSESSIONID=" + r.session.id;
                b.append("<p><a href=\"").append(src).append("\">").append(Server.esc(f.s("fileName")))
                        .append("</a><br><img style=\"max-width:100%\" src=\"").append(src).append("\"></p>");
            }
        }
        return Server.html(rec.s("title"), b.toString());
    }
}
