// Stand-in for the company's business server: login/logout, the shared /app/common/common endpoints, the approval flow and the WebView pages.
package com.bririto.stub.server;

import com.bririto.stub.server.Store.Rec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Core {
    private Core() {
    }

    static String appVersion() {
        return System.getProperty("bririto.app.version", "1.1.0");
    }

    static void register() {
        Store store = Server.store();
        for (Rec e : store.all("employee")) {
            e.put("deptName", store.name("dept", e.s("deptId")));
        }
        for (Rec p : store.all("product")) {
            Rec sku = store.get("sku", p.s("skuId"));
            p.put("productType", sku == null ? "" : store.name("series", sku.s("seriesId")));
        }

        Server.open("/app/desktop/login/logon.action");
        Server.on("/app/desktop/login/logon.action", Core::logon);
        Server.on("/app/desktop/login/exit.action", r -> {
            Server.sessions.remove(r.session.id);
            return r.ok("退出成功");
        });
        Server.on("/app/system/commons/tuiSong/tuiSong-bind.action", r -> {
            r.emp().put("pushUserId", r.p("userId"));
            r.emp().put("pushChannelId", r.p("channelId"));
            return r.ok("绑定成功");
        });
        Server.on("/app/sale/huiYuan/softWare-log.action", r -> {
            if (r.files("file").isEmpty()) return r.fail("没有上传日志文件");
            r.add("softwareLog", "LOG");
            return r.ok("日志上传成功");
        });

        // shared pickers and lookups
        Server.on("/app/common/common/employee-all.action", r ->
                r.page(r.filter(r.store.all("employee"), "name"), "list", "id", "name", "label=name", "deptName"));
        Server.on("/app/common/common/employee-xia-shu.action", r ->
                r.page(r.filter(r.store.where("employee", "superId", r.empId()), "name"), "list", "id", "name", "label=name", "deptName"));
        Server.on("/app/common/common/dealer-suo-shu.action", r ->
                r.page(r.filter(r.mine(r.store.all("dealer"), "yws", "khs"), "name"), "dealers",
                        "id", "name", "number", "address", "dealerArea", "dealerProvince", "dealerCity",
                        "jingDu=longitude", "weiDu=latitude", "shangCiBaiFangRiQi",
                        "address1", "receiveP1", "receivePhone1", "address2", "receiveP2", "receivePhone2",
                        "address3", "receiveP3", "receivePhone3"));
        Server.on("/app/common/common/wangdian-suo-shu.action", r ->
                r.page(r.filter(r.mine(r.store.all("wangdian"), "yws"), "wangdianName~name"), "wangdians",
                        "id", "name", "number", "dealerid=dealerId", "address", "lianXiRen", "dianHua",
                        "address2", "lianXiRen2", "dianHua2", "address3", "lianXiRen3", "dianHua3"));
        Server.on("/app/common/common/wangdian-all.action", r ->
                r.page(r.filter(r.store.all("wangdian"), "wangdianName~name"), "wangdians", "id", "name", "number"));
        Server.on("/app/common/common/xitong-suo-shu.action", r ->
                r.page(r.filter(r.mine(r.store.all("system"), "yws", "khs"), "name"), "xiTongs",
                        "id", "name", "number", "address", "longitude", "latitude", "shangCiRiQi"));
        Server.on("/app/common/common/product-suo-you.action", r ->
                r.page(r.filter(r.store.all("product"), "name"), "products",
                        "id", "name", "label=name", "number", "productType", "proUnit=unit", "jiBenUnit=baseUnit"));
        Server.on("/app/common/common/product-wd-zheKou.action", Core::productZheKou);
        Server.on("/app/common/common/feiYong-number.action", r -> {
            Rec plan = r.store.find("costPlan", "number", r.p("number").trim());
            return plan == null ? r.fail("费用使用计划编号不存在：" + r.p("number")) : r.ok("费用使用计划：" + plan.s("name"));
        });
        Server.on("/app/common/common/role-super-emp.action", Core::roleSuperEmp);

        // pages opened in WebViews, uploaded files, the app package
        Server.on("/web/about.html", r -> sitePage(r, "about"));
        Server.on("/web/mianZe.html", r -> sitePage(r, "mianZe"));
        Server.on("*.do", Core::recordPage);
        Server.on("/view/oa/process/ProcessImage.jsp", Core::processPage);
        Server.on("/upload/*", r -> {
            Server.Out f = Server.upload(r.path);
            return f != null ? f : Server.html("文件不存在", "");
        });
        Server.open("/web/apk/*");
        Server.on("/web/apk/emp.apk", r -> Server.bytes("application/vnd.android.package-archive", apk()));

        RiChang.register();
        LiuCheng.register();
        ShiChang.register();
        ChangYong.register();
        KeHu.register();
        WangDianBaiFang.register();
        BaiFang.register();
        GengDuo.register();
    }

    private static Object logon(Req r) {
        Rec emp = r.store.find("employee", "login", r.p("userID").trim());
        if (emp == null || !emp.s("pass").equals(r.p("pass"))) {
            return r.fail("用户名或密码错误。");
        }
        String device = r.p("deviceId");
        boolean replace = "1".equals(r.p("tiDiaoYiDengLuZhangHao"));
        for (Iterator<Server.Session> it = Server.sessions.values().iterator(); it.hasNext(); ) {
            Server.Session s = it.next();
            if (s.emp != emp) continue;
            if (!s.deviceId.equals(device) && !replace) {
                Map<String, Object> out = r.fail("该账号已在其他设备上登录，是否在本设备登录并使其下线？");
                out.put("hasLogin", true);
                return out;
            }
            it.remove();
        }
        Server.Session s = Server.newSession(emp, device);
        Rec dept = r.store.get("dept", emp.s("deptId"));
        Map<String, Object> out = r.ok("登录成功");
        out.put("sessionId", s.id);
        out.put("employeeName", emp.s("name"));
        out.put("employeeID", emp.s("id"));
        out.put("deptName", dept == null ? "" : dept.s("name"));
        out.put("deptId", emp.s("deptId"));
        out.put("IsSellDept", dept != null && "1".equals(dept.s("sell")) ? "1" : "");
        out.put("APP_CURRENT_VERSION", appVersion());
        if (System.getProperty("bririto.app.versionMsg") != null) {
            out.put("versionMsg", System.getProperty("bririto.app.versionMsg"));
        }
        return out;
    }

    private static Object productZheKou(Req r) {
        String wdId = r.p("wangdianIds").split(",")[0].trim();
        Rec wd = r.store.get("wangdian", wdId);
        String zheKou = wd == null ? "" : wd.s("zheKou");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Rec p : r.filter(r.store.all("product"), "productName~name")) {
            Map<String, Object> row = Req.row(p, "id", "name", "chuchangjia=price", "thisPrice=retailPrice",
                    "lingShouGongHuoJia=retailSupplyPrice", "proUnit=unit", "jibenUnit=baseUnit");
            row.put("yuangongjia", zheKou.length() == 0 ? p.s("price")
                    : String.format("%.2f", Double.parseDouble(p.s("price")) * Double.parseDouble(zheKou)));
            row.put("isEdit", zheKou.length() == 0);
            rows.add(row);
        }
        Map<String, Object> out = r.ok("");
        out.put("products", rows);
        return out;
    }

    // ---- approval flow ----

    /**
     * The approval-flow setup an add screen reads: processName, deptSell ("1" for a sales department),
     * roles (the employee's roles), teilens (the split auditors), departments. Callers add their own keys.
     */
    static Map<String, Object> flowSetup(Req r, String processName) {
        Rec emp = r.emp();
        Rec dept = r.store.get("dept", emp.s("deptId"));
        List<Map<String, Object>> roles = new ArrayList<Map<String, Object>>();
        for (String id : emp.ids("roles")) {
            Rec role = r.store.get("role", id);
            if (role != null) roles.add(Req.row(role, "id", "name"));
        }
        Map<String, Object> out = r.ok("");
        out.put("processName", processName);
        out.put("deptSell", dept != null && "1".equals(dept.s("sell")) ? "1" : "0");
        out.put("roles", roles);
        out.put("teilens", Req.rows(r.store.where("employee", "chaiFen", "1"), "id", "name"));
        out.put("departments", Req.rows(r.store.all("dept"), "id", "name"));
        return out;
    }

    /** The approvers above a role: finalRole when the role has no superior role, else the employees holding it. */
    private static Object roleSuperEmp(Req r) {
        Rec role = r.store.get("role", r.p("roleId"));
        if (role == null) return r.fail("角色不存在：" + r.p("roleId"));
        Map<String, Object> out = r.ok("");
        boolean last = role.s("superRole").length() == 0;
        out.put("finalRole", last);
        List<Rec> approvers = new ArrayList<Rec>();
        if (!last) {
            for (Rec e : r.store.having("employee", "roles", role.s("superRole"))) {
                if (!e.s("id").equals(r.empId())) approvers.add(e);
            }
        }
        out.put("approvals", Req.rows(approvers, "id", "name"));
        return out;
    }

    /** Submits a record into its flow: state "1" (审批中), a process instance, and a task waiting for the chosen approver. */
    static void startFlow(Req r, Rec rec, String processName) {
        String approverId = r.p("nextEmp").length() > 0 ? r.p("nextEmp") : r.p("chaifenAuditorId");
        rec.put("processName", processName);
        rec.put("procInstId", r.store.nextId());
        rec.put("state", "1");
        rec.put("stateName", "审批中");
        rec.put("submitDate", Store.now());
        List<Rec> tasks = rec.list("tasks");
        tasks.add(task(Store.now(), "提交申请", r.emp(), "已提交", ""));
        Rec approver = r.store.get("employee", approverId);
        tasks.add(task(Store.now(), "审批", approver, "待处理", ""));
        rec.put("currentEmpId", approver == null ? "" : approverId);
    }

    /** The current approver's decision: passes on to nextEmp when one is sent, else ends the flow ("2" 已通过 / "3" 已驳回). */
    static void approve(Req r, Rec rec, boolean pass, String opinion) {
        List<Rec> tasks = rec.list("tasks");
        if (!tasks.isEmpty()) {
            Rec current = tasks.get(tasks.size() - 1);
            current.put("state", pass ? "同意" : "驳回");
            current.put("opinion", opinion);
            current.put("finishDate", Store.now());
        }
        Rec next = pass ? r.store.get("employee", r.p("nextEmp")) : null;
        if (next != null) {
            tasks.add(task(Store.now(), "审批", next, "待处理", ""));
            rec.put("currentEmpId", next.s("id"));
        } else {
            rec.put("state", pass ? "2" : "3");
            rec.put("stateName", pass ? "已通过" : "已驳回");
            rec.put("currentEmpId", "");
        }
    }

    /** A step of a record's approval flow, as the flow-chart screen lists it. */
    static Rec task(String date, String name, Rec emp, String state, String opinion) {
        Rec t = new Rec();
        t.put("create", date);
        t.put("taskName", name);
        t.put("employeeId", emp == null ? "" : emp.s("id"));
        t.put("employeeName", emp == null ? "" : emp.s("name"));
        t.put("employeeTel", emp == null ? "" : emp.s("phone"));
        t.put("empPic", emp == null ? "" : emp.s("pic"));
        t.put("state", state);
        t.put("opinion", opinion);
        return t;
    }

    // ---- pages ----

    private static Object sitePage(Req r, String id) {
        Rec page = r.store.get("page", id);
        if (page == null) return Server.html("页面不存在", "");
        StringBuilder body = new StringBuilder();
        for (String para : page.s("body").split("\\\\n")) {
            body.append("<p>").append(Server.esc(para)).append("</p>");
        }
        if ("about".equals(id)) body.append("<p>当前版本：").append(Server.esc(appVersion())).append("</p>");
        return Server.html(page.s("title"), body.toString());
    }

    /** "/approach.do?actionType=View&ID=…": the stored record of the kind named by the page, as a table. */
    private static Object recordPage(Req r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1, r.path.length() - 3);
        for (String kind : r.store.kindNames()) {
            if (kind.equalsIgnoreCase(name)) {
                Rec rec = r.store.get(kind, r.p("ID"));
                if (rec != null) {
                    String title = rec.s("title").length() > 0 ? rec.s("title") : rec.s("name").length() > 0 ? rec.s("name") : rec.s("number");
                    return Server.html(title, table(r, rec));
                }
            }
        }
        return Server.html("记录不存在", "<p>没有找到编号为 " + Server.esc(r.p("ID")) + " 的记录。</p>");
    }

    /** The flow of the record whose process instance is tokenId: its tasks in order. */
    private static Object processPage(Req r) {
        for (String kind : r.store.kindNames()) {
            Rec rec = r.p("tokenId").length() == 0 ? null : r.store.find(kind, "procInstId", r.p("tokenId"));
            if (rec == null) continue;
            StringBuilder b = new StringBuilder("<p>" + Server.esc(rec.s("number")) + " " + Server.esc(rec.s("stateName")) + "</p><table border=\"1\" cellspacing=\"0\">");
            b.append("<tr><th>步骤</th><th>办理人</th><th>时间</th><th>状态</th><th>意见</th></tr>");
            for (Rec t : rec.list("tasks")) {
                b.append("<tr><td>").append(Server.esc(t.s("taskName"))).append("</td><td>").append(Server.esc(t.s("employeeName")))
                        .append("</td><td>").append(Server.esc(t.s("create"))).append("</td><td>").append(Server.esc(t.s("state")))
                        .append("</td><td>").append(Server.esc(t.s("opinion"))).append("</td></tr>");
            }
            return Server.html("流程图", b.append("</table>").toString());
        }
        return Server.html("流程图", "<p>没有找到该流程。</p>");
    }

    @SuppressWarnings("unchecked")
    private static String table(Req r, Rec rec) {
        StringBuilder b = new StringBuilder("<table border=\"1\" cellspacing=\"0\">");
        StringBuilder files = new StringBuilder();
        for (Map.Entry<String, Object> e : rec.entrySet()) {
            Object v = e.getValue();
            if (v instanceof List) {
                for (Object o : (List<Object>) v) {
                    if (o instanceof Rec && ((Rec) o).containsKey("url")) {
                        String src = "/bririto" + ((Rec) o).s("url") + "?JSESSIONID=" + r.session.id;
                        String type = URLConnection.guessContentTypeFromName(((Rec) o).s("url"));
                        files.append("<p><a href=\"").append(src).append("\">").append(Server.esc(((Rec) o).s("fileName"))).append("</a>");
                        if (type != null && type.startsWith("image/")) files.append("<br><img style=\"max-width:100%\" src=\"").append(src).append("\">");
                        files.append("</p>");
                    }
                }
            } else {
                b.append("<tr><td>").append(Server.esc(e.getKey())).append("</td><td>").append(Server.esc(String.valueOf(v))).append("</td></tr>");
            }
        }
        return b.append("</table>").append(files).toString();
    }

    /** A small package standing in for the app's download: a zip naming the server's current version. */
    private static byte[] apk() throws IOException {
        // The zip holds only version.txt, with no AndroidManifest.xml or compiled code, so
        // Android's package installer cannot install it, unlike a real app package.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(appVersion().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }
}
