// Stand-in for the company's business server: one request (form or multipart post, query, session) and the helpers endpoints answer with.
package com.bririto.stub.server;

import com.bririto.stub.server.Store.Rec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Req {
    private static final List<String> NOT_FIELDS = Arrays.asList("id", "toPage", "pageSize", "startOfPage", "buFenYe", "devType", "JSESSIONID");

    public final String path;
    public final Store store;
    public final Server.Session session;
    final Map<String, List<String>> params;
    /** Uploaded parts by part name, already kept by the server: records {id, fileName, url}. */
    final Map<String, List<Rec>> files;

    Req(String path, Store store, Server.Session session, Map<String, List<String>> params, Map<String, List<Rec>> files) {
        this.path = path;
        this.store = store;
        this.session = session;
        this.params = params;
        this.files = files;
    }

    public boolean has(String key) {
        return params.containsKey(key);
    }

    public String p(String key) {
        List<String> v = params.get(key);
        return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0);
    }

    public List<String> ps(String key) {
        List<String> v = params.get(key);
        return v == null ? new ArrayList<String>() : v;
    }

    public int num(String key, int def) {
        try {
            return Integer.parseInt(p(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public List<Rec> files(String part) {
        List<Rec> v = files.get(part);
        return v == null ? new ArrayList<Rec>() : v;
    }

    public Rec emp() {
        return session == null ? null : session.emp;
    }

    public String empId() {
        return session == null ? "" : session.emp.s("id");
    }

    public Map<String, Object> ok(String msg) {
        return Json.obj("result", true, "msg", msg);
    }

    public Map<String, Object> fail(String msg) {
        return Json.obj("result", false, "msg", msg);
    }

    /** The record of a kind whose id is in the given parameter, or null. */
    public Rec rec(String kind, String idParam) {
        return store.get(kind, p(idParam));
    }

    /**
     * Keeps the records matching the search fields sent; an empty or absent field doesn't filter. Specs:
     * "x" field x contains param x; "x~f" field f contains param x; "x=f" field f equals param x;
     * "x>f" field f on or after param x; "x<f" field f on or before param x (dates compare as text).
     */
    public List<Rec> filter(List<Rec> list, String... specs) {
        List<Rec> out = new ArrayList<Rec>(list);
        for (String spec : specs) {
            int i = 0;
            while (i < spec.length() && "~=<>".indexOf(spec.charAt(i)) < 0) i++;
            String param = spec.substring(0, i);
            char op = i < spec.length() ? spec.charAt(i) : '~';
            String field = i < spec.length() ? spec.substring(i + 1) : param;
            String want = date(p(param).trim());
            if (want.length() == 0) continue;
            for (int k = out.size() - 1; k >= 0; k--) {
                String have = out.get(k).s(field);
                boolean keep;
                if (op == '=') keep = have.equals(want);
                else if (op == '>') keep = have.compareTo(want) >= 0;
                else if (op == '<') keep = have.substring(0, Math.min(have.length(), want.length())).compareTo(want) <= 0;
                else keep = have.contains(want);
                if (!keep) out.remove(k);
            }
        }
        return out;
    }

    /** Keeps the records one of whose comma-separated fields names the session's employee or someone under him. */
    public List<Rec> mine(List<Rec> list, String... fields) {
        Set<String> team = store.team(empId());
        List<Rec> out = new ArrayList<Rec>();
        for (Rec r : list) {
            for (String f : fields) {
                boolean hit = false;
                for (String id : r.ids(f)) hit |= team.contains(id);
                if (hit) {
                    out.add(r);
                    break;
                }
            }
        }
        return out;
    }

    /**
     * A list reply: one page of rows under listKey when toPage (or startOfPage) is sent and buFenYe isn't "1",
     * else all rows; answers the next toPage, the next startOfPage and isLastPage "1" on the last page.
     */
    public Map<String, Object> page(List<Rec> list, String listKey, String... fields) {
        int size = num("pageSize", 20);
        int page = has("startOfPage") && !has("toPage") && size > 0 ? num("startOfPage", 0) / size + 1 : Math.max(1, num("toPage", 1));
        boolean paged = (has("toPage") || has("startOfPage")) && !"1".equals(p("buFenYe")) && size > 0;
        int from = paged ? (has("startOfPage") ? num("startOfPage", 0) : (page - 1) * size) : 0;
        from = Math.max(0, Math.min(from, list.size()));
        int to = paged ? Math.min(list.size(), from + size) : list.size();
        Map<String, Object> out = ok("");
        out.put(listKey, rows(list.subList(from, to), fields));
        out.put("isLastPage", to >= list.size() ? "1" : "0");
        out.put("toPage", page + 1);
        out.put("startOfPage", to);
        return out;
    }

    public static List<Map<String, Object>> rows(List<Rec> list, String... fields) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Rec r : list) out.add(row(r, fields));
        return out;
    }

    /** A record's fields as the screens read them: "key" or "key=field"; scalar values as strings, "" when missing. */
    public static Map<String, Object> row(Rec rec, String... fields) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        if (fields.length == 0) {
            for (String k : rec.keySet()) out.put(k, value(rec.get(k)));
        }
        for (String f : fields) {
            int eq = f.indexOf('=');
            out.put(eq < 0 ? f : f.substring(0, eq), value(rec.get(eq < 0 ? f : f.substring(eq + 1))));
        }
        return out;
    }

    private static Object value(Object v) {
        if (v == null) return "";
        if (v instanceof List || v instanceof Map) return v;
        return v.toString();
    }

    /** Creates a record of the kind from the fields sent: id, number, createDate, state "0", the session's employee, the uploaded files. */
    public Rec add(String kind, String numberPrefix) {
        Rec rec = new Rec();
        copyFields(rec);
        if (rec.s("number").length() == 0) rec.put("number", store.nextNumber(numberPrefix));
        rec.put("createDate", Store.now());
        rec.put("state", "0");
        rec.put("stateName", "未提交");
        Rec emp = emp();
        if (emp != null) {
            rec.put("empId", emp.s("id"));
            rec.put("empName", emp.s("name"));
            rec.put("deptId", emp.s("deptId"));
            rec.put("deptName", store.name("dept", emp.s("deptId")));
        }
        return store.put(kind, rec);
    }

    /** Writes the fields sent onto a stored record and adds the uploaded files to it. */
    public Rec edit(Rec rec) {
        copyFields(rec);
        rec.put("updateDate", Store.now());
        return rec;
    }

    private void copyFields(Rec rec) {
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            if (NOT_FIELDS.contains(e.getKey())) continue;
            rec.put(e.getKey(), e.getValue().size() == 1 ? e.getValue().get(0) : new ArrayList<String>(e.getValue()));
        }
        for (Map.Entry<String, List<Rec>> e : files.entrySet()) {
            rec.list(e.getKey()).addAll(e.getValue());
        }
    }

    /** Pads yyyy-M-d dates as the app sends them to yyyy-MM-dd, so they compare with stored dates. */
    private static String date(String v) {
        if (!v.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) return v;
        String[] p = v.split("[- ]", 4);
        String d = p[0] + "-" + (p[1].length() == 1 ? "0" : "") + p[1] + "-" + (p[2].length() == 1 ? "0" : "") + p[2];
        return p.length > 3 ? d + " " + p[3] : d;
    }
}
