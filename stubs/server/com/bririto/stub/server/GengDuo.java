// Stand-in for the company's business server: the endpoints of 我的同事, 综合查询 and 更多功能 (colleagues, number lookup, products, nearby, profile, password, authorisations, suggestions).
package com.bririto.stub.server;

import com.bririto.stub.server.Store.Rec;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class GengDuo {
    private static final String[] PERSON = {"id", "name", "department=deptName", "smallPicurl=pic", "picurl=pic", "job", "phone", "telephone", "email"};
    private static final String[] AUTH = {"wazId=id", "azEmpId", "authorinzedemp", "authoremp", "begindate", "enddate", "createdate", "editData", "editEmployee", "state"};

    private GengDuo() {
    }

    static void register() {
        // 我的同事
        Server.on("/app/daily/companyaddressbook/companyaddressbook-list.action", r ->
                list(r, "companyAddressBookList", r.store.all("employee"), PERSON));
        Server.on("/app/daily/mysubordinate/mysubordinate-list.action", r ->
                list(r, "mysubordinateList", r.store.where("employee", "superId", r.empId()), PERSON));

        // 综合查询
        Server.on("/app/report/decision/form/form-number.action", GengDuo::formNumber);
        Server.on("/app/information/chanPin/product/pinPai-list.action", r -> list(r, "list", r.store.all("brand"), "id", "name"));
        Server.on("/app/information/chanPin/product/pinLei-list.action", r -> list(r, "list", r.store.where("category", "brandId", r.p("id")), "id", "name"));
        Server.on("/app/information/chanPin/product/xiLie-list.action", r -> list(r, "list", r.store.where("series", "categoryId", r.p("id")), "id", "name"));
        Server.on("/app/information/chanPin/product/sku-list.action", r -> list(r, "list", r.store.where("sku", "seriesId", r.p("id")), "id", "name"));
        Server.on("/app/information/chanPin/product/product-list.action", r -> list(r, "list", r.store.where("product", "skuId", r.p("id")), "id", "name"));
        Server.on("/app/information/chanPin/product/product-view.action", GengDuo::productView);
        Server.on("/app/zongHe/fuJin/fuJin/fuJin-keHu.action", GengDuo::nearbyCustomers);
        Server.on("/app/zongHe/fuJin/fuJin/fuJin-huoDong.action", r -> r.page(activitiesNear(r), "list"));

        // 更多功能
        Server.on("/app/daily/empinfo/editempinfo/editempinfo-edit-ui.action", r -> {
            Map<String, Object> out = r.ok("");
            out.put("empinfo", Collections.singletonList(Req.row(r.emp(), "email", "mobileTel=phone", "telephone", "job", "department=deptName", "fenJi", "imgUrl=pic")));
            return out;
        });
        Server.on("/app/daily/empinfo/editempinfo/editempinfo-edit.action", r -> {
            Rec emp = r.emp();
            if (!emp.s("id").equals(r.p("id"))) return r.fail("只能修改本人的信息");
            emp.put("telephone", r.p("telephone"));
            emp.put("email", r.p("email"));
            emp.put("fenJi", r.p("fenJi"));
            emp.put("phone", r.p("mobileTel"));
            if (!r.files("fimg").isEmpty()) emp.put("pic", r.files("fimg").get(0).s("url"));
            return r.ok("更新成功");
        });
        Server.on("/app/daily/editpassword/editpassword/editpassword-edit.action", r -> {
            if (!r.emp().s("pass").equals(r.p("oldPass"))) return r.ok("原密码填写错误");
            r.emp().put("pass", r.p("newPass"));
            return r.ok("密码修改成功");
        });
        Server.on("/app/system/bugs/bugsandimprovement/bugsandimprovement-add.action", r -> {
            r.add("suggestion", "JY");
            return r.ok("添加成功");
        });
        Server.on("/app/daily/workauthor/workauthor/workauthor-list.action", r -> {
            List<Rec> mine = r.store.where("workauthor", "authorEmpId", r.empId());
            for (Rec a : mine) {
                if ("1".equals(a.s("state")) && ended(a.s("enddate"))) a.put("state", "2");
            }
            return r.page(mine, "workauthorizationList", AUTH);
        });
        Server.on("/app/daily/workauthor/workauthor/workauthor-add.action", r -> {
            Rec agent = r.store.get("employee", r.p("azEmpId"));
            if (agent == null || agent == r.emp()) return r.fail("请选择其他同事作为代理人");
            Rec a = new Rec();
            a.put("authorEmpId", r.empId());
            a.put("authoremp", r.emp().s("name"));
            a.put("createdate", Store.now());
            a.put("editData", "nil");
            a.put("editEmployee", "nil");
            a.put("state", "1");
            r.store.put("workauthor", setAgent(r, a, agent));
            return r.ok("添加成功");
        });
        Server.on("/app/daily/workauthor/workauthor/workauthor-edit.action", r -> {
            Rec a = mineAuth(r);
            Rec agent = r.store.get("employee", r.p("azEmpId"));
            if (a == null || agent == null || agent == r.emp()) return r.fail("授权或代理人不存在");
            setAgent(r, a, agent).put("editData", Store.now());
            a.put("editEmployee", r.emp().s("name"));
            return r.ok("修改成功");
        });
        Server.on("/app/daily/workauthor/workauthor/workauthor-set-role.action", r -> {
            Rec a = mineAuth(r);
            if (a == null) return r.fail("授权不存在");
            a.put("state", "2");
            a.put("editData", Store.now());
            a.put("editEmployee", r.emp().s("name"));
            return r.ok("已收回授权");
        });
    }

    private static Map<String, Object> list(Req r, String key, List<Rec> recs, String... fields) {
        Map<String, Object> out = r.ok("");
        out.put(key, Req.rows(recs, fields));
        return out;
    }

    /** An authorisation ends at its end date and time, sent as "yyyy-MM-dd H:m:ss". */
    private static boolean ended(String end) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd H:m:s").parse(end).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    private static Rec mineAuth(Req r) {
        Rec a = r.store.get("workauthor", r.p("wazId"));
        return a != null && a.s("authorEmpId").equals(r.empId()) ? a : null;
    }

    private static Rec setAgent(Req r, Rec a, Rec agent) {
        a.put("azEmpId", agent.s("id"));
        a.put("authorinzedemp", agent.s("name"));
        a.put("begindate", r.p("begindate").trim());
        a.put("enddate", r.p("enddate").trim());
        return a;
    }

    /** The document any employee filed under this number; a scanned number may be cut short, so it matches the number's start. */
    private static Object formNumber(Req r) {
        String number = r.p("number").trim();
        for (String kind : r.store.kindNames()) {
            for (Rec rec : r.store.all(kind)) {
                if (number.length() == 0 || rec.s("empId").length() == 0 || !rec.s("number").startsWith(number)) continue;
                Map<String, Object> out = r.ok("");
                String type = rec.s("processName").length() > 0 ? rec.s("processName") : kind;
                out.put("number", rec.s("number"));
                out.put("title", rec.s("title").length() > 0 ? rec.s("title") : rec.s("name").length() > 0 ? rec.s("name") : type);
                out.put("type", type);
                out.put("employee", rec.s("empName"));
                out.put("deptName", rec.s("deptName"));
                out.put("date", rec.s("createDate"));
                return out;
            }
        }
        return r.fail("没有编号为" + number + "的单据");
    }

    private static Object productView(Req r) {
        Rec p = r.rec("product", "id");
        if (p == null) return r.fail("产品不存在");
        String spec = p.s("spec");
        int pieces = spec.contains("*") ? Integer.parseInt(spec.substring(spec.indexOf('*') + 1).trim()) : 1;
        Map<String, Object> out = r.ok("");
        out.putAll(Req.row(p, "proNo=number", "name", "tiaoXingMa=barcode", "lingShouDanWei=baseUnit", "jiBenUnit=unit", "guiGe=spec",
                "chuChangJiaXiang=price", "jianYiLingShouJia=retailPrice", "beiZhu", "xiaoShouQuDao",
                "sheJiLiNian", "chanPinDingWei", "chanPinWenHua", "zhuYaoMaiDian", "gongNengTiXian"));
        out.put("xiangBaoZhuangZhi", String.valueOf(pieces));
        out.put("chuChangJiaZhi", String.format("%.2f", Double.parseDouble(p.s("price")) / pieces));
        StringBuilder same = new StringBuilder("<ul>");
        for (Rec o : r.store.where("product", "skuId", p.s("skuId"))) {
            if (o != p) same.append("<li>").append(Server.esc(o.s("name"))).append(" ").append(Server.esc(o.s("spec"))).append("</li>");
        }
        out.put("tongXiLieChanPinXian", same.append("</ul>").toString());
        List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
        for (Rec f : p.list("files")) files.add(Req.row(f, "name=fileName", "ysUrl=url", "url"));
        out.put("fileList", files);
        return out;
    }

    /** Dealers (0), systems (1) and outlets (2) within 10 km of the phone, nearest first. */
    private static Object nearbyCustomers(Req r) {
        double lon = Double.parseDouble(r.p("currentJingDu")), lat = Double.parseDouble(r.p("currentWeiDu"));
        List<Rec> near = new ArrayList<Rec>();
        String[] kinds = {"dealer", "system", "wangdian"};
        for (int type = 0; type < kinds.length; type++) {
            for (Rec c : r.store.all(kinds[type])) {
                if (c.s("longitude").length() == 0 || c.s("latitude").length() == 0) continue;
                double km = km(lat, lon, Double.parseDouble(c.s("latitude")), Double.parseDouble(c.s("longitude")));
                if (km > 10) continue;
                Rec row = new Rec();
                row.put("id", c.s("id"));
                row.put("name", c.s("name"));
                row.put("diZhi", c.s("address"));
                row.put("jingDu", c.s("longitude"));
                row.put("weiDu", c.s("latitude"));
                row.put("juLi", km);
                row.put("shiFouZhongDian", "1".equals(c.s("isImportant")) ? "1" : "0");
                row.put("leiXing", String.valueOf(type));
                near.add(row);
            }
        }
        near.sort(Comparator.comparingDouble(c -> (Double) c.get("juLi")));
        return r.page(near, "list");
    }

    /** Approved activities still running at outlets within 10 km of the position sent, nearest first (拜访管理 lists them too). */
    static List<Rec> activitiesNear(Req r) {
        double lon = Double.parseDouble(r.p("currentJingDu")), lat = Double.parseDouble(r.p("currentWeiDu"));
        List<Rec> near = new ArrayList<Rec>();
        for (Rec row : runningActivities(r, wd -> wd.s("latitude").length() > 0)) {
            double km = km(lat, lon, Double.parseDouble(row.s("weiDu")), Double.parseDouble(row.s("jingDu")));
            if (km > 10) continue;
            row.put("juLi", km);
            near.add(row);
        }
        near.sort(Comparator.comparingDouble(c -> (Double) c.get("juLi")));
        return near;
    }

    /** The outlet rows of approved market activities (常规促销, 非常规促销, 进场) that have not ended, at the outlets kept. */
    static List<Rec> runningActivities(Req r, Predicate<Rec> outlets) {
        String today = Store.now().substring(0, 10);
        List<Rec> rows = new ArrayList<Rec>();
        String[][] kinds = {{"promotion", "常规促销"}, {"report", "非常规促销"}, {"approach", "进场"}};
        for (String[] kind : kinds) {
            for (Rec item : r.store.all(kind[0] + "Item")) {
                Rec apply = r.store.get(kind[0], item.s("applyId"));
                Rec wd = r.store.get("wangdian", item.s("wangdianId"));
                if (apply == null || !"2".equals(apply.s("state")) || wd == null || !outlets.test(wd)) continue;
                String end = item.s("jieShuShiJian");
                if (end.length() > 0 && end.compareTo(today) < 0) continue;
                Rec row = new Rec();
                row.put("id", item.s("id"));
                row.put("name", wd.s("name"));
                row.put("diZhi", wd.s("address"));
                row.put("jingDu", wd.s("longitude"));
                row.put("weiDu", wd.s("latitude"));
                row.put("leiXing", "活动类型：" + kind[1]);
                row.put("feiYongLeiXing", "费用类型：" + item.s("expense"));
                row.put("listNumber", item.s("listnumber"));
                row.put("product", item.s("product"));
                row.put("riQi", item.s("kaiShiShiJian").length() > 0 ? item.s("kaiShiShiJian") + " 至 " + end : item.s("jinChangYueFen"));
                rows.add(row);
            }
        }
        return rows;
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
