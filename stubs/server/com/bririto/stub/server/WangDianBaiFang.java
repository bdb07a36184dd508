// Stand-in for the company's business server: the endpoints of 网点拜访 (outlet visits and their route).
package com.bririto.stub.server;

import com.bririto.stub.server.Store.Rec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A visit ("visitDaily") is one employee's visit to one outlet on one day: type "0" planned (made from the employee's
 * "visitPlan" records the first time the day's list is asked for), "1" unplanned. Its steps are fields written by
 * customervisitdaily-edit; the outlet's products are kehu's "wdpro" records (new ones wait as "wdproApply"),
 * competitor products are "wdJingPin" records picked from the "jingPin" catalogue.
 */
final class WangDianBaiFang {
    private static final String D = "/app/daily/customervisit/customervisitdaily/";
    private static final String W = "/app/sale/dealer/wangdian/";
    private static final String[] STATES = {"正常", "缺货", "锁码"};

    private WangDianBaiFang() {
    }

    static void register() {
        Server.on("/app/daily/customervisit/customervisitplan/customervisitplan-app-list.action", WangDianBaiFang::todaysVisits);
        Server.on(D + "customervisitdaily-add-ui.action", r ->
                r.page(r.filter(r.mine(r.store.all("wangdian"), "yws"), "searchName~name"), "wangdians", "id", "name"));
        Server.on(D + "customervisitdaily-add.action", r -> {
            Rec wd = r.rec("wangdian", "wangdianId");
            if (wd == null) return r.fail("网点不存在：" + r.p("wangdianId"));
            Rec v = todays(r, wd.s("id"));
            if (v == null) v = newVisit(r, wd.s("id"), "1", "");
            v.put("parentId", r.p("parentId"));
            Map<String, Object> out = r.ok("");
            out.put("id", v.s("id"));
            return out;
        });
        Server.on(D + "customervisitdaily-app-view.action", r -> {
            Rec v = r.rec("visitDaily", "id");
            return v == null ? r.fail("拜访记录不存在：" + r.p("id")) : view(r, v);
        });
        Server.on(D + "customervisitdaily-edit.action", WangDianBaiFang::edit);
        Server.on(D + "customervisitdaily-app-kucuen.action", r -> report(r, "kucuns", "kucuens",
                "kucuenCare=stockCases", "kucuenCount=stockCounts", "kucuenRemark=stockRemarks", "kucuenDate=stockDates"));
        Server.on(D + "customervisitdaily-app-xiaoliang.action", r -> report(r, "xiaoliangs", "xiaoliangs",
                "xiaoliangCase=xiaoliangCases", "xiaoliangCount=xiaoliangCounts", "xiaoliangRemark=xiaoliangRemarks"));
        Server.on(D + "customervisitdaily-app-dingdan.action", r -> report(r, "dingdans", "dingdans",
                "dingdanCase=orderCases", "dingdanCount=orderCounts", "dingdanRemark=orderRemarks"));
        Server.on(D + "wangDian-shenPiZhong-tiaoMa.action", r -> r.page(r.filter(r.store.where("wdproApply", "state", "审批中"),
                "wangdianId=wangdianId"), "list", "productName", "lingShouJia", "jinChangRiQi", "jinChangFei", "productId"));
        Server.on(D + "tiaoMa-add.action", r -> {
            Rec p = r.rec("product", "productId");
            if (p == null || r.store.get("wangdian", r.p("wangdianId")) == null) return r.fail("请选择网点和产品。");
            Rec a = r.add("wdproApply", "JCTM");
            a.put("productName", p.s("name"));
            a.put("state", "审批中");
            a.put("stateName", "审批中");
            return r.ok("进场条码已提交审批");
        });
        Server.on("/app/common/common/product-sku.action", r -> {
            List<Rec> found = new ArrayList<Rec>();
            for (Rec p : r.store.all("product")) {
                if (r.p("tiaoXingMa").length() > 0 && p.s("barcode").startsWith(r.p("tiaoXingMa"))) found.add(p);
            }
            Map<String, Object> out = r.ok("");
            out.put("products", Req.rows(found, "id", "label=name", "proUnit=unit"));
            return out;
        });

        Server.on(W + "wangdian-edit-ui.action", r -> {
            Map<String, Object> out = r.ok("");
            out.put("levels", Req.rows(r.store.where("option", "group", "wangdianLevel"), "id", "name"));
            out.put("types", Req.rows(r.store.where("option", "group", "wangdianType"), "id", "name"));
            return out;
        });
        Server.on(W + "wangdian-jingpin-list.action", r -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Rec c : r.store.where("wdJingPin", "wangdianId", r.p("id"))) {
                Rec jp = r.store.get("jingPin", c.s("jingPinId"));
                Map<String, Object> row = Req.row(c, "id", "price", "remark", "state");
                row.put("name", jp == null ? "" : jp.s("name"));
                row.put("spce", jp == null ? "" : jp.s("guiGe"));
                row.put("typeName", r.store.name("jingPinType", c.s("typeId")));
                rows.add(row);
            }
            Map<String, Object> out = r.ok("");
            out.put("wangdianjingpinList", rows);
            return out;
        });
        Server.on(W + "wangdian-jingpin-add-ui.action", r -> {
            Map<String, Object> out = r.ok("");
            out.put("wdcompeteProTypeList", Req.rows(r.store.all("jingPinType"), "id", "name"));
            return out;
        });
        Server.on(W + "wangdian-get-jingPin.action", r -> {
            Map<String, Object> out = r.ok("");
            out.put("list", Req.rows(r.store.where("jingPin", "typeId", r.p("id")), "id", "name", "guiGe"));
            return out;
        });
        Server.on(W + "wangdian-jingpin-add.action", r -> {
            if (r.store.get("wangdian", r.p("wangdianId")) == null) return r.fail("网点不存在：" + r.p("wangdianId"));
            Rec c = new Rec();
            c.put("wangdianId", r.p("wangdianId"));
            c.put("visitDailyId", r.p("visitDailyId"));
            c.put("state", "0");
            c.put("createDate", Store.now());
            c.put("empId", r.empId());
            r.store.put("wdJingPin", jingPin(r, c));
            return r.ok("竞品保存成功");
        });
        Server.on(W + "wangdian-jingpin-edit-ui.action", r -> {
            Rec c = r.rec("wdJingPin", "wdcompeteProId");
            if (c == null) return r.fail("竞品不存在：" + r.p("wdcompeteProId"));
            Rec jp = r.store.get("jingPin", c.s("jingPinId"));
            Map<String, Object> out = r.ok("");
            out.put("wdcompeteProTypeList", Req.rows(r.store.all("jingPinType"), "id", "name"));
            out.putAll(Req.row(c, "pinLeiId=typeId", "jingPinId", "jiaGe=price", "beiZhu=remark", "isval=state"));
            out.put("guiGe", jp == null ? "" : jp.s("guiGe"));
            out.put("fileList", files(c, "files"));
            return out;
        });
        Server.on(W + "wangdian-jingpin-update.action", r -> {
            Rec c = r.rec("wdJingPin", "wdcompeteProId");
            if (c == null) return r.fail("竞品不存在：" + r.p("wdcompeteProId"));
            jingPin(r, c).put("state", r.p("wdcompeteProState"));
            return r.ok("竞品修改成功");
        });

        Server.on("/app/daily/baiFang/huoDong/huoDong-wangDian.action", WangDianBaiFang::activities);
        Server.on("/app/daily/customervisit/customervisitdailymain/customervisitdailymain-lujing.action", r -> {
            List<Rec> visits = new ArrayList<Rec>();
            for (Rec v : r.filter(r.store.where("visitDaily", "empId", r.empId()), "baiFangDate=visitDate")) {
                if (v.s("qiandaoDate").length() > 0) visits.add(v);
            }
            visits.sort(Comparator.comparing((Rec v) -> v.s("qiandaoDate")));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Rec v : visits) {
                Map<String, Object> row = Req.row(v, "longitude=qiandaoLongitude", "latitude=qiandaoLatitude",
                        "address=qianDaoDiZhi", "dingWeiTime=qianDaoDingWeiTime");
                row.put("wdName", r.store.name("wangdian", v.s("wangdianId")));
                rows.add(row);
            }
            Map<String, Object> out = r.ok("");
            out.put("guijis", rows);
            return out;
        });
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static Rec todays(Req r, String wangdianId) {
        for (Rec v : r.store.where("visitDaily", "empId", r.empId())) {
            if (v.s("visitDate").equals(today()) && v.s("wangdianId").equals(wangdianId)) return v;
        }
        return null;
    }

    /** A new visit; its goal is the next-visit goal the last summary at this outlet set, else the plan's. */
    private static Rec newVisit(Req r, String wangdianId, String type, String planGoal) {
        String goal = planGoal, last = "";
        for (Rec old : r.store.where("visitDaily", "wangdianId", wangdianId)) {
            if (old.s("xiacibaifangmubiao").length() > 0 && old.s("visitDate").compareTo(last) > 0) {
                last = old.s("visitDate");
                goal = old.s("xiacibaifangmubiao");
            }
        }
        Rec v = new Rec();
        v.put("empId", r.empId());
        v.put("empName", r.emp().s("name"));
        v.put("wangdianId", wangdianId);
        v.put("type", type);
        v.put("visitDate", today());
        v.put("bencimobiao", goal);
        v.put("createDate", Store.now());
        return r.store.put("visitDaily", v);
    }

    /** The day's visits of the employee, planned ones made from his visit plans the first time. */
    private static Object todaysVisits(Req r) {
        List<Rec> plans = r.store.where("visitPlan", "empId", r.empId());
        for (int i = plans.size() - 1; i >= 0; i--) {
            if (todays(r, plans.get(i).s("wangdianId")) == null) newVisit(r, plans.get(i).s("wangdianId"), "0", plans.get(i).s("muBiao"));
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Rec v : r.store.where("visitDaily", "empId", r.empId())) {
            if (!v.s("visitDate").equals(today())) continue;
            Rec wd = outlet(r, v);
            Map<String, Object> row = Req.row(v, "id", "type");
            row.put("wangdianNumber", wd.s("number"));
            row.put("wangdianLevel", wd.s("level"));
            row.put("wangdianName", wd.s("name"));
            row.put("address", wd.s("address"));
            row.put("isVisit", v.s("qiantuiDate").length() > 0 ? "已拜访" : v.s("qiandaoDate").length() > 0 ? "拜访中" : "未拜访");
            rows.add(row);
        }
        Map<String, Object> out = r.ok("");
        out.put("dailys", rows);
        return out;
    }

    private static Rec outlet(Req r, Rec visit) {
        Rec wd = r.store.get("wangdian", visit.s("wangdianId"));
        return wd == null ? new Rec() : wd;
    }

    private static String flag(Rec v, String field) {
        return v.containsKey(field) ? "1" : "0";
    }

    private static String optionId(Req r, String group, String name) {
        for (Rec o : r.store.where("option", "group", group)) {
            if (o.s("name").equals(name)) return o.s("id");
        }
        return "";
    }

    private static Object view(Req r, Rec v) {
        Rec wd = outlet(r, v);
        Rec dealer = r.store.get("dealer", wd.s("dealerId"));
        Rec city = r.store.find("place", "name", dealer == null ? "" : dealer.s("dealerCity"));
        String cityId = wd.s("cityId").length() > 0 ? wd.s("cityId") : city == null ? "" : city.s("id");
        Map<String, Object> out = r.ok("");
        out.putAll(Req.row(v, "bencimobiao", "qiandaoDate", "qiantuiDate", "wuliao", "chenlie"));
        out.put("isQiandao", flag(v, "qiandaoDate"));
        out.put("isQiantui", flag(v, "qiantuiDate"));
        out.put("isGuangxuan", flag(v, "wuliaoState"));
        out.put("isChenlie", flag(v, "chenlieState"));
        out.put("isChanpin", flag(v, "chanpinDate"));
        out.put("isKucun", flag(v, "kucuns"));
        out.put("isXiaoliang", flag(v, "xiaoliangs"));
        out.put("isDingdan", flag(v, "dingdans"));
        out.put("isXiaojie", flag(v, "jixiaojieguo"));
        out.put("wuliaoState", v.s("wuliaoState"));
        out.put("chenlieState", v.s("chenlieState"));
        out.put("wuliaoImgs", files(v, "wuliaoFiles"));
        out.put("chenlieImgs", files(v, "chenlieFiles"));
        out.put("wangdianId", wd.s("id"));
        out.put("wangdianName", wd.s("name"));
        out.put("address", wd.s("address"));
        out.put("levelId", wd.s("wdLevelId").length() > 0 ? wd.s("wdLevelId") : optionId(r, "wangdianLevel", wd.s("level")));
        out.put("typeId", wd.s("wdTypeId").length() > 0 ? wd.s("wdTypeId") : optionId(r, "wangdianType", wd.s("quDaoTwo")));
        out.put("dealerSystemId", wd.s("systemId"));
        out.put("dealerSystemName", r.store.name("system", wd.s("systemId")));
        out.put("suozaiCityId", cityId);
        out.put("suozaiCityName", r.store.name("place", cityId));
        return out;
    }

    /** Already-uploaded photos as the edit screens show them: {id, fileName, filePath, yuanPath}. */
    private static List<Map<String, Object>> files(Rec rec, String key) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        if (rec.get(key) instanceof List) {
            for (Rec f : rec.list(key)) out.add(Req.row(f, "id", "fileName", "filePath=url", "yuanPath=url"));
        }
        return out;
    }

    /** One step of the visit, by uploadUIIdType. */
    private static Object edit(Req r) {
        Rec v = r.rec("visitDaily", "id");
        if (v == null) return r.fail("拜访记录不存在：" + r.p("id"));
        if (!v.s("empId").equals(r.empId())) return r.fail("只能填写自己的拜访记录");
        String type = r.p("uploadUIIdType");
        v.put("updateDate", Store.now());
        switch (type) {
            case "1":
            case "9":
                boolean in = "1".equals(type);
                String p = in ? "qiandao" : "qiantui", q = in ? "qianDao" : "qianTui";
                if (!in && v.s("qiandaoDate").isEmpty()) return r.fail("请先进行拜访签到");
                if (r.files("files").isEmpty()) return r.fail("没有采集图片，请拍照后再提交。");
                v.put(p + "Date", r.p(p + "Date"));
                for (String f : new String[] {q + "DiZhi", p + "Longitude", p + "Latitude", q + "DingWeiTime"}) v.put(f, r.p(f));
                v.list(p + "Files").addAll(r.files("files"));
                return r.ok(in ? "签到成功" : "签退成功");
            case "2":
            case "3":
                String k = "2".equals(type) ? "wuliao" : "chenlie";
                v.put(k + "State", "1".equals(r.p(k + "State")) ? "正常" : "异常");
                v.put(k, r.p(k));
                v.list(k + "Files").addAll(r.files("files"));
                return r.ok("保存成功");
            case "4":
                String[] ids = r.p("wdproIds").split(","), prices = r.p("productPrices").split(","),
                        remarks = r.p("productRemarks").split(","), states = r.p("productStates").split(",");
                for (int i = 0; i < ids.length; i++) {
                    Rec pro = r.store.get("wdpro", ids[i]);
                    if (pro == null || "已退场".equals(pro.s("state"))) continue;
                    if (i < prices.length && !"无".equals(prices[i])) pro.put("productPrice", prices[i]);
                    if (i < remarks.length) pro.put("wolkoffReason", "无".equals(remarks[i]) ? "" : remarks[i]);
                    if (i < states.length && states[i].matches("[012]")) pro.put("state", STATES[Integer.parseInt(states[i])]);
                }
                v.put("chanpinDate", Store.now());
                return r.ok("产品检查保存成功");
            case "5":
                return rows(r, v, "kucuns", "stockCases", "stockCounts", "stockDates", "stockRemarks");
            case "6":
                return rows(r, v, "xiaoliangs", "xiaoliangCases", "xiaoliangCounts", "xiaoliangRemarks");
            case "7":
                return rows(r, v, "dingdans", "orderCases", "orderCounts", "orderRemarks");
            case "8":
                for (String f : new String[] {"xiacibaifangDate", "xiacibaifangmubiao", "jixiaojieguo"}) v.put(f, r.p(f));
                return r.ok("拜访小结保存成功");
            default:
                return r.fail("未知的上传类型：" + type);
        }
    }

    /** Keeps one row per outlet product sent in wdproIds; "无" stands for an empty field. */
    private static Object rows(Req r, Rec v, String key, String... params) {
        List<Rec> rows = v.list(key);
        rows.clear();
        String[] ids = r.p("wdproIds").split(",");
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].isEmpty()) continue;
            Rec row = new Rec();
            row.put("wdproId", ids[i]);
            for (String p : params) {
                String[] vs = r.p(p).split(",", -1);
                row.put(p, i < vs.length && !"无".equals(vs[i]) ? vs[i] : "");
            }
            rows.add(row);
        }
        return r.ok("保存成功");
    }

    /** The outlet's products (its wdpro records still in the shop) with what this visit reported for each. */
    private static Object report(Req r, String key, String listKey, String... fields) {
        Rec v = r.rec("visitDaily", "id");
        if (v == null) return r.fail("拜访记录不存在：" + r.p("id"));
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Rec pro : r.store.where("wdpro", "wangdianId", v.s("wangdianId"))) {
            if ("已退场".equals(pro.s("state"))) continue;
            Rec saved = new Rec();
            if (v.get(key) instanceof List) {
                for (Rec row : v.list(key)) if (row.s("wdproId").equals(pro.s("id"))) saved = row;
            }
            Map<String, Object> row = Req.row(saved, fields);
            row.put("wdproId", pro.s("id"));
            row.put("product", r.store.name("product", pro.s("productId")));
            out.add(row);
        }
        Map<String, Object> res = r.ok("");
        res.put(listKey, out);
        return res;
    }

    /** The approved market activities at the outlet that have not ended (detail rows of the three fee applications). */
    private static Object activities(Req r) {
        Rec wd = r.rec("wangdian", "wangDianId");
        Map<String, Object> out = r.ok("");
        out.put("list", GengDuo.runningActivities(r, w -> w == wd));
        return out;
    }

    private static Rec jingPin(Req r, Rec c) {
        c.put("typeId", r.p("cproTypeIds"));
        c.put("jingPinId", r.p("cproNames"));
        c.put("price", r.p("cproPrices"));
        c.put("remark", r.p("cproRemarks"));
        c.list("files").addAll(r.files("files"));
        return c;
    }
}
