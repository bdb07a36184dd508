// Stand-in for the company's business server: the endpoints of the approval-flow applications (leave, business trip, expense claim, universal application), the workflow inbox and the flow chart.
package com.bririto.stub.server;

import com.bririto.stub.server.Store.Rec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class LiuCheng {
    private LiuCheng() {
    }

    private static final String LEAVE = "/app/daily/noteforleave/noteforleave";
    private static final String TRIP = "/app/daily/businesstrip/businesstrip";
    private static final String COST = "/app/daily/reimbursementcost/reimbursementcost/reimbursementcost";
    private static final String APPLY = "/app/daily/allroundapply/allroundapply";
    private static final String TODO_VIEW = "/app/desktop/todo/todo-view.action?procInstId=";

    /** The applications of this module: kind (also its process name), display name, number prefix, page path. */
    private static final String[][] KINDS = {
            {"noteforleave", "请假申请", "QJ", LEAVE},
            {"businesstrip", "出差申请", "CC", TRIP},
            {"reimbursementcost", "费用报销", "BX", COST},
            {"allroundapply", "万用申请", "SQ", APPLY}};

    private static final String HEAD = "number=编号,title=主题,empName=申请人,deptName=部门,createDate=申请时间,stateName=状态";
    private static final String TRIP_ROWS = "beginDate,endDate,starting,destination,dianDays,kms,startTime,vehicle,ridingTime,esccort";
    private static final String COST_ROWS = "baoxiaofyshiyongren,fentanshitixm,fentandept,fentanyusuanxm,yusuankemu,money,fapiaozhayao,chayi,"
            + "costTimeStart,costTimeEnd,feiyongfsAddress,xiangxiAddress,fentanpinlei,reason";

    static void register() {
        // 请假申请
        Server.on(LEAVE + "-list.action", r -> r.page(mine(r, "noteforleave"), "noteforleaveList",
                "id", "type=processType", "createDate", "title", "number", "stateName", "procInstId", "state"));
        Server.on(LEAVE + "-view.action", r -> {
            Rec rec = r.rec("noteforleave", "id");
            if (rec == null) return r.fail("请假申请不存在");
            Map<String, Object> out = r.ok("");
            out.putAll(Req.row(rec, "createDate", "title", "noteEmployee=empName", "stateName", "processType=typeName", "content",
                    "beginDate=startTime", "endDate=endTime", "days", "hours"));
            return out;
        });
        Server.on(LEAVE + "-add-ui.action", r -> Core.flowSetup(r, "noteforleave"));
        Server.on(LEAVE + "-add.action", r -> done(r, submit(r, "noteforleave", option(r, "qingJiaType", r.p("processType")))));

        // 出差申请
        Server.on(TRIP + "-list.action", r -> r.page(mine(r, "businesstrip"), "businesstripList",
                "id", "type=busType", "createDate", "title", "number", "stateName", "procInstId", "state", "url"));
        Server.on(TRIP + "-add-ui.action", r -> {
            Map<String, Object> out = Core.flowSetup(r, "businesstrip");
            out.put("number", r.store.nextNumber("CC"));
            List<String> vehicles = new ArrayList<String>();
            for (Rec o : r.store.where("option", "group", "vehicle")) vehicles.add(o.s("name"));
            out.put("vehicle", vehicles);
            return out;
        });
        Server.on(TRIP + "-add.action", r -> done(r, submit(r, "businesstrip", "1".equals(r.p("busType")) ? "周边行程" : "出差", TRIP_ROWS.split(","))));
        Server.on(TRIP + "-view.action", r -> page(r, r.rec("businesstrip", "id")));

        // 日常费用报销
        Server.on(COST + "-list.action", r -> r.page(mine(r, "reimbursementcost"), "reimbursementcostList",
                "id", "title", "number", "stateName", "procInstId", "state", "url"));
        Server.on(COST + "-add-ui.action", r -> {
            Map<String, Object> out = Core.flowSetup(r, "reimbursementcost");
            String month = new SimpleDateFormat("yyyy-MM").format(new Date());
            List<Rec> companies = r.store.where("option", "group", "guishuCompany");
            out.put("zhiFuType", options(r, "zhiFuType"));
            out.put("guishucompany", companies.isEmpty() ? "" : companies.get(0).s("name"));
            out.put("title", r.emp().s("name") + month + "费用报销");
            out.put("belongDate", month);
            return out;
        });
        Server.on(COST + "list-add-ui.action", r -> {
            Map<String, Object> out = r.ok("");
            out.put("fenTanList", Req.rows(r.store.all("series"), "id", "name"));
            out.put("depts", Req.rows(r.store.all("dept"), "id", "name"));
            out.put("keMus", options(r, "costType"));
            out.put("faPiaoList", options(r, "faPiaoType"));
            out.put("payWays", options(r, "payment"));
            return out;
        });
        Server.on("/app/daily/reimbursementcost/reimbursementcost/empOfDept-list.action", r -> {
            Map<String, Object> out = r.ok("");
            out.put("empDepts", Req.rows(r.filter(r.store.all("employee"), "deptEmpName~name"), "id", "name", "deptName"));
            return out;
        });
        Server.on(COST + "-add.action", r -> {
            Rec rec = submit(r, "reimbursementcost", option(r, "zhiFuType", r.p("baoxiaoTypeId")), COST_ROWS.split(","));
            if (rec == null) return done(r, null);
            double total = 0;
            for (Rec row : rec.list("rows")) {
                row.put("userName", r.store.name("employee", row.s("baoxiaofyshiyongren")));
                row.put("place", row.s("feiyongfsAddress") + row.s("xiangxiAddress"));
                total += Double.parseDouble(row.s("money").length() == 0 ? "0" : row.s("money"));
            }
            rec.put("total", String.format("%.2f", total));
            rec.put("receiverName", r.store.name("employee", rec.s("receiverId")));
            return r.ok("费用报销已保存，并提交审批");
        });
        Server.on(COST + "-view.action", r -> page(r, r.rec("reimbursementcost", "id")));
        Server.on("/app/common/common/all-province.action", r -> places(r, "provincelist", "province", null));
        Server.on("/app/common/common/province-to-city.action", r -> places(r, "citylist", "city", r.p("fatherId")));
        Server.on("/app/common/common/city-to-district.action", r -> places(r, "districtlist", "district", r.p("fatherId")));

        // 万用申请单
        Server.on(APPLY + "-list.action", r -> r.page(mine(r, "allroundapply"), "allroundapply",
                "id", "createDate", "employeeName=empName", "title", "number", "stateName", "procInstId", "state", "viewUrl=url"));
        Server.on(APPLY + "-add-ui.action", r -> {
            Map<String, Object> out = Core.flowSetup(r, "allroundapply");
            out.put("types", options(r, "applyType"));
            out.put("newTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            return out;
        });
        Server.on(APPLY + "-add.action", r -> done(r, submit(r, "allroundapply", option(r, "applyType", r.p("refcodeId")))));
        Server.on(APPLY + "-view.action", r -> page(r, r.rec("allroundapply", "id")));

        // 流程任务: 待办, 已办, 收件箱, the pending count the notification service polls
        Server.on("/app/desktop/todo/todo-list.action", r -> {
            List<Rec> rows = new ArrayList<Rec>();
            for (Rec rec : flows(r.store)) {
                if ("1".equals(rec.s("state")) && rec.s("currentEmpId").equals(r.empId())) rows.add(row(r, rec));
            }
            return r.page(rows, "todotasks", "entityAlias", "title", "url", "employeeName", "deptName", "number", "empPic", "isJiaji");
        });
        Server.on("/app/daily/worktrans/taskinstance/taskinstance-list.action", r -> {
            List<Rec> rows = new ArrayList<Rec>();
            for (Rec rec : flows(r.store)) {
                for (Rec t : rec.list("tasks")) {
                    if (t.s("employeeId").equals(r.empId()) && !"待处理".equals(t.s("state"))) {
                        rows.add(row(r, rec));
                        break;
                    }
                }
            }
            return r.page(rows, "worktransfer", "entityAlias", "boDisplayInfo=title", "ViewUrl=url", "boEmployee=employeeName",
                    "boDept=deptName", "number", "empPic");
        });
        Server.on("/app/daily/workspace/resultCopy/resultCopy-list.action", r -> {
            List<Rec> rows = new ArrayList<Rec>();
            for (Rec rec : flows(r.store)) {
                if (rec.s("empId").equals(r.empId()) && !"1".equals(rec.s("state"))) {
                    Rec row = row(r, rec);
                    row.put("type", row.s("entityAlias") + " " + rec.s("stateName"));
                    rows.add(row);
                }
            }
            return r.page(rows, "resultCopyList", "type", "title", "url", "empName=employeeName", "deptName", "number", "empPic");
        });
        Server.on("/app/desktop/todo/todo-num.action", r -> {
            int num = 0;
            for (Rec rec : flows(r.store)) {
                if ("1".equals(rec.s("state")) && rec.s("currentEmpId").equals(r.empId())) num++;
            }
            int unread = 0;
            for (Rec m : r.store.where("alertMessageBox", "empId", r.empId())) {
                if ("false".equals(m.s("isRead"))) unread++;
            }
            Map<String, Object> out = r.ok("");
            out.put("num", num);
            out.put("tiXingNum", unread);
            return out;
        });
        Server.on("/app/desktop/todo/todo-view.action", r -> page(r, flow(r.store, r.p("procInstId"))));
        Server.on("/app/desktop/todo/todo-approve.action", r -> {
            Rec rec = flow(r.store, r.p("procInstId"));
            if (rec == null || !"1".equals(rec.s("state")) || !rec.s("currentEmpId").equals(r.empId())) {
                return Server.html("审批失败", "<p>该流程已不在您的待办任务中。</p>");
            }
            Core.approve(r, rec, "1".equals(r.p("pass")), r.p("opinion"));
            String next = "1".equals(rec.s("state")) ? "，已转交 " + r.store.name("employee", rec.s("currentEmpId")) + " 审批" : "";
            return Server.html("审批完成", "<p>" + Server.esc(rec.s("number") + " " + rec.s("title") + "：" + rec.s("stateName") + next) + "</p>");
        });

        // 流程图 and 加急
        Server.on("/app/daily/allroundapply/allroundapply-process-img.action", r -> {
            Rec rec = flow(r.store, r.p("tokenId"));
            if (rec == null) return r.fail("流程不存在：" + r.p("tokenId"));
            Map<String, Object> out = r.ok("");
            out.put("tasks", Req.rows(rec.list("tasks"), "create", "taskName", "employeeName", "state", "employeeTel", "empPic"));
            out.put("isEnd", !"1".equals(rec.s("state")));
            out.put("isJiaji", "1".equals(rec.s("isJiaji")) ? "1" : "0");
            return out;
        });
        Server.on("/app/system/jbpm/jbpm/jbpm-jiaji.action", r -> {
            Rec rec = flow(r.store, r.p("proId"));
            if (rec == null || !"1".equals(rec.s("state"))) return r.fail("流程不存在或已归档");
            if (!rec.s("empId").equals(r.empId())) return r.fail("只有申请人可以加急");
            rec.put("isJiaji", "1".equals(r.p("isJiaji")) ? "1" : "0");
            return r.ok("1".equals(r.p("isJiaji")) ? "已加急" : "已取消加急");
        });
    }

    private static List<Rec> mine(Req r, String kind) {
        return r.store.where(kind, "empId", r.empId());
    }

    private static List<Map<String, Object>> options(Req r, String group) {
        return Req.rows(r.store.where("option", "group", group), "id", "name");
    }

    private static String option(Req r, String group, String id) {
        for (Rec o : r.store.where("option", "group", group)) {
            if (o.s("id").equals(id)) return o.s("name");
        }
        return "";
    }

    private static Object places(Req r, String key, String level, String fatherId) {
        List<Rec> list = new ArrayList<Rec>();
        for (Rec p : r.store.where("place", "level", level)) {
            if (fatherId == null || p.s("fatherId").equals(fatherId)) list.add(p);
        }
        Map<String, Object> out = r.ok("");
        out.put(key, Req.rows(list, "id", "name"));
        return out;
    }

    /**
     * Creates the application from the fields sent (repeated row fields become its detail rows) and submits it
     * to the approver chosen on the form; null (nothing stored) when the form names no approver.
     */
    private static Rec submit(Req r, String kind, String typeName, String... rowFields) {
        String approver = r.p("nextEmp").length() > 0 ? r.p("nextEmp") : r.p("chaifenAuditorId");
        if (r.store.get("employee", approver) == null) return null;
        String[] k = kind(kind);
        Rec rec = r.add(kind, k[2]);
        rec.put("typeName", typeName);
        for (int i = 0; rowFields.length > 0 && i < r.ps(rowFields[0]).size(); i++) {
            Rec row = new Rec();
            for (String f : rowFields) row.put(f, i < r.ps(f).size() ? r.ps(f).get(i) : "");
            rec.list("rows").add(row);
        }
        for (String f : rowFields) rec.remove(f);
        if (!"noteforleave".equals(kind)) rec.put("url", k[3] + "-view.action?id=" + rec.s("id"));
        Core.startFlow(r, rec, kind);
        return rec;
    }

    private static Object done(Req r, Rec rec) {
        return rec == null ? r.fail("请选择审批人。") : r.ok(rec.s("number") + " 已提交审批");
    }

    private static String[] kind(String kind) {
        for (String[] k : KINDS) {
            if (k[0].equals(kind)) return k;
        }
        return new String[] {kind, kind, "", ""};
    }

    /** Every record of the store that is in an approval flow, the latest submitted first. */
    private static List<Rec> flows(Store store) {
        List<Rec> out = new ArrayList<Rec>();
        for (String kind : new ArrayList<String>(store.kindNames())) {
            for (Rec rec : store.all(kind)) {
                if (rec.s("procInstId").length() > 0) out.add(rec);
            }
        }
        out.sort((a, b) -> b.s("submitDate").compareTo(a.s("submitDate")));
        return out;
    }

    private static Rec flow(Store store, String procInstId) {
        for (Rec rec : flows(store)) {
            if (rec.s("procInstId").equals(procInstId)) return rec;
        }
        return null;
    }

    /** A workflow-inbox row for a record in a flow. */
    private static Rec row(Req r, Rec rec) {
        Rec emp = r.store.get("employee", rec.s("empId"));
        Rec row = new Rec();
        row.put("entityAlias", kind(rec.s("processName"))[1]);
        row.put("title", rec.s("title"));
        row.put("url", TODO_VIEW + rec.s("procInstId"));
        row.put("employeeName", rec.s("empName"));
        row.put("deptName", rec.s("deptName"));
        row.put("number", rec.s("number"));
        row.put("empPic", emp == null ? "" : emp.s("pic"));
        row.put("isJiaji", "1".equals(rec.s("isJiaji")) ? "1" : "0");
        return row;
    }

    /** The page of an application: its fields, detail rows, attachments and approval steps; the approval form for its current approver. */
    private static Object page(Req r, Rec rec) {
        if (rec == null) return Server.html("记录不存在", "<p>没有找到该记录。</p>");
        String kind = rec.s("processName");
        String fields = HEAD + ("noteforleave".equals(kind) ? ",typeName=请假类型,startTime=开始日期,endTime=结束日期,days=天数,hours=小时数,content=请假事由"
                : "businesstrip".equals(kind) ? ",typeName=出差类型,daili=代理人,content=行程目的"
                : "reimbursementcost".equals(kind) ? ",belongDate=归入月份,guishucompany=归属公司,typeName=支付方式,receiverName=收款人,total=报销合计"
                : "allroundapply".equals(kind) ? ",typeName=申请类型,applyDate=申请日期,content=申请内容" : ",content=内容");
        StringBuilder b = new StringBuilder(table(Collections.singletonList(rec), fields, true));
        if ("businesstrip".equals(kind)) {
            b.append("<h4>行程明细</h4>").append(table(rec.list("rows"), "beginDate=开始日期,endDate=结束日期,starting=出发地,destination=目的地,"
                    + "dianDays=天数,kms=公里数,startTime=发车时间,vehicle=交通工具,ridingTime=乘车时间,esccort=陪同人", false));
        } else if ("reimbursementcost".equals(kind)) {
            b.append("<h4>报销明细</h4>").append(table(rec.list("rows"), "userName=使用人,fentanyusuanxm=事由,money=金额,"
                    + "costTimeStart=开始日期,costTimeEnd=结束日期,place=地点,reason=备注", false));
        }
        for (Object v : rec.values()) {
            if (!(v instanceof List)) continue;
            for (Object o : (List<?>) v) {
                if (o instanceof Rec && ((Rec) o).containsKey("url")) {
                    b.append("<p><img style=\"max-width:100%\" alt=\"").append(Server.esc(((Rec) o).s("fileName"))).append("\" src=\"/bririto")
                            .append(((Rec) o).s("url")).append("?JSESSIONID=").append(r.session.id).append("\"></p>");
                }
            }
        }
        b.append("<h4>审批记录</h4>").append(table(rec.list("tasks"), "taskName=步骤,employeeName=办理人,create=时间,state=状态,opinion=意见", false));
        if ("1".equals(rec.s("state")) && rec.s("currentEmpId").equals(r.empId())) {
            b.append("<form method=\"post\" action=\"/bririto/app/desktop/todo/todo-approve.action\">")
                    .append("<input type=\"hidden\" name=\"procInstId\" value=\"").append(Server.esc(rec.s("procInstId"))).append("\">")
                    .append("<p>审批意见：<br><textarea name=\"opinion\" rows=\"3\" style=\"width:100%\"></textarea></p>");
            StringBuilder next = new StringBuilder();
            for (String roleId : r.emp().ids("roles")) {
                Rec role = r.store.get("role", roleId);
                for (Rec e : role == null ? new ArrayList<Rec>() : r.store.having("employee", "roles", role.s("superRole"))) {
                    if (!e.s("id").equals(r.empId())) {
                        next.append("<option value=\"").append(e.s("id")).append("\">").append(Server.esc(e.s("name"))).append("</option>");
                    }
                }
            }
            if (next.length() > 0) b.append("<p>下一审批人：<select name=\"nextEmp\"><option value=\"\">（审批结束）</option>").append(next).append("</select></p>");
            b.append("<p><button type=\"submit\" name=\"pass\" value=\"1\">同意</button> <button type=\"submit\" name=\"pass\" value=\"0\">驳回</button></p></form>");
        }
        return Server.html(kind(kind)[1] + "：" + rec.s("title"), b.toString());
    }

    /** An HTML table of records: one row per record, or (vertical) label and value rows for a single record. */
    private static String table(List<Rec> recs, String fields, boolean vertical) {
        StringBuilder b = new StringBuilder("<table border=\"1\" cellspacing=\"0\">");
        String[] fs = fields.split(",");
        if (!vertical) {
            b.append("<tr>");
            for (String f : fs) b.append("<th>").append(f.substring(f.indexOf('=') + 1)).append("</th>");
            b.append("</tr>");
        }
        for (Rec rec : recs) {
            if (!vertical) b.append("<tr>");
            for (String f : fs) {
                String[] kv = f.split("=");
                if (vertical) b.append("<tr><th>").append(kv[1]).append("</th>");
                b.append("<td>").append(Server.esc(rec.s(kv[0]))).append("</td>");
                if (vertical) b.append("</tr>");
            }
            if (!vertical) b.append("</tr>");
        }
        return b.append("</table>").toString();
    }
}
