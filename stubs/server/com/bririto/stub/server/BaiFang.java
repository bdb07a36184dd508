// Stand-in for the company's business server: the endpoints of 拜访管理' dealer, system and market-activity visits, sign-ins, visit tracks and attendance.
package com.bririto.stub.server;

import com.bririto.stub.server.Store.Rec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class BaiFang {
    private BaiFang() {
    }

    static void register() {
        // 经销商拜访: reports of one dealer, each with a sign-in and a sign-out
        String d = "/app/daily/dealerbaifang/dealerbaifangbaogao/dealerbaifangbaogao";
        Server.on(d + "-list-dealer.action", r -> r.page(r.store.where("dealerVisit", "customerId", r.p("id")), "dealerBaiFangBaoGaolists",
                "baogaoId=id", "baiFangRiQi", "empName", "dealerId=customerId", "dealerName=customerName",
                "qianDaoShiIjian=qiandaoDate", "qianTuiShiIjian=qiantuiDate"));
        Server.on(d + "-add.action", r -> addReport(r, "dealerVisit", "dealer", r.p("id"), "dealerId", "dealerName"));
        Server.on(d + "-view-ui.action", r -> viewReport(r, "dealerVisit", "dealerId", "dealerName"));
        Server.on(d + "-qiandao.action", r -> punch(r, "dealerVisit", "dealer", "shangCiBaiFangRiQi", "qiandao",
                "qianDaoDiZhi", "qiandaoLongitude", "qiandaoLatitude", "qianDaoDingWeiTime"));
        Server.on(d + "-qiantui.action", r -> punch(r, "dealerVisit", "dealer", null, "qiantui",
                "qianTuiDiZhi", "qiantuiLongitude", "qiantuiLatitude", "qianTuiDingWeiTime"));

        // 系统拜访: the same for retail systems
        String s = "/app/yidongyingxiao/xitongbaifang/xitongbaifang/xitongbaifang";
        Server.on(s + "-list-system.action", r -> r.page(r.store.where("systemVisit", "customerId", r.p("xiTongId")), "xiTongBaiFangBaoGaolists",
                "baogaoId=id", "baiFangRiQi", "empName", "xiTongId=customerId", "xiTongName=customerName", "dealerId",
                "qianDaoShijian=qiandaoDate", "qianTuiShiIjian=qiantuiDate"));
        Server.on(s + "-add.action", r -> addReport(r, "systemVisit", "system", r.p("xiTongId"), "xiTongId", "xiTongName"));
        Server.on(s + "-view.action", r -> viewReport(r, "systemVisit", "xiTongId", "xiTongName"));
        Server.on(s + "-qiandao.action", r -> punch(r, "systemVisit", "system", "shangCiRiQi", "qiandao",
                "qianDaoDiZhi", "qianDaoLongitude", "qianDaoLatitude", "qianDaoDingWeiTime"));
        Server.on(s + "-qiantui.action", r -> punch(r, "systemVisit", "system", null, "qiantui",
                "qianTuiDiZhi", "qianTuiLongitude", "qianTuiLatitude", "qianTuiDingWeiTime"));

        // 拜访轨迹: the day's visit sign-ins of me, of someone under me, of anyone
        String g = "/app/yiDongYingXiao/qiandaoguiji/qiandaoguiji/guiji-list-";
        Server.on(g + "my.action", r -> tracks(r, r.empId()));
        Server.on(g + "xiashu.action", r -> r.store.team(r.empId()).contains(r.p("empId")) ? tracks(r, r.p("empId")) : r.fail("只能查看下属的拜访轨迹"));
        Server.on(g + "all.action", r -> tracks(r, r.p("empId")));

        // 市场活动拜访
        Server.on("/app/daily/baiFang/huoDong/huoDong-list.action", r -> {
            Map<String, Object> out = r.ok("");
            out.put("list", GengDuo.activitiesNear(r));
            return out;
        });

        // 签到汇报
        String q = "/app/daily/qianDao/qianDao/qianDao-";
        String[] signIn = {"id", "leiXingName", "remark", "qianDaoShiJian", "dingWeiShiJian", "diZhi", "jingDu", "weiDu", "empName"};
        Server.on(q + "list-my.action", r -> r.page(r.store.where("qianDao", "empId", r.empId()), "list", signIn));
        Server.on(q + "list-xiaShu.action", r -> {
            List<Rec> list = r.mine(r.store.all("qianDao"), "empId");
            list.removeAll(r.store.where("qianDao", "empId", r.empId()));
            return r.page(list, "list", signIn);
        });
        Server.on(q + "list-img.action", r -> {
            Rec rec = r.rec("qianDao", "id");
            if (rec == null) return r.fail("签到记录不存在");
            Map<String, Object> out = r.ok("");
            out.put("fileList", Req.rows(rec.list("files"), "name=fileName", "ysUrl=url", "url"));
            return out;
        });
        Server.on(q + "add-ui.action", r -> {
            Map<String, Object> out = r.ok("");
            out.put("leiXings", Req.rows(r.store.where("option", "group", "qianDaoLeiXing"), "id", "name"));
            return out;
        });
        Server.on(q + "add.action", BaiFang::signIn);
        Server.on(q + "emp-guiJi.action", r -> {
            if (!r.store.team(r.empId()).contains(r.p("id"))) return r.fail("只能查看自己和下属的签到轨迹");
            List<Rec> list = r.filter(r.store.where("qianDao", "empId", r.p("id")), "dingWeiShiJian");
            list.sort((a, b) -> a.s("dingWeiShiJian").compareTo(b.s("dingWeiShiJian")));
            Map<String, Object> out = r.ok("");
            out.put("list", Req.rows(list, "dingWeiShiJian", "jingDu", "weiDu", "diZhi"));
            return out;
        });

        // 考勤: one record per employee and day
        String k = "/app/hr/kaoqin/kaoqin/kaoqin-";
        Server.on(k + "add-ui.action", r -> {
            Rec day = today(r);
            Map<String, Object> out = r.ok("");
            out.put("shangbanDate", day == null ? "" : day.s("shangDate"));
            out.put("xiabanDate", day == null ? "" : day.s("xiaDate"));
            return out;
        });
        Server.on(k + "add-shangban.action", r -> clock(r, "shang"));
        Server.on(k + "add-xiaban.action", r -> clock(r, "xia"));
        Server.on(k + "list.action", r -> r.page(r.mine(r.store.all("kaoQin"), "empId"), "KaoQinList",
                "empName", "deptName", "department=deptId", "dayDate", "shangDate", "xiaDate", "remark",
                "shangDiZhi", "xiaDiZhi", "shangJingDu", "shangWeiDu", "xiaJingDu", "xiaWeiDu",
                "lateTime", "earliTime", "absenteeism", "realTime", "deptHeader",
                "shangBanPic", "shangBanMiniPic=shangBanPic", "xiaBanPic", "xiaBanMiniPic=xiaBanPic"));
    }

    private static String format(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Creates today's visit report of the session's employee for a dealer or system. */
    private static Object addReport(Req r, String kind, String customerKind, String customerId, String idKey, String nameKey) {
        Rec customer = r.store.get(customerKind, customerId);
        if (customer == null) return r.fail("客户不存在：" + customerId);
        Rec v = r.add(kind, "BFBG");
        v.put("customerId", customerId);
        v.put("customerName", customer.s("name"));
        if (customer.containsKey("dealerId")) v.put("dealerId", customer.s("dealerId"));
        v.put("baiFangRiQi", format("yyyy-MM-dd"));
        Map<String, Object> out = r.ok("添加成功");
        out.put("baoGaoId", v.s("id"));
        out.put(idKey, customerId);
        out.put(nameKey, v.s("customerName"));
        out.put("baiFangRiQi", v.s("baiFangRiQi"));
        return out;
    }

    /** A report with its sign-in and sign-out; only the visit day's report can still be punched. */
    private static Object viewReport(Req r, String kind, String idKey, String nameKey) {
        Rec v = r.rec(kind, "id");
        if (v == null) return r.fail("拜访报告不存在");
        Map<String, Object> out = r.ok("");
        out.put(idKey, v.s("customerId"));
        out.put(nameKey, v.s("customerName"));
        out.put("canEdit", v.s("baiFangRiQi").equals(format("yyyy-MM-dd")));
        out.put("tianBaoEmpId", v.s("empId"));
        for (String p : new String[] {"qiandao", "qiantui"}) {
            for (String f : new String[] {"Date", "DiZhi", "Longitude", "Latitude", "DingWeiTime"}) {
                out.put(p + f, v.s(p + f));
            }
            out.put(p + "files", Req.rows(v.list(p + "files"), "fileName", "suolve=url", "path=url"));
        }
        return out;
    }

    /** Signs in ("qiandao") or out ("qiantui") of a report: once, by its filer, on the visit day, with photos. */
    private static Object punch(Req r, String kind, String customerKind, String lastVisit, String p,
            String addr, String lng, String lat, String time) {
        String what = p.equals("qiandao") ? "签到" : "签退";
        Rec v = r.rec(kind, "id");
        if (v == null) return r.fail("拜访报告不存在");
        if (!v.s("empId").equals(r.empId())) return r.fail("只有填报人才能" + what);
        if (!v.s("baiFangRiQi").equals(format("yyyy-MM-dd"))) return r.fail("只能在拜访当天" + what);
        if (v.s(p + "Date").length() > 0) return r.fail("已经" + what + "，不能重复" + what);
        if (r.files("files").isEmpty()) return r.fail("没有上传图片");
        v.put(p + "Date", Store.now());
        v.put(p + "DiZhi", r.p(addr));
        v.put(p + "Longitude", r.p(lng));
        v.put(p + "Latitude", r.p(lat));
        v.put(p + "DingWeiTime", r.p(time));
        v.list(p + "files").addAll(r.files("files"));
        if (lastVisit != null) r.store.get(customerKind, v.s("customerId")).put(lastVisit, v.s("baiFangRiQi"));
        return r.ok(what + "成功");
    }

    /** The visit sign-ins (dealer, system and outlet visits) of one employee on the date sent, in time order. */
    private static Object tracks(Req r, String empId) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        String[][] kinds = {{"dealerVisit", "经销商", "qiandaoDiZhi"}, {"systemVisit", "系统", "qiandaoDiZhi"}, {"visitDaily", "网点", "qianDaoDiZhi"}};
        for (String[] kind : kinds) {
            for (Rec v : r.filter(r.store.where(kind[0], "empId", empId), "qianDaoDate~qiandaoDate")) {
                if (v.s("qiandaoDate").length() == 0) continue;
                Map<String, Object> row = Req.row(v, "longitude=qiandaoLongitude", "latitude=qiandaoLatitude", "qianDaoAdr=" + kind[2],
                        "qianDaoTime=qiandaoDate");
                row.put("type", kind[1]);
                row.put("duiXiangName", v.containsKey("customerName") ? v.s("customerName") : r.store.name("wangdian", v.s("wangdianId")));
                rows.add(row);
            }
        }
        rows.sort((a, b) -> a.get("qianDaoTime").toString().compareTo(b.get("qianDaoTime").toString()));
        Map<String, Object> out = r.ok("");
        out.put("guiJiInfo", rows);
        return out;
    }

    /** The approved, still running market activities at outlets within 10 km of the position sent, nearest first. */
    private static Object signIn(Req r) {
        Rec type = null;
        for (Rec o : r.store.where("option", "group", "qianDaoLeiXing")) {
            if (o.s("id").equals(r.p("leiXing.id"))) type = o;
        }
        if (type == null) return r.fail("请选择签到类型");
        if (r.files("files").isEmpty()) return r.fail("没有上传图片");
        Rec rec = r.add("qianDao", "QD");
        rec.put("leiXingName", type.s("name"));
        rec.put("qianDaoShiJian", format("yyyy-MM-dd HH:mm:ss"));
        return r.ok("签到成功");
    }

    private static Rec today(Req r) {
        for (Rec k : r.store.where("kaoQin", "empId", r.empId())) {
            if (k.s("dayDate").equals(format("yyyy-MM-dd"))) return k;
        }
        return null;
    }

    /** Clocks in ("shang", late after 09:00) or out ("xia", early before 18:00) once a day, with one photo; no clock-in is half a day absent. */
    private static Object clock(Req r, String p) {
        String what = p.equals("shang") ? "上班" : "下班";
        if (r.files("picFile").isEmpty()) return r.fail("没有打卡图片");
        Rec day = today(r);
        if (day != null && day.s(p + "Date").length() > 0) return r.fail("您今天已经打过" + what + "卡");
        if (day == null) {
            day = new Rec();
            day.put("empId", r.empId());
            day.put("empName", r.emp().s("name"));
            day.put("deptId", r.emp().s("deptId"));
            day.put("deptName", r.store.name("dept", r.emp().s("deptId")));
            day.put("dayDate", format("yyyy-MM-dd"));
            Rec boss = r.store.get("employee", r.emp().s("superId"));
            day.put("deptHeader", boss == null ? "" : boss.s("name"));
            for (String f : new String[] {"shangDate", "xiaDate", "shangDiZhi", "xiaDiZhi", "shangJingDu", "shangWeiDu", "xiaJingDu", "xiaWeiDu"}) {
                day.put(f, "");
            }
            day.put("shangBanPic", "nil");
            day.put("xiaBanPic", "nil");
            r.store.put("kaoQin", day);
        }
        String now = format("HH:mm:ss");
        day.put(p + "Date", now);
        day.put(p + "DiZhi", r.p("diZhi"));
        day.put(p + "JingDu", r.p("jingDu"));
        day.put(p + "WeiDu", r.p("weiDu"));
        day.put(p + "BanPic", r.files("picFile").get(0).s("url"));
        int late = Math.max(0, minutes(day.s("shangDate")) - 9 * 60);
        int early = day.s("xiaDate").length() == 0 ? 0 : Math.max(0, 18 * 60 - minutes(day.s("xiaDate")));
        int worked = day.s("shangDate").length() == 0 || day.s("xiaDate").length() == 0 ? 0 : minutes(day.s("xiaDate")) - minutes(day.s("shangDate"));
        day.put("lateTime", String.valueOf(late));
        day.put("earliTime", String.valueOf(early));
        day.put("absenteeism", day.s("shangDate").length() == 0 ? "0.5" : "0");
        day.put("realTime", String.format("%.1f", worked / 60.0));
        day.put("remark", late > 0 && early > 0 ? "迟到，早退" : late > 0 ? "迟到" : early > 0 ? "早退" : "正常");
        return r.ok(what + "打卡成功");
    }

    private static int minutes(String hms) {
        return hms.length() < 5 ? 0 : Integer.parseInt(hms.substring(0, 2)) * 60 + Integer.parseInt(hms.substring(3, 5));
    }
}
