// Stand-in for the company's business server: the endpoints of 客户管理 (dealers, systems, outlets, members, customer contacts).
package com.bririto.stub.server;

import com.bririto.stub.server.Store.Rec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class KeHu {
    private KeHu() {
    }

    static void register() {
        // dealers
        Server.on("/app/sale/dealer/dealerconntable/dealerconntable-view.action", KeHu::dealerView);
        Server.on("/app/sale/dealer/dealerconntable/dealerconntable-collect.action", r -> collect(r, "dealer", "address"));
        Server.on("/app/information/chanPin/product/product-dealer-jia-ge.action", KeHu::dealerPrices);

        // systems
        Server.on("/app/sale/dealer/dealersystem/dealersystem-add-ui.action", r -> {
            Map<String, Object> out = r.ok("");
            out.put("kehuTypes", Req.rows(r.store.where("option", "group", "kehuType"), "id", "name"));
            return out;
        });
        Server.on("/app/sale/dealer/dealersystem/dealer-system-add.action", r -> {
            if (r.rec("dealer", "dealerId") == null) return r.fail("经销商不存在：" + r.p("dealerId"));
            Rec s = new Rec();
            s.put("number", r.store.nextNumber("XT"));
            s.put("dealerId", r.p("dealerId"));
            s.put("createDate", Store.now());
            s.put("empId", r.empId());
            r.store.put("system", systemFields(r, s));
            return r.ok("系统添加成功");
        });
        Server.on("/app/sale/dealer/dealersystem/dealer-system-update.action", r -> {
            Rec s = r.rec("system", "id");
            if (s == null) return r.fail("系统不存在：" + r.p("id"));
            systemFields(r, s).put("updateDate", Store.now());
            return r.ok("系统修改成功");
        });
        Server.on("/app/sale/dealer/dealersystem/dealersystem-view.action", KeHu::systemView);
        Server.on("/app/sale/dealer/dealersystem/dealersystem-img-ui.action", r -> images(r, "system", "systemImgList"));
        Server.on("/app/sale/dealer/dealersystem/dealersystem-collect.action", r -> collect(r, "system", "sysAddress"));

        // outlets
        Server.on("/app/sale/dealer/wangdian/wangdian-list.action", r ->
                r.page(r.mine(r.store.all("wangdian"), "yws"), "wangdianList", "id", "name", "number", "address"));
        Server.on("/app/sale/dealer/wangdian/wangdian-add-ui.action", KeHu::outletOptions);
        Server.on("/app/sale/dealer/wangdian/wangdian-add.action", r -> {
            Rec sys = r.rec("system", "dealersystemId");
            if (sys == null) return r.fail("请选择系统");
            Rec w = new Rec();
            w.put("number", r.store.nextNumber("WD"));
            w.put("createDate", Store.now());
            w.put("empId", r.empId());
            w.put("yws", r.empId());
            w.put("lianXiRen", r.p("contactP"));
            w.put("lianXiRenZhiWu", r.p("job"));
            w.put("quhao", r.p("quhao"));
            w.put("phone", r.p("phone"));
            w.put("dianHua", r.p("mobileTel"));
            r.store.put("wangdian", outletFields(r, w, sys));
            Map<String, Object> out = r.ok("网点添加成功");
            out.put("id", w.s("id"));
            out.put("name", w.s("name"));
            return out;
        });
        Server.on("/app/sale/dealer/wangdian/wangdian-edit.action", r -> {
            Rec w = r.rec("wangdian", "id");
            Rec sys = r.rec("system", "dealersystemId");
            if (w == null || sys == null) return r.fail("网点不存在：" + r.p("id"));
            outletFields(r, w, sys).put("updateDate", Store.now());
            return r.ok("网点修改成功");
        });
        Server.on("/app/sale/dealer/wangdian/wangdian-view.action", KeHu::outletView);
        Server.on("/app/sale/dealer/wangdian/wangdian-img.action", r -> images(r, "wangdian", "wangdianfileList"));
        Server.on("/app/sale/dealer/wangdian/wangdian-collect.action", r -> collect(r, "wangdian", "address"));
        Server.on("/app/sale/dealer/wangdian/wangdian-sale-view.action", KeHu::outletSalesPage);
        Server.on("/app/sale/dealer/wangdian/wangdian-tiaoMa.action", r -> {
            List<Rec> rows = new ArrayList<Rec>();
            for (Rec t : r.store.where("wdpro", "wangdianId", r.p("id"))) {
                Rec p = r.store.get("product", t.s("productId"));
                Rec row = copy(t);
                row.put("name", p == null ? "" : p.s("name"));
                row.put("danWei", p == null ? "" : p.s("baseUnit"));
                rows.add(row);
            }
            return r.page(rows, "list", "id", "name", "productId", "state", "approachDate", "approachMoney", "productPrice",
                    "danWei", "wolkoffReason");
        });

        // members
        Server.on("/app/sale/huiYuan/zhuanYeBangHuiYuan-list.action", r -> {
            List<Rec> rows = new ArrayList<Rec>();
            for (Rec m : r.filter(r.mine(r.store.all("member"), "yeWuFuZeRenId"), "xingMing", "kaHao", "shouJiHao",
                    "yeWuFuZeRenId=yeWuFuZeRenId", "beginDate>kaiKaRiQi", "endDate<kaiKaRiQi")) {
                rows.add(member(r, m));
            }
            return r.page(rows, "list", "id", "xingMing", "kaHao", "jiFen", "shouJiHao", "suoShuWangDian", "suoShuWangDianId", "zhaoPian");
        });
        Server.on("/app/sale/huiYuan/wangDian/wangDian-quDao-sys.action", r -> {
            Rec w = r.rec("wangdian", "id");
            if (w == null) return r.fail("网点不存在：" + r.p("id"));
            Map<String, Object> out = r.ok("");
            out.put("quDaoTwo", w.s("quDaoTwo"));
            out.put("dealerSystem", r.store.name("system", w.s("systemId")));
            return out;
        });
        Server.on("/app/sale/huiYuan/zhuanYeBangHuiYuan-add.action", r -> {
            if (r.store.find("member", "shouJiHao", r.p("shouJiHao").trim()) != null) return r.fail("手机号" + r.p("shouJiHao") + "已是会员");
            Rec m = r.add("member", "VIP");
            m.put("kaHao", m.s("number"));
            m.put("jiFen", "0");
            m.put("kaiKaRiQi", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            if (!m.list("file").isEmpty()) m.put("zhaoPian", m.list("file").get(0).s("url"));
            return r.ok("会员添加成功");
        });
        Server.on("/app/sale/huiYuan/zhuanYeBangHuiYuan-show-ui.action", r -> memberView(r, false));
        Server.on("/app/sale/huiYuan/zhuanYeBangHuiYuan-modify-ui.action", r -> memberView(r, true));
        Server.on("/app/sale/huiYuan/zhuanYeBangHuiYuan-modify.action", r -> {
            Rec m = r.rec("member", "Id");
            if (m == null) return r.fail("会员不存在：" + r.p("Id"));
            Rec other = r.store.find("member", "shouJiHao", r.p("shouJiHao").trim());
            if (other != null && other != m) return r.fail("手机号" + r.p("shouJiHao") + "已是会员");
            r.edit(m);
            if (r.files("file").size() > 0) m.put("zhaoPian", r.files("file").get(0).s("url"));
            return r.ok("会员修改成功");
        });
        Server.on("/app/common/common/file-delete.action", r -> {
            for (String kind : r.store.kindNames()) {
                for (Rec rec : r.store.all(kind)) {
                    for (Object v : rec.values()) {
                        if (v instanceof List && ((List<?>) v).removeIf(f -> f instanceof Rec && r.p("id").equals(((Rec) f).s("id")))) {
                            return r.ok("删除成功");
                        }
                    }
                }
            }
            return r.fail("文件不存在：" + r.p("id"));
        });
        Server.on("/app/sale/huiYuan/huiYuanJiFen-list.action", r ->
                r.page(r.filter(r.store.where("huiYuanJiFen", "zhuanYeBangHuiYuanId", r.p("zhuanYeBangHuiYuanId")),
                        "jiFenShiYou", "beginDate>riQi", "endDate<riQi"),
                        "list", "id", "riQi", "qiChuJiFen", "jiaoYiJiFen", "jiFenYuE", "jiFenShiYou"));
        Server.on("/app/sale/huiYuan/xiaoShouJiLu-list.action", r -> {
            List<Rec> rows = new ArrayList<Rec>();
            for (Rec x : r.store.where("huiYuanXiaoShou", "zhuanYeBangHuiYuanId", r.p("zhuanYeBangHuiYuanId"))) {
                rows.add(sale(r, x));
            }
            rows = r.filter(rows, "wangDianName~wangDian", "beginDate>xiaoShouRiQi", "endDate<xiaoShouRiQi", "shenHeState=isShenHe");
            return r.page(rows, "list", "id", "isShenHe", "jiFen", "wangDian", "xiaoShouRiQi", "jinE");
        });
        Server.on("/app/sale/huiYuan/xiaoShouJiLu-show-ui.action", r -> {
            Rec x = r.rec("huiYuanXiaoShou", "id");
            if (x == null) return r.fail("销售记录不存在：" + r.p("id"));
            Rec v = sale(r, x);
            Map<String, Object> out = r.ok("");
            out.putAll(Req.row(v, "wangDian", "xiaoShouRiQi", "isShenHe", "jiFen", "jinE"));
            out.put("list", v.get("items"));
            out.put("filelist", files(x, "fileName", "filePath", "yuanPath"));
            return out;
        });

        // customer contacts
        Server.on("/app/sale/dealer/addressbook/addressbook-list.action", KeHu::contacts);
    }

    private static Object dealerView(Req r) {
        Rec d = r.rec("dealer", "dealerId");
        if (d == null) return r.fail("经销商不存在：" + r.p("dealerId"));
        Rec c = r.store.find("dealerContract", "dealerId", d.s("id"));
        Map<String, Object> e = Req.row(d, "dealerName=name", "dealerNumber=number", "dealerArea", "dealerProvince", "dealerCity",
                "dealerDate", "dealerDitch", "isZhiying", "dealerLevel", "dealerAddress=address", "longitude", "latitude");
        e.putAll(regionEmps(r, d));
        e.putAll(Req.row(c == null ? new Rec() : c, "contractSales", "freight", "contractCost", "sumCost"));
        e.put("dealerKhs", people(r, d.ids("khs"), "khEmpId", "khEmp"));
        e.put("dealerYws", people(r, d.ids("yws"), "ywEmpId", "ywEmp"));
        e.put("fileList", files(d, "name", "ysUrl", "url"));
        Map<String, Object> out = r.ok("");
        out.put("dealerEntity", e);
        return out;
    }

    private static Object dealerPrices(Req r) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Rec p : r.filter(r.store.all("product"), "product~name", "proNo~number", "proBarCode~barcode")) {
            for (Rec dp : r.store.where("dealerPrice", "productId", p.s("id"))) {
                if (!dp.s("dealerId").equals(r.p("id"))) continue;
                Map<String, Object> row = Req.row(p, "productId=id", "productName=name", "productNo=number", "productTiaoXingMa=barcode",
                        "xiaoShouDanWei=unit", "faYunDanWei=unit");
                row.putAll(Req.row(dp, "xiaoShouJia", "faYunJia"));
                rows.add(row);
            }
        }
        Map<String, Object> out = r.ok("");
        out.put("list", rows);
        return out;
    }

    /** The fields the system add and edit screens send. */
    private static Rec systemFields(Req r, Rec s) {
        s.put("name", r.p("name"));
        s.put("address", r.p("sysAddress"));
        s.put("kehuTypeId", r.p("khtypeId"));
        s.put("kehuType", optionName(r, "kehuType", r.p("khtypeId")));
        s.put("khs", r.p("kehuPId"));
        s.put("yws", r.p("yewuPId"));
        s.put("longitude", r.p("longitude"));
        s.put("latitude", r.p("latitude"));
        s.put("remark", r.p("remark"));
        for (String k : new String[] {"contactP", "quhao", "phone", "mobileTel", "email", "fax1", "fax2", "job", "zcode"}) {
            s.put(k, r.p(k));
        }
        s.put("postAddress", r.p("address"));
        return s;
    }

    private static Object systemView(Req r) {
        Rec s = r.rec("system", "id");
        if (s == null) return r.fail("系统不存在：" + r.p("id"));
        Rec d = r.store.get("dealer", s.s("dealerId"));
        if (d == null) d = new Rec();
        Map<String, Object> e = Req.row(s, "name", "systemAddress=address", "longitude", "latitude", "dealerId", "systemRemark=remark");
        e.put("kehuTypeId", s.s("kehuTypeId").length() > 0 ? s.s("kehuTypeId") : optionId(r, "kehuType", s.s("kehuType")));
        e.putAll(Req.row(d, "dealerName=name", "dealerArea", "dealerProvince", "dealerCity"));
        e.putAll(regionEmps(r, d));
        e.put("systemKhs", people(r, s.ids("khs"), "khEmpId", "khEmpName"));
        e.put("systemYws", people(r, s.ids("yws"), "ywEmpId", "ywEmpName"));
        List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
        if (s.s("contactP").length() > 0) {
            contacts.add(Req.row(s, "contactName=contactP", "contactJob=job", "contactAddress=postAddress", "contactZcode=zcode",
                    "contactFax1=fax1", "contactFax2=fax2", "contactEmail=email", "contactMobileTel=mobileTel", "contactQuhao=quhao",
                    "contactPhone=phone"));
        }
        e.put("syscontacts", contacts);
        Map<String, Object> out = r.ok("");
        out.put("dealerSystemEntity", e);
        return out;
    }

    private static Object outletOptions(Req r) {
        Rec sys = r.rec("system", "dealersystemId");
        if (sys == null) return r.fail("系统不存在：" + r.p("dealersystemId"));
        Rec d = r.store.get("dealer", sys.s("dealerId"));
        Rec province = d == null ? null : place(r, "province", d.s("dealerProvince"));
        Map<String, Object> out = r.ok("");
        out.put("types", Req.rows(r.store.where("option", "group", "wangdianType"), "id", "name"));
        out.put("levels", Req.rows(r.store.where("option", "group", "wangdianLevel"), "id", "name"));
        out.put("dealerCitys", Req.rows(province == null ? new ArrayList<Rec>() : r.store.where("place", "fatherId", province.s("id")), "id", "name"));
        return out;
    }

    /** The fields the outlet add and edit screens send. */
    private static Rec outletFields(Req r, Rec w, Rec sys) {
        w.put("systemId", sys.s("id"));
        w.put("dealerId", sys.s("dealerId"));
        w.put("name", r.p("name"));
        w.put("address", r.p("address"));
        w.put("wdTypeId", r.p("wdTypeId"));
        w.put("quDaoTwo", optionName(r, "wangdianType", r.p("wdTypeId")));
        w.put("wdLevelId", r.p("wdLevelId"));
        w.put("level", optionName(r, "wangdianLevel", r.p("wdLevelId")));
        w.put("cityId", r.p("dealerCityId"));
        if (r.has("longitude")) {
            w.put("longitude", r.p("longitude"));
            w.put("latitude", r.p("latitude"));
        }
        return w;
    }

    private static Object outletView(Req r) {
        Rec w = r.rec("wangdian", "id");
        if (w == null) return r.fail("网点不存在：" + r.p("id"));
        Rec sys = r.store.get("system", w.s("systemId"));
        Rec d = r.store.get("dealer", w.s("dealerId"));
        List<Rec> guides = r.store.where("daoGou", "wangdianId", w.s("id"));
        Map<String, Object> e = Req.row(w, "id", "name", "number", "type=quDaoTwo", "level", "lianXiRenName=lianXiRen",
                "lianXiRenZhiWu", "lianXiRenShouJi=dianHua", "address", "wdarea", "cashRegister", "longitude", "latitude",
                "dealerSystemId=systemId");
        e.put("isImportant", w.s("isImportant").length() > 0 ? w.s("isImportant") : "否");
        e.put("isDG", guides.isEmpty() ? "否" : "是");
        e.put("lianXiRenDianHua", w.s("quhao").length() > 0 ? w.s("quhao") + "-" + w.s("phone") : w.s("phone"));
        e.put("dealerSystemName", sys == null ? "" : sys.s("name"));
        e.put("dealerSystemNumber", sys == null ? "" : sys.s("number"));
        e.put("dealerName", d == null ? "" : d.s("name"));
        e.put("dealerNumber", d == null ? "" : d.s("number"));
        e.put("addressCity", w.s("cityId").length() > 0 ? r.store.name("place", w.s("cityId")) : d == null ? "" : d.s("dealerCity"));
        e.put("tiaoMaShu", String.valueOf(r.store.where("wdpro", "wangdianId", w.s("id")).size()));
        e.put("jingPinShu", String.valueOf(r.store.where("wdJingPin", "wangdianId", w.s("id")).size()));
        e.put("dgList", Req.rows(guides, "name", "shouJi"));
        Map<String, Object> out = r.ok("");
        out.put("dealerEntity", e);
        return out;
    }

    /** The outlet's sales summary shown in its detail screen: the member sales recorded there. */
    private static Object outletSalesPage(Req r) {
        Rec w = r.rec("wangdian", "id");
        if (w == null) return Server.html("网点不存在", "");
        StringBuilder b = new StringBuilder("<table border=\"1\" cellspacing=\"0\"><tr><th>销售日期</th><th>会员</th><th>金额(元)</th><th>审核</th></tr>");
        double total = 0;
        int count = 0;
        for (Rec x : r.store.where("huiYuanXiaoShou", "wangDianId", w.s("id"))) {
            Rec v = sale(r, x);
            Rec m = r.store.get("member", x.s("zhuanYeBangHuiYuanId"));
            b.append("<tr><td>").append(Server.esc(v.s("xiaoShouRiQi"))).append("</td><td>").append(Server.esc(m == null ? "" : m.s("xingMing")))
                    .append("</td><td>").append(v.s("jinE")).append("</td><td>")
                    .append("1".equals(x.s("isShenHe")) ? "审核通过" : "2".equals(x.s("isShenHe")) ? "审核不通过" : "未审核").append("</td></tr>");
            total += Double.parseDouble(v.s("jinE"));
            count++;
        }
        b.append("</table><p>会员销售 ").append(count).append(" 笔，合计 ").append(String.format("%.2f", total)).append(" 元</p>");
        return Server.html(w.s("name") + " 销售情况", b.toString());
    }

    /** A data collection: the located address and coordinates replace the record's, the photos are added to it. */
    private static Object collect(Req r, String kind, String addressParam) {
        Rec rec = r.rec(kind, "id");
        if (rec == null) return r.fail("记录不存在：" + r.p("id"));
        rec.put("address", r.p(addressParam));
        rec.put("longitude", r.p("longitude"));
        rec.put("latitude", r.p("latitude"));
        rec.put("collectDate", Store.now());
        rec.put("collectEmpId", r.empId());
        rec.list("files").addAll(r.files("files"));
        return r.ok("数据采集成功");
    }

    private static Object images(Req r, String kind, String listKey) {
        Rec rec = r.rec(kind, "id");
        if (rec == null) return r.fail("记录不存在：" + r.p("id"));
        Map<String, Object> out = r.ok("");
        out.put(listKey, files(rec, "fileName", "filePath", "yuanPath"));
        return out;
    }

    private static Object memberView(Req r, boolean forEdit) {
        Rec m = r.rec("member", "Id");
        if (m == null) return r.fail("会员不存在：" + r.p("Id"));
        Rec v = member(r, m);
        Map<String, Object> out = r.ok("");
        out.putAll(Req.row(v, "xingMing", "kaHao", "xingBie", "shouJiHao", "beiZhu", "suoShuWangDianId", "suoShuWangDian", "yeWuFuZeRenId",
                "yeWuFuZeRen", "dealerSystem", "quDaoTwo", "qqHao", "shengRi", "shenFenZhengHao", "dianHuaHaoMa", "weiXinHao", "email", "diZhi",
                "tianJiaRen", "tianJiaShiJian=createDate", "kaiKaShiJian=kaiKaRiQi", "jiFenZongE=jiFen"));
        if (m.s("zhaoPian").length() > 0) out.put("zhaoPian", m.s("zhaoPian"));
        List<Map<String, Object>> files = files(m, "fileName", "filePath", "yuanPath");
        if (forEdit) {
            for (int i = 0; i < files.size(); i++) files.get(i).put("id", m.list("files").get(i).s("id"));
        } else {
            int count = 0;
            double amount = 0;
            for (Rec x : r.store.where("huiYuanXiaoShou", "zhuanYeBangHuiYuanId", m.s("id"))) {
                for (Rec item : r.store.where("huiYuanXiaoShouItem", "xiaoShouId", x.s("id"))) {
                    count += Integer.parseInt(item.s("shuLiang"));
                    amount += Double.parseDouble(item.s("shuLiang")) * Double.parseDouble(item.s("danJia"));
                }
            }
            out.put("xiaoShouZongShu", String.valueOf(count));
            out.put("xiaoShouZongE", String.format("%.2f", amount));
        }
        out.put("files", files);
        return out;
    }

    /** A member with the names of its outlet, the outlet's chain and channel, its responsible employee and who added it. */
    private static Rec member(Req r, Rec m) {
        Rec v = copy(m);
        Rec w = r.store.get("wangdian", m.s("suoShuWangDianId"));
        v.put("suoShuWangDian", w == null ? "" : w.s("name"));
        v.put("quDaoTwo", w == null ? "" : w.s("quDaoTwo"));
        v.put("dealerSystem", w == null ? "" : r.store.name("system", w.s("systemId")));
        v.put("yeWuFuZeRen", r.store.name("employee", m.s("yeWuFuZeRenId")));
        v.put("tianJiaRen", r.store.name("employee", m.s("empId")));
        return v;
    }

    /** A member's sales record with its outlet name, product rows and amount. */
    private static Rec sale(Req r, Rec x) {
        Rec v = copy(x);
        v.put("wangDian", r.store.name("wangdian", x.s("wangDianId")));
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        double total = 0;
        for (Rec item : r.store.where("huiYuanXiaoShouItem", "xiaoShouId", x.s("id"))) {
            Rec p = r.store.get("product", item.s("productId"));
            double amount = Double.parseDouble(item.s("shuLiang")) * Double.parseDouble(item.s("danJia"));
            total += amount;
            items.add(Json.obj("chanPin", p == null ? "" : p.s("name"), "danJia", item.s("danJia"), "shuLiang", item.s("shuLiang"),
                    "danWei", p == null ? "" : p.s("baseUnit"), "jinE", String.format("%.2f", amount)));
        }
        v.put("items", items);
        v.put("jinE", String.format("%.2f", total));
        return v;
    }

    /** Every contact of my dealers (types 1-3), systems (4) and outlets (5). */
    private static Object contacts(Req r) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Rec d : r.mine(r.store.all("dealer"), "yws", "khs")) {
            for (int i = 1; i <= 3; i++) {
                if (d.s("receiveP" + i).length() == 0) continue;
                rows.add(Json.obj("id", d.s("id") + "-" + i, "type", String.valueOf(i), "name", d.s("receiveP" + i), "dealerName", d.s("name"),
                        "mobiletel", d.s("receivePhone" + i), "address", d.s("address" + i)));
            }
        }
        for (Rec s : r.mine(r.store.all("system"), "yws", "khs")) {
            if (s.s("contactP").length() == 0) continue;
            Map<String, Object> row = Req.row(s, "name=contactP", "job", "mobiletel=mobileTel", "quhao", "phone", "email", "address=postAddress",
                    "zcode", "fax1", "fax=fax2");
            row.put("id", s.s("id") + "-1");
            row.put("type", "4");
            row.put("dealerName", s.s("name"));
            rows.add(row);
        }
        for (Rec w : r.mine(r.store.all("wangdian"), "yws")) {
            for (String n : new String[] {"", "2", "3"}) {
                if (w.s("lianXiRen" + n).length() == 0) continue;
                Map<String, Object> row = Json.obj("id", w.s("id") + "-" + (n.length() == 0 ? "1" : n), "type", "5", "name", w.s("lianXiRen" + n),
                        "dealerName", w.s("name"), "mobiletel", w.s("dianHua" + n), "address", w.s(n.length() == 0 ? "address" : "address" + n));
                if (n.length() == 0) row.putAll(Req.row(w, "job=lianXiRenZhiWu", "quhao", "phone"));
                rows.add(row);
            }
        }
        Map<String, Object> out = r.ok("");
        out.put("contactsList", rows);
        out.put("isLastPage", "1");
        return out;
    }

    /** The names (and ids) of the employees, as rows under the given keys. */
    private static List<Map<String, Object>> people(Req r, List<String> ids, String idKey, String nameKey) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (String id : ids) out.add(Json.obj(idKey, id, nameKey, r.store.name("employee", id)));
        return out;
    }

    /** The employees responsible for the dealer's area, province and city. */
    private static Map<String, Object> regionEmps(Req r, Rec d) {
        return Json.obj("areaEmp", regionEmp(r, place(r, "area", d.s("dealerArea"))),
                "provinceEmp", regionEmp(r, place(r, "province", d.s("dealerProvince"))),
                "cityEmp", regionEmp(r, place(r, "city", d.s("dealerCity"))));
    }

    private static String regionEmp(Req r, Rec place) {
        Rec re = place == null ? null : r.store.find("regionEmp", "place", place.s("id"));
        return re == null ? "" : r.store.name("employee", re.s("empId"));
    }

    private static Rec place(Req r, String level, String name) {
        for (Rec p : r.store.where("place", "level", level)) {
            if (p.s("name").equals(name)) return p;
        }
        return null;
    }

    /** A record's kept uploads as rows {name, thumbnail url, full url} under the keys a screen reads. */
    private static List<Map<String, Object>> files(Rec rec, String nameKey, String thumbKey, String urlKey) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Rec f : rec.list("files")) out.add(Json.obj(nameKey, f.s("fileName"), thumbKey, f.s("url"), urlKey, f.s("url")));
        return out;
    }

    private static String optionName(Req r, String group, String id) {
        for (Rec o : r.store.where("option", "group", group)) {
            if (o.s("id").equals(id)) return o.s("name");
        }
        return "";
    }

    private static String optionId(Req r, String group, String name) {
        for (Rec o : r.store.where("option", "group", group)) {
            if (o.s("name").equals(name)) return o.s("id");
        }
        return "";
    }

    private static Rec copy(Rec rec) {
        Rec v = new Rec();
        v.putAll(rec);
        return v;
    }
}
