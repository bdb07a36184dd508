// Stand-in for the company's business server: its store, records per kind, seeded from seed.txt and kept for the run.
package com.bririto.stub.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

    /** One record: field name to value (a String, or a List of records for files, tasks and rows). */
    public static final class Rec extends LinkedHashMap<String, Object> {
        public String s(String key) {
            Object v = get(key);
            return v == null ? "" : v.toString();
        }

        /** A comma-separated field as a list of ids. */
        public List<String> ids(String key) {
            List<String> out = new ArrayList<String>();
            for (String v : s(key).split(",")) {
                if (v.trim().length() > 0) out.add(v.trim());
            }
            return out;
        }

        @SuppressWarnings("unchecked")
        public List<Rec> list(String key) {
            Object v = get(key);
            if (!(v instanceof List)) {
                v = new ArrayList<Rec>();
                put(key, v);
            }
            return (List<Rec>) v;
        }
    }

    private final Map<String, List<Rec>> kinds = new LinkedHashMap<String, List<Rec>>();
    private final Map<String, Integer> numbers = new HashMap<String, Integer>();
    private int seq = 1000;

    /** Reads the seed: "[kind]" header lines, then one record a line as "key=value | key=value"; '#' starts a comment line. */
    public static Store load(Reader in) throws IOException {
        Store store = new Store();
        BufferedReader r = new BufferedReader(in);
        String kind = null;
        String line;
        while ((line = r.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                kind = line.substring(1, line.length() - 1).trim();
                store.all(kind);
                continue;
            }
            Rec rec = new Rec();
            for (String part : line.split("\\|")) {
                int eq = part.indexOf('=');
                if (eq > 0) rec.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
            store.put(kind, rec);
        }
        return store;
    }

    public List<Rec> all(String kind) {
        List<Rec> list = kinds.get(kind);
        if (list == null) {
            list = new ArrayList<Rec>();
            kinds.put(kind, list);
        }
        return list;
    }

    public Set<String> kindNames() {
        return kinds.keySet();
    }

    public Rec get(String kind, String id) {
        return find(kind, "id", id);
    }

    public Rec find(String kind, String field, String value) {
        for (Rec r : all(kind)) {
            if (r.s(field).equals(value)) return r;
        }
        return null;
    }

    public List<Rec> where(String kind, String field, String value) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec r : all(kind)) {
            if (r.s(field).equals(value)) out.add(r);
        }
        return out;
    }

    /** Records whose comma-separated field holds the given id. */
    public List<Rec> having(String kind, String field, String id) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec r : all(kind)) {
            if (r.ids(field).contains(id)) out.add(r);
        }
        return out;
    }

    /** Stores a record (an id is given when it has none); new records come first, as the lists show the latest first. */
    public Rec put(String kind, Rec rec) {
        if (rec.s("id").length() == 0) {
            rec.put("id", nextId());
            all(kind).add(0, rec);
        } else {
            all(kind).add(rec);
        }
        return rec;
    }

    public boolean remove(String kind, String id) {
        Rec r = get(kind, id);
        return r != null && all(kind).remove(r);
    }

    public synchronized String nextId() {
        return String.valueOf(++seq);
    }

    /** A document number: prefix, today's date and a running number per prefix, e.g. QJ20240105003. */
    public synchronized String nextNumber(String prefix) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Integer n = numbers.get(prefix + day);
        n = n == null ? 1 : n + 1;
        numbers.put(prefix + day, n);
        return prefix + day + String.format("%03d", n);
    }

    public String name(String kind, String id) {
        Rec r = get(kind, id);
        return r == null ? "" : r.s("name");
    }

    /** The employee and everyone under him (employees point to their superior through superId). */
    public Set<String> team(String empId) {
        Set<String> out = new LinkedHashSet<String>(Arrays.asList(empId));
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Rec e : all("employee")) {
                if (out.contains(e.s("superId")) && out.add(e.s("id"))) grew = true;
            }
        }
        return out;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
