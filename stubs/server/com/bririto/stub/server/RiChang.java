// Stand-in for the company's business server: the endpoints of 日常工作 (notices, reminders, daily reports, schedules, tasks, favourites).
package com.bririto.stub.server;

import com.bririto.stub.server.Store.Rec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class RiChang {
    private static final String NOTICE = "/app/daily/publicinfo/publicinfo/";
    private static final String BOX = "/app/daily/alertmessagebox/alertmessagebox/";
    private static final String PAPER = "/app/daily/dailypaper/dailypaper/";
    private static final String POSTIL = "/app/daily/dailypaper/postil/";
    private static final String PLAN = "/app/daily/workplan/workplan/";
    private static final String TASK = "/app/daily/task/mytask/";
    private static final String FAVORITE = "/app/daily/personal/favorite/";
    private static final String[] PAPER_ROW = {"dpId=id", "title", "name=empName", "content=contentA", "subDate=createDate", "daliyDate=dailyDate"};
    private static final String[] TASK_ROW = {"id", "subject", "contents", "pri", "state", "appointTime", "allotTime", "alertPerson", "executors", "executorIds"};
    private static final String[] PLAN_SORTS = {"工作计划", "会议", "联系计划", "拜访客户", "培训", "其他"};

    private RiChang() {
    }

    static void register() {
        for (Rec n : Server.store().all("publicInfo")) {
            n.put("contentsUrl", NOTICE + "publicinfo-view.action?id=" + n.s("id"));
        }

        // notices: every employee reads all of them; the body is a page
        Server.on(NOTICE + "publicinfo-list.action", r -> r.page(r.store.all("publicInfo"), "publicInfoList",
                "id", "subject", "infoType", "employee", "createTime", "contentsUrl"));
        Server.on(NOTICE + "publicinfo-view.action", r -> {
            Rec n = r.rec("publicInfo", "id");
            if (n == null) return Server.html("公告不存在", "");
            return Server.html(n.s("subject"), "<p>" + Server.esc(n.s("infoType") + "　发布人：" + n.s("employee") + "　" + n.s("createTime"))
                    + "</p>" + paragraphs(n.s("contents")));
        });

        // reminders of the session's employee
        Server.on(BOX + "alertMessageBox-list.action", r -> r.page(r.store.where("alertMessageBox", "empId", r.empId()),
                "alertMessageBoxList", "id", "subject", "contents", "alertDate", "isRead"));
        Server.on(BOX + "alertMessageBox-view.action", r -> {
            Rec m = own(r, "alertMessageBox", r.p("ambId"));
            if (m == null) return r.fail("提醒不存在");
            m.put("isRead", "true");
            return r.ok("");
        });
        Server.on(BOX + "alertMessageBox-delete.action", r -> {
            int n = 0;
            for (String id : r.p("deleteIds").split(",")) {
                if (own(r, "alertMessageBox", id.trim()) != null && r.store.remove("alertMessageBox", id.trim())) n++;
            }
            return n == 0 ? r.fail("没有找到要删除的提醒") : r.ok("删除成功");
        });

        // daily reports: my own, and those of the employees under me
        Server.on(PAPER + "dailypaper-list.action", r -> r.page(r.store.where("dailyPaper", "empId", r.empId()), "dailyPaperList", PAPER_ROW));
        Server.on(PAPER + "dailypaper-xiashu-list.action", r -> r.page(underMe(r, r.store.all("dailyPaper")), "dailyPaperList", PAPER_ROW));
        Server.on(PAPER + "dailypaper-add.action", r -> {
            if (r.p("dailyDate").length() == 0 || r.p("contentA").trim().length() == 0) return r.fail("日报日期和内容不能为空");
            for (Rec p : r.store.where("dailyPaper", "empId", r.empId())) {
                if (p.s("dailyDate").equals(r.p("dailyDate"))) return r.fail("您已经添加过这天的工作日报了");
            }
            Rec p = r.add("dailyPaper", "RB");
            p.put("title", r.p("dailyDate") + " 工作日报");
            return r.ok("添加成功");
        });
        Server.on(PAPER + "dailypaper-view.action", r -> paper(r, own(r, "dailyPaper", r.p("dpId"))));
        Server.on(PAPER + "dailypaper-xiashu-view.action", r -> {
            Rec p = r.rec("dailyPaper", "dpId");
            return paper(r, p != null && underMe(r, List.of(p)).isEmpty() ? null : p);
        });
        Server.on(PAPER + "dailypaper-edit.action", r -> {
            Rec p = own(r, "dailyPaper", r.p("dpId"));
            if (p == null) return r.fail("日报不存在");
            if (r.p("contentA").trim().length() == 0) return r.fail("内容不能为空");
            String day = p.s("dailyDate");
            r.edit(p).put("dailyDate", day);
            return r.ok("保存成功");
        });
        Server.on(PAPER + "dailypaper-delete.action", r -> {
            if (own(r, "dailyPaper", r.p("dpId")) == null) return r.fail("日报不存在");
            r.store.remove("dailyPaper", r.p("dpId"));
            r.store.all("postil").removeAll(r.store.where("postil", "dpId", r.p("dpId")));
            return r.ok("删除成功");
        });

        // annotations on the reports of the employees under me
        Server.on(POSTIL + "postil-add.action", r -> {
            Rec p = r.rec("dailyPaper", "dpId");
            if (p == null || underMe(r, List.of(p)).isEmpty()) return r.fail("只能批注下属的日报");
            if (r.p("contTxt").trim().length() == 0) return r.fail("批注内容不能为空");
            Rec c = new Rec();
            c.put("dpId", p.s("id"));
            c.put("empId", r.empId());
            c.put("posEmp", r.emp().s("name"));
            c.put("posDate", Store.now());
            c.put("content", r.p("contTxt"));
            r.store.put("postil", c);
            remind(r, p.s("empId"), r.emp().s("name") + "批注了您的" + p.s("title"), r.p("contTxt"));
            return Json.obj("result", "success", "msg", "添加成功");
        });
        Server.on(POSTIL + "postil-delete.action", r -> {
            if (own(r, "postil", r.p("posId")) == null) return r.fail("只能删除自己的批注");
            r.store.remove("postil", r.p("posId"));
            return r.ok("删除成功");
        });

        // schedule
        Server.on(PLAN + "workplan-list.action", r -> r.page(r.store.where("workPlan", "empId", r.empId()), "workPlanList",
                "id", "subject", "contents", "sort", "state", "startTime", "endTime", "createTime=createDate"));
        Server.on(PLAN + "workplan-add.action", r -> {
            if (r.p("subject").trim().length() == 0 || r.p("startTime").length() == 0 || r.p("endTime").length() == 0) {
                return r.fail("主题、开始时间和结束时间不能为空");
            }
            if (r.p("startTime").compareTo(r.p("endTime")) > 0) return r.fail("开始时间不能大于结束时间");
            int sort = r.num("rfcode", -1);
            if (sort < 0 || sort >= PLAN_SORTS.length) return r.fail("类型不正确：" + r.p("rfcode"));
            Rec plan = r.add("workPlan", "RC");
            plan.put("state", r.p("state"));
            plan.put("sort", PLAN_SORTS[sort]);
            return r.ok("添加成功");
        });
        Server.on(PLAN + "workplan-delete.action", r -> {
            if (own(r, "workPlan", r.p("id")) == null) return r.fail("日程不存在");
            r.store.remove("workPlan", r.p("id"));
            return r.ok("删除成功");
        });

        // tasks: flag 0 = assigned to me, 1 = dispatched by me
        Server.on(TASK + "mytask-list.action", r -> {
            List<Rec> tasks = "1".equals(r.p("flag")) ? r.store.where("task", "alertPersonId", r.empId())
                    : r.store.having("task", "executorIds", r.empId());
            return r.page(r.filter(tasks, "subject", "alStart>allotTime", "alEnd<allotTime"), "taskList", TASK_ROW);
        });
        Server.on(TASK + "mytask-task-view.action", r -> {
            Rec t = task(r, r.p("taskId"));
            if (t == null) return r.fail("任务不存在");
            Map<String, Object> out = r.ok("");
            out.put("task", Req.rows(List.of(t), TASK_ROW));
            return out;
        });
        Server.on(TASK + "mytask-dispatch.action", r -> {
            String error = checkTask(r);
            if (error != null) return r.fail(error);
            Rec t = r.add("task", "RW");
            t.put("alertPersonId", r.empId());
            t.put("alertPerson", r.emp().s("name"));
            t.put("allotTime", Store.now());
            t.put("executors", names(r, t.s("executorIds")));
            for (String id : t.ids("executorIds")) {
                remind(r, id, "新任务：" + t.s("subject"), r.emp().s("name") + "给您分派了任务，截止日期：" + t.s("appointTime") + "<br>" + t.s("contents"));
            }
            return r.ok("添加成功");
        });
        Server.on(TASK + "mytask-edit.action", r -> {
            Rec t = r.store.get("task", r.p("taskId"));
            if (t == null || !t.s("alertPersonId").equals(r.empId())) return r.fail("只能修改自己分派的任务");
            String error = checkTask(r);
            if (error != null) return r.fail(error);
            r.edit(t).put("executors", names(r, r.p("executorIds")));
            return r.ok("更新成功");
        });
        Server.on(TASK + "mytask-delete.action", r -> {
            Rec t = r.store.get("task", r.p("taskId"));
            if (t == null || !t.s("alertPersonId").equals(r.empId())) return r.fail("只能删除自己分派的任务");
            r.store.remove("task", t.s("id"));
            r.store.all("feedback").removeAll(r.store.where("feedback", "taskId", t.s("id")));
            return r.ok("删除成功");
        });
        Server.on(TASK + "mytask-feedback-list.action", r -> {
            if (task(r, r.p("taskId")) == null) return r.fail("任务不存在");
            return r.page(r.store.where("feedback", "taskId", r.p("taskId")), "feedback", "id", "alertPerson", "reportTime", "info", "state");
        });
        Server.on(TASK + "mytask-feedback.action", r -> {
            Rec t = r.store.get("task", r.p("taskId"));
            if (t == null || !t.ids("executorIds").contains(r.empId())) return r.fail("只有任务的执行人可以反馈");
            if (r.p("contents").trim().length() == 0) return r.fail("反馈内容不能为空");
            if (!r.p("sta").matches("[0-3]")) return r.fail("任务状态不正确：" + r.p("sta"));
            Rec f = new Rec();
            f.put("taskId", t.s("id"));
            f.put("empId", r.empId());
            f.put("alertPerson", r.emp().s("name"));
            f.put("reportTime", r.p("feedDate"));
            f.put("info", r.p("contents"));
            f.put("state", r.p("sta"));
            r.store.put("feedback", f);
            t.put("state", r.p("sta"));
            remind(r, t.s("alertPersonId"), r.emp().s("name") + "反馈了任务：" + t.s("subject"), r.p("contents"));
            return r.ok("添加成功");
        });
        Server.on(TASK + "mytask-feedback-edit.action", r -> {
            Rec f = own(r, "feedback", r.p("backId"));
            if (f == null) return r.fail("只能修改自己的反馈");
            if (r.p("contents").trim().length() == 0) return r.fail("反馈内容不能为空");
            f.put("info", r.p("contents"));
            f.put("reportTime", r.p("feedDate"));
            return r.ok("修改成功");
        });
        Server.on(TASK + "mytask-feedback-delete.action", r -> {
            Rec f = own(r, "feedback", r.p("backId"));
            if (f == null) return r.fail("只能删除自己的反馈");
            r.store.remove("feedback", f.s("id"));
            List<Rec> left = r.store.where("feedback", "taskId", f.s("taskId"));
            Rec t = r.store.get("task", f.s("taskId"));
            if (t != null) t.put("state", left.isEmpty() ? "0" : left.get(0).s("state"));
            return r.ok("删除成功");
        });

        // favourites
        Server.on(FAVORITE + "favorite-list.action", r -> r.page(r.store.where("favorite", "empId", r.empId()), "favoriteList",
                "id", "name", "url", "createTime"));
        Server.on(FAVORITE + "favorite-delete.action", r -> {
            if (own(r, "favorite", r.p("faUrlId")) == null) return r.fail("收藏不存在");
            r.store.remove("favorite", r.p("faUrlId"));
            return r.ok("删除成功");
        });
    }

    /** The record of the kind with this id when it belongs to the session's employee, else null. */
    private static Rec own(Req r, String kind, String id) {
        Rec rec = r.store.get(kind, id);
        return rec != null && rec.s("empId").equals(r.empId()) ? rec : null;
    }

    /** The records written by the employees under the session's employee (not by himself). */
    private static List<Rec> underMe(Req r, List<Rec> list) {
        List<Rec> out = new ArrayList<Rec>(r.mine(list, "empId"));
        out.removeIf(p -> p.s("empId").equals(r.empId()));
        return out;
    }

    /** A task the session's employee dispatched or carries out. */
    private static Rec task(Req r, String id) {
        Rec t = r.store.get("task", id);
        return t != null && (t.s("alertPersonId").equals(r.empId()) || t.ids("executorIds").contains(r.empId())) ? t : null;
    }

    private static String checkTask(Req r) {
        if (r.p("subject").trim().length() == 0) return "主题不能为空";
        if (r.p("appointTime").length() == 0) return "指定完成日期不能为空";
        if (names(r, r.p("executorIds")).length() == 0) return "执行人不能为空";
        for (String id : r.p("executorIds").split(",")) {
            if (r.store.get("employee", id.trim()) == null) return "执行人不存在：" + id;
        }
        return null;
    }

    private static String names(Req r, String ids) {
        List<String> out = new ArrayList<String>();
        for (String id : ids.split(",")) {
            if (id.trim().length() > 0) out.add(r.store.name("employee", id.trim()));
        }
        return String.join(",", out);
    }

    /** A daily report as the detail screens read it: title, name, content, its photos and the annotations on it. */
    private static Object paper(Req r, Rec p) {
        if (p == null) return r.fail("日报不存在");
        Map<String, Object> out = r.ok("");
        out.putAll(Req.row(p, "title", "name=empName", "content=contentA"));
        List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
        for (Rec f : p.list("files")) files.add(Req.row(f, "id", "fileName", "filePath=url", "yuanPath=url"));
        out.put("filelists", files);
        out.put("postilList", Req.rows(r.store.where("postil", "dpId", p.s("id")), "posId=id", "posDate", "posEmp", "content"));
        return out;
    }

    /** Puts an unread reminder in an employee's box. */
    private static void remind(Req r, String empId, String subject, String contents) {
        Rec m = new Rec();
        m.put("empId", empId);
        m.put("subject", subject);
        m.put("contents", contents);
        m.put("alertDate", Store.now());
        m.put("isRead", "false");
        r.store.put("alertMessageBox", m);
    }

    private static String paragraphs(String text) {
        StringBuilder b = new StringBuilder();
        for (String para : text.split("\\\\n")) b.append("<p>").append(Server.esc(para)).append("</p>");
        return b.toString();
    }
}
