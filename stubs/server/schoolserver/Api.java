// A small stand-in of the school server that the app talks to, for tests and the start command.
// This file: the endpoints POST /pisc/json/<a>/<b> (method a_b) and the JSON views of the models.
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import schoolserver.School.*;

import java.lang.reflect.InvocationTargetException;
import java.util.*;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.stream.Stream;

import static java.util.Comparator.comparingLong;
import static java.util.stream.Collectors.joining;

final class Api {
  static final class Fail extends RuntimeException { final String code; Fail(String code, String msg) { super(msg); this.code = code; } }

  static final Set<String> OPEN = Set.of("user/login", "common/captcha", "user/forgetPwd");
  static final List<String> LEVELS = List.of("A-", "A", "A+", "B-", "B", "B+", "C-", "C", "C+", "D-", "D", "D+", "优秀", "良好", "及格", "不及格");
  static final List<String> CATEGORIES = List.of("normal", "late", "early", "sick", "leave", "absenteeism", "other", "punch");
  static final List<String> NOTICE_TYPES = List.of("teacher", "school", "platform", "own");

  final School s;
  private Map<String, String> f; // the form fields of the current request
  private String base;           // http://<its Host header>
  private User me;               // its caller; null on the open endpoints

  Api(School s) { this.s = s; }

  /** Runs the endpoint a/b as method a_b; the caller has checked the signature and the token. */
  Object call(String path, Map<String, String> fields, String base, User user) {
    f = fields; this.base = base; me = user;
    try {
      return Api.class.getDeclaredMethod(path.replace('/', '_')).invoke(this);
    } catch (NoSuchMethodException e) {
      throw fail("接口不存在: " + path);
    } catch (InvocationTargetException e) {
      throw (RuntimeException) e.getCause();
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  // ---- helpers ----
  static Fail fail(String msg) { return new Fail("0001", msg); }
  static Map<String, Object> map(Object... kv) { Map<String, Object> m = new LinkedHashMap<>(); for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]); return m; }
  static Map<String, Object> empty() { return new LinkedHashMap<>(); }
  static <T> List<T> list(Stream<T> st) { return new ArrayList<>(st.toList()); }
  static <T> List<T> slice(List<T> l, long from, long size) { return from < 0 || from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList((int) from, (int) Math.min(l.size(), from + size))); }
  static String text(JsonObject o, String k) { JsonElement v = o.get(k); return v == null || v.isJsonNull() ? null : v.getAsString(); }
  static <T> T found(T t, String what) { if (t == null) throw fail(what + "不存在"); return t; }
  String req(String k) { String v = f.get(k); if (v == null) throw fail("缺少参数: " + k); return v; }
  long num(String k, long d) { String v = f.get(k); return v == null || v.isEmpty() ? d : Long.parseLong(v); }
  long day() { return School.dayStart(num("date", 0)); }
  long from() { return (num("page", 1) - 1) * num("pageSize", 15); }
  /** A file key, a /path or a URL, as an absolute URL on the request's host. */
  String url(String v) { return v == null ? null : v.startsWith("http") ? v : v.startsWith("/") ? base + v : base + "/files/" + v; }

  /** Time-cursor paging: newest first; operate=history takes items older than `time`; equal keys stay on one page. */
  <T> Map<String, Object> cursor(List<T> items, ToLongFunction<T> key, String name, Function<T, Object> view) {
    boolean history = "history".equals(f.get("operate"));
    long time = num("time", history ? Long.MAX_VALUE : 0), count = num("count", 15);
    List<T> page = new ArrayList<>();
    for (T t : items.stream().sorted(comparingLong(key).reversed()).toList()) {
      long k = key.applyAsLong(t);
      if (history && k >= time) continue;
      if (page.size() >= count && k != key.applyAsLong(page.get(page.size() - 1))) break;
      page.add(t);
    }
    return map(name, page.stream().map(view).toList(), "beginTime", page.isEmpty() ? time : key.applyAsLong(page.get(page.size() - 1)),
        "endTime", page.isEmpty() ? time : key.applyAsLong(page.get(0)));
  }

  Clazz clazz(String id) { return found(s.clazz(id), "班级"); }
  User student(String id) { return found(Optional.ofNullable(s.user(id)).filter(u -> u.type.equals("student")).orElse(null), "学生"); }
  Exam exam(String id) { return found(s.exam(id), "考试"); }
  Att att(String id) { return found(s.atts.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null), "考勤记录"); }
  Task myTask(String id) { return found(Optional.ofNullable(s.task(id)).filter(t -> t.teacher.equals(me.userId)).orElse(null), "作业"); }
  String inTask(Task t, String classId) { if (!t.classes.contains(classId)) throw fail("该班级没有这项作业"); return classId; }
  boolean editable(Task t) { return s.copies.stream().noneMatch(c -> c.taskId.equals(t.taskId) && !c.status.equals("unsubmit")); }
  boolean mine(Notice n) { return me.userId.equals(n.from); }

  // ---- views ----
  Map<String, Object> fclass(Clazz c, User u) { return map("classId", c.classId, "name", c.name, "director", u != null && u.userId.equals(c.director)); }
  Map<String, Object> grade(String id) { return map("gradeId", id, "name", s.grades.get(id)); }
  Map<String, Object> subject(String id, boolean enter) { return map("subjectId", id, "name", s.subjects.get(id), "enter", enter); }

  /** A User; token "" for embedded users; atts (may be null) are its student.attendances. */
  Map<String, Object> user(User u, String token, List<Att> atts) {
    List<Clazz> taught = s.taught(u);
    return map("userId", u.userId, "name", u.name, "portrait", url(u.portrait), "type", u.type, "token", token, "integral", u.integral,
        "teacher", !u.type.equals("teacher") ? null : map("director", !s.directed(u).isEmpty(), "registrar", u.registrar,
            "subjects", u.subjects.stream().map(x -> subject(x, false)).toList(), "clazzs", taught.stream().map(c -> fclass(c, u)).toList(),
            "grades", u.registrar ? taught.stream().map(c -> c.gradeId).distinct().map(this::grade).toList() : null,
            "teachClazzs", taught.stream().map(c -> fclass(c, u)).toList()),
        "parents", !u.type.equals("parents") ? null : map("students", List.of(user(s.user(u.studentId)))),
        "student", !u.type.equals("student") ? null : map("no", u.no, "relationship", s.user(u.parentId).relationship, "parentsId", u.parentId,
            "expire", School.daysAgo(-180), "attendances", atts == null ? null : atts.stream().map(a -> att(a, false)).toList()),
        "set", new LinkedHashMap<>(u.set));
  }
  Map<String, Object> user(User u) { return user(u, "", null); }

  Map<String, Object> att(Att a, boolean withStudent) {
    return map("attendanceId", a.id, "date", a.date, "updateTime", a.updateTime, "period", a.period, "classId", a.classId, "punchTime", a.punchTime,
        "punch", a.punch, "attendance", a.status, "read", a.read, "absence", a.absence == null ? null : new LinkedHashMap<>(a.absence),
        "student", withStudent ? user(s.user(a.studentId)) : null, "ccounts", null);
  }

  /** A day of the attendance lists: an Attendance carrying only date and an ACCount per directed class. */
  Map<String, Object> day(long date) {
    return map("attendanceId", "day-" + date, "date", date, "updateTime", date, "period", "", "classId", "", "punchTime", 0L, "punch", "",
        "attendance", null, "read", "yes", "absence", null, "student", null, "ccounts", s.directed(me).stream().map(c -> ccount(c, date)).toList());
  }

  Map<String, Object> ccount(Clazz c, long date) {
    Map<String, Object> m = map("countId", c.classId + "-" + date, "date", date);
    CATEGORIES.forEach(k -> m.put(k, s.atts.stream().filter(a -> a.classId.equals(c.classId) && a.date == date && a.category().equals(k)).count()));
    m.putAll(map("clazz", fclass(c, me), "grade", grade(c.gradeId)));
    return m;
  }

  Map<String, Object> task(Task t, String classId) {
    Clazz c = s.clazz(classId);
    Map<String, Object> counts = map("unsubmit", 0, "modify", 0, "revise", 0, "complete", 0);
    for (Copy x : s.copies) if (x.taskId.equals(t.taskId) && x.classId.equals(classId)) counts.merge(x.status, 1, (a, b) -> (Integer) a + 1);
    return map("taskId", t.taskId, "name", t.name, "time", t.time, "deadline", t.deadline, "subjectId", t.subjectId, "subject", s.subjects.get(t.subjectId),
        "classes", t.classes.stream().map(x -> s.clazz(x).name).collect(joining(",")), "correct", t.correct, "score", t.score, "clazz", fclass(c, me),
        "teacher", user(s.user(t.teacher)), "online", t.online, "contents", t.contents.stream().map(x -> map("content", media(x), "type", x.type,
            "duration", x.duration, "isPlaying", false)).toList(), "counts", t.online.equals("yes") ? counts : null, "editable", editable(t), "grade", grade(c.gradeId));
  }
  String media(Content x) { return x.type.equals("text") ? x.content : url(x.content); }

  Map<String, Object> stask(Copy c) {
    User st = s.user(c.studentId);
    return map("taskId", c.id, "status", c.status, "score", c.score, "opinion", c.opinion, "submitTime", c.submitTime, "reviseTime", c.reviseTime,
        "modifyTime", c.modifyTime, "read", c.read, "task", task(s.task(c.taskId), st.classId), "student", user(st),
        "contents", c.contents.stream().map(x -> map("content", media(x), "duration", x.duration, "type", x.type)).toList());
  }

  Map<String, Object> notice(Notice n, int read) {
    return map("noticeId", n.noticeId, "content", n.content, "object", n.object, "send", n.send, "mode", n.mode, "mustReply", n.mustReply,
        "replyContent", n.replyContent, "signature", n.signature, "timing", n.timing, "sendTime", n.time, "noticeTime", n.time,
        "type", mine(n) ? "own" : n.type, "read", read, "teacher", n.from == null ? null : user(s.user(n.from)), "page", n.page,
        "url", url("/pages/notice/" + n.noticeId));
  }

  Object unotice(Notice n) {
    Recv c = mine(n) ? new Recv() : n.copies.get(me.userId);
    boolean read = c.read || mine(n);
    return map("noticeId", n.noticeId, "sms", "no", "push", "yes", "read", read ? "yes" : "no", "sreplyTime", 0L, "preplyTime", 0L,
        "readTime", c.readTime, "notice", notice(n, read ? 1 : 0));
  }

  Object message(Msg m) {
    return map("msgId", m.msgId, "content", m.content, "object", m.object, "createTime", m.time, "read", m.unread, "isread", m.isread ? "yes" : "no",
        "parents", user(s.user(m.from)), "accepter", user(s.user(m.to)),
        "replys", m.replys.stream().map(r -> map("content", r.content, "utype", r.utype, "createTime", r.createTime)).toList());
  }

  Map<String, Object> exam(Exam e) {
    return map("examId", e.examId, "beginTime", e.begin, "endTime", e.end, "period", e.period, "semester", e.semester, "type", e.type, "name", e.name,
        "subject", e.subjects.stream().map(s.subjects::get).collect(joining(",")), "updateTime", e.update, "scoreTime", e.update,
        "subjects", e.subjects.stream().map(x -> subject(x, !e.entered.isEmpty())).toList(), "read", me.unreadExams.contains(e.examId) ? "no" : "yes");
  }

  /** A student's total, or with subject that subject's score. */
  double score(Exam e, String st, String subject) { return subject != null ? School.score(e, st, subject) : e.subjects.stream().mapToDouble(x -> School.score(e, st, x)).sum(); }
  /** 1 + the students of the class (or of the grade's entered classes) who scored higher. */
  int rank(Exam e, User st, String subject, boolean grade) {
    return 1 + (int) e.entered.stream().map(s::clazz).filter(c -> grade ? c.gradeId.equals(s.clazz(st.classId).gradeId) : c.classId.equals(st.classId))
        .flatMap(c -> c.students.stream()).filter(o -> score(e, o, subject) > score(e, st.userId, subject)).count();
  }

  Map<String, Object> ssdetail(Exam e, User st, String sub) {
    return map("subject", s.subjects.get(sub), "score", score(e, st.userId, sub), "granking", rank(e, st, sub, true), "cranking", rank(e, st, sub, false), "student", user(st));
  }

  Map<String, Object> sscore(Exam e, User st) {
    if (!e.entered.contains(st.classId)) throw fail("成绩未录入");
    double total = score(e, st.userId, null);
    return map("total", total, "average", total / e.subjects.size(), "granking", rank(e, st, null, true), "cranking", rank(e, st, null, false),
        "updateTime", e.update, "student", user(st), "exam", exam(e), "details", e.subjects.stream().map(x -> ssdetail(e, st, x)).toList());
  }

  Map<String, Object> cscore(Exam e, Clazz c, String subject) {
    boolean enter = e.entered.contains(c.classId);
    double avg = !enter ? 0 : c.students.stream().mapToDouble(x -> score(e, x, subject)).average().orElse(0);
    return map("clazz", fclass(c, me), "exam", exam(e), "average", Math.round(avg * 10) / 10.0, "enter", enter);
  }

  // ---- user ----
  Object user_login() {
    User u = s.byTel(req("tel"));
    if (u == null || !u.pwHash.equalsIgnoreCase(req("captcha"))) throw fail("账号或密码错误");
    String token = UUID.randomUUID().toString().replace("-", "");
    s.tokens.values().removeIf(u.userId::equals); // a login ends the account's earlier tokens
    s.tokens.put(token, u.userId);
    return user(u, token, null);
  }

  /** The token stays until the account logs in again: the app sends its unbind beside this call, in either order. */
  Object user_logout() { return empty(); }

  /** bundleType bind or unbind of a push account for the caller. */
  Object user_bundle() {
    if (!List.of("bind", "unbind").contains(req("bundleType"))) throw fail("参数错误: bundleType");
    me.binding.putAll(f);
    return empty();
  }

  Object user_update() {
    String key = req("portrait");
    if (!key.startsWith("http") && !s.files.containsKey(key)) throw fail("文件不存在");
    me.portrait = key;
    return map("portrait", url(key));
  }

  Object user_changePwd() {
    if (!me.pwHash.equalsIgnoreCase(req("oldpwd"))) throw fail("原密码错误");
    me.pwHash = req("password").toUpperCase();
    me.password = null;
    return empty();
  }

  /** Checks and uses up the code last sent to tel; hashed: the app sent MD5(tel+code). */
  void useCode(String tel, String given, boolean hashed) {
    School.Code c = s.codes.get(tel);
    if (c == null || c.expires < School.now()) throw fail("验证码已失效，请重新获取");
    if (!(hashed ? School.md5(tel + c.code).equalsIgnoreCase(given) : c.code.equals(given))) throw fail("验证码错误");
    s.codes.remove(tel);
  }

  Object user_forgetPwd() {
    User u = found(s.byTel(req("tel")), "用户");
    useCode(u.tel, req("captcha"), true);
    u.pwHash = req("password").toUpperCase();
    u.password = null;
    return empty();
  }

  /** Step 1 of changing the phone: the current phone and the code sent to it. */
  Object user_checkMobile() {
    if (!req("tel").equals(me.tel)) throw fail("手机号与当前绑定的不一致");
    useCode(me.tel, req("captcha"), false);
    me.telChecked = true;
    return empty();
  }

  /** The three notification switches. */
  Object user_set() {
    List<String> keys = List.of("attendance", "task", "message");
    for (String k : keys) if (!List.of("yes", "no").contains(req(k))) throw fail("参数错误: " + k);
    keys.forEach(k -> me.set.put(k, f.get(k)));
    return empty();
  }

  Object user_changeMobile() {
    String tel = req("tel");
    if (!req("mobile").equals(me.tel) || !me.telChecked) throw fail("请先验证原手机号");
    useCode(tel, req("captcha"), false);
    me.tel = tel;
    me.telChecked = false;
    if (me.password != null) me.pwHash = School.md5(tel + me.password); // a password known only as a hash no longer matches: forgetPwd
    return empty();
  }

  // ---- common ----
  Object common_captcha() {
    String tel = req("tel");
    School.Code c = new School.Code();
    c.code = String.format("%06d", new Random().nextInt(1_000_000));
    c.expires = School.now() + 5 * School.MIN;
    s.codes.put(tel, c);
    s.sentCodes.put(tel, c.code);
    // The code only goes to standard output here and into sentCodes, where the rest of this server
    // can read it back; no text message reaches tel, unlike the real school server, which sends
    // the code to the phone.
    System.out.println("[schoolserver] code for " + tel + ": " + c.code);
    return empty();
  }

  Object common_token() { return map("currentTime", School.now()); }

  Object common_getLiveUrl() { return map("liveUrl", s.live ? url("/pages/live") : null); }

  Object common_teacher() {
    List<Clazz> directed = s.directed(me);
    List<Object> tasks = new ArrayList<>(), counts = new ArrayList<>();
    for (Clazz c : s.taught(me)) // the latest task of each class
      s.tasks.stream().filter(t -> t.teacher.equals(me.userId) && t.classes.contains(c.classId)).max(comparingLong(t -> t.time)).ifPresent(t -> tasks.add(task(t, c.classId)));
    if (!directed.isEmpty()) counts.add(map("type", "attandance", "count", s.atts.stream().filter(a -> a.read.equals("no") && !"normal".equals(a.status)
        && directed.stream().anyMatch(c -> c.classId.equals(a.classId))).count()));
    counts.add(map("type", "task", "count", s.copies.stream().filter(c -> c.status.equals("modify") && s.task(c.taskId).teacher.equals(me.userId)).count()));
    counts.add(map("type", "exam", "count", me.unreadExams.size()));
    counts.add(map("type", "message", "count", s.messages.stream().filter(m -> m.to.equals(me.userId) && !m.isread).count()));
    counts.add(map("type", "reply", "count", s.messages.stream().filter(m -> m.to.equals(me.userId)).mapToInt(m -> m.unread).sum()));
    return map("attendances", directed.isEmpty() ? null : List.of(day(School.daysAgo(0))), "tasks", tasks,
        "banners", s.banners.stream().map(b -> map("cover", url(b.get("cover")), "descri", b.get("descri"), "url", url(b.get("url")))).toList(), "counts", counts);
  }

  Object common_upgrade() {
    School.Version v = s.version;
    return map("version", v.version, "content", v.content, "size", v.size, "url", url("/pages/download"),
        "type", num("version", 0) < v.versionCode ? v.type : "none", "createTime", School.daysAgo(v.daysAgo) + 10 * School.HOUR);
  }

  Object common_feedback() {
    String text = f.getOrDefault("text", "").trim(), image = f.getOrDefault("image", "");
    List<String> images = image.isEmpty() ? List.of() : List.of(image.split(","));
    if (text.isEmpty() && images.isEmpty()) throw fail("请输入反馈内容");
    s.feedback.add(map("userId", me.userId, "text", text, "image", images, "time", School.now()));
    return empty();
  }

  Object search_student() {
    User t = Optional.ofNullable(s.user(f.getOrDefault("teacherId", ""))).orElse(me);
    long count = num("count", 20);
    return slice(list(s.taught(t).stream().flatMap(c -> s.studentsOf(c.classId).stream())), num("pageIndex", 0) * count, count).stream()
        .map(u -> map("userId", u.userId, "name", u.name, "firstSpell", u.spell, "portrait", url(u.portrait), "no", u.no, "tel", s.user(u.parentId).tel)).toList();
  }

  // ---- attendance ----
  Object attendance_ccount() { return ccount(clazz(req("classId")), day()); }

  /** The students with records of one category on one day, each carrying those records. */
  Object attendance_clazz() {
    long day = day();
    String cat = req("attendance");
    List<Object> users = new ArrayList<>();
    for (User st : s.studentsOf(clazz(req("classId")).classId)) {
      List<Att> l = list(s.atts.stream().filter(a -> a.studentId.equals(st.userId) && a.date == day && a.category().equals(cat)));
      if (!l.isEmpty()) users.add(user(st, "", l));
    }
    return map("users", users, "beginTime", day, "endTime", day + School.DAY - 1);
  }

  Object attendance_classes() {
    Map<String, Object> m = cursor(list(s.atts.stream().filter(a -> s.directed(me).stream().anyMatch(c -> c.classId.equals(a.classId))).map(a -> a.date).distinct()),
        d -> d, "attendances", this::day);
    m.putAll(map("dates", List.of(), "analysis", "", "track", "", "tprompt", ""));
    return m;
  }

  Object attendance_students() {
    User st = student(req("studentId"));
    long day = day();
    String cat = f.getOrDefault("attendance", "");
    List<Att> all = list(s.atts.stream().filter(a -> a.studentId.equals(st.userId)));
    List<Att> l = list(all.stream().filter(a -> a.date == day && (cat.isEmpty() || a.category().equals(cat))));
    l.forEach(a -> a.read = "yes");
    boolean missed = all.stream().anyMatch(a -> a.date == day && a.status == null);
    return map("attendances", l.stream().map(a -> att(a, true)).toList(),
        "dates", all.stream().filter(a -> !"normal".equals(a.status)).map(a -> a.date).distinct().sorted().toList(),
        "beginTime", day, "endTime", day + School.DAY - 1, "analysis", "", "track", url("/pages/track/" + st.userId + "?date=" + day),
        "tprompt", missed ? st.name + "当天有未打卡记录，点击查看轨迹" : "");
  }

  Object attendance_absence() {
    Att a = att(req("attendanceId"));
    JsonObject o = new JsonParser().parse(req("absence")).getAsJsonObject();
    String kind = text(o, "attendance");
    long b = o.get("beginTime").getAsLong(), e = o.get("endTime").getAsLong();
    if (!List.of("sick", "leave", "absenteeism", "other").contains(kind)) throw fail("请选择缺勤原因");
    a.absence = map("attendance", kind, "beginTime", b, "endTime", e, "hour", o.has("hour") ? o.get("hour").getAsInt() : 0, "descri", Objects.toString(text(o, "descri"), ""));
    a.status = kind;
    a.updateTime = School.now();
    a.read = "yes";
    return empty();
  }

  // ---- task ----
  /** With taskId: one class's copies of one status, newest submitTime first; else one entry per (task, class), newest first. */
  Object task_tasks() {
    long size = num("pageSize", 15);
    if (f.containsKey("taskId")) {
      Task t = myTask(req("taskId"));
      String cid = inTask(t, req("classId")), st = f.get("status");
      List<Copy> page = slice(list(s.copies.stream().filter(c -> c.taskId.equals(t.taskId) && c.classId.equals(cid)
          && (st == null || c.status.equals(st))).sorted(comparingLong((Copy c) -> c.submitTime).reversed())), from(), size);
      return map("stasks", page.stream().map(this::stask).toList(), "tasks", null, "beginTime", page.isEmpty() ? 0L : page.get(page.size() - 1).submitTime,
          "endTime", page.isEmpty() ? 0L : page.get(0).submitTime, "analysis", "");
    }
    List<Map<String, Object>> page = slice(list(s.tasks.stream().filter(t -> t.teacher.equals(me.userId)).sorted(comparingLong((Task t) -> t.time).reversed())
        .flatMap(t -> t.classes.stream().map(c -> task(t, c)))), from(), size);
    return map("stasks", null, "tasks", page, "beginTime", page.isEmpty() ? 0L : page.get(page.size() - 1).get("time"),
        "endTime", page.isEmpty() ? 0L : page.get(0).get("time"), "analysis", "");
  }

  Object task_detail() { Task t = myTask(req("taskId")); return task(t, inTask(t, req("classId"))); }

  Object task_sdetail() { Copy c = found(s.copy(req("taskId")), "作业"); myTask(c.taskId); return stask(c); }

  Object task_delete() {
    Task t = myTask(req("taskId"));
    s.tasks.remove(t);
    s.copies.removeIf(c -> c.taskId.equals(t.taskId));
    return empty();
  }

  Object task_correct() {
    Copy c = found(s.copy(req("taskId")), "作业");
    Task t = myTask(c.taskId);
    String status = req("status"), score = req("score"), opinion = req("opinion");
    if (!List.of("complete", "revise").contains(status)) throw fail("状态错误");
    if (c.status.equals("unsubmit")) throw fail("学生尚未提交");
    if (opinion.isEmpty() || opinion.length() > 500) throw fail("批改意见为1-500字");
    if (status.equals("revise")) score = "0";
    else if (t.correct.equals("score") ? !score.isEmpty() && !(score.matches("\\d{1,4}") && Integer.parseInt(score) <= t.score) : !LEVELS.contains(score))
      throw fail(t.correct.equals("score") ? "最高分数为 " + t.score : "批改等级错误");
    c.status = status; c.score = score; c.opinion = opinion; c.modifyTime = School.now(); c.read = "no";
    return empty();
  }

  Object task_arrange() { return saveTask(false); }

  Object task_modify() { return saveTask(true); }

  /** The whole task as JSON in the field `task`; subject, correct type and online are fixed at arrange. */
  Object saveTask(boolean modify) {
    JsonObject o = new JsonParser().parse(req("task")).getAsJsonObject();
    Task t = modify ? myTask(text(o, "taskId")) : new Task();
    if (modify && !editable(t)) throw fail("已有学生提交，作业不能修改");
    if (!modify) {
      t.teacher = me.userId;
      t.subjectId = text(o, "subjectId");
      t.correct = Objects.toString(text(o, "correct"), t.correct);
      t.online = "yes".equals(text(o, "online")) ? "yes" : "no";
      if (!me.subjects.contains(t.subjectId)) throw fail("请选择科目");
      if (!List.of("score", "grade", "evaluate").contains(t.correct)) throw fail("批改方式错误");
    }
    long deadline = o.has("deadline") ? o.get("deadline").getAsLong() : 0;
    List<String> classes = ids(o.get("clazzs"), "classId");
    List<Content> contents = new ArrayList<>();
    if (o.has("contents")) for (JsonElement e : o.getAsJsonArray("contents")) {
      JsonObject x = e.getAsJsonObject();
      contents.add(School.content(text(x, "content"), text(x, "type"), x.has("duration") ? x.get("duration").getAsInt() : 0));
    }
    if (deadline < School.now()) throw fail("截止时间不能早于当前时间");
    if (classes.isEmpty()) throw fail("请选择班级");
    for (String c : classes) if (s.taught(me).stream().noneMatch(x -> x.classId.equals(c))) throw fail("不能给该班级布置作业: " + c);
    if (contents.isEmpty()) throw fail("请输入作业内容");
    t.name = Objects.toString(text(o, "name"), "");
    t.deadline = deadline;
    t.contents = contents;
    t.score = o.has("score") ? o.get("score").getAsInt() : modify ? t.score : t.correct.equals("score") ? 100 : 0;
    if (!modify) { t.taskId = s.nextId("k"); t.time = School.now(); s.tasks.add(t); }
    if (t.online.equals("yes")) { // copies follow the classes
      s.copies.removeIf(c -> c.taskId.equals(t.taskId) && !classes.contains(c.classId));
      classes.stream().filter(c -> !modify || !t.classes.contains(c)).forEach(c -> s.addCopies(t, c));
    }
    t.classes = classes;
    return empty();
  }

  /** Ids from an array of objects (by idKey) or a comma list. */
  static List<String> ids(JsonElement e, String idKey) {
    if (e == null || e.isJsonNull()) return new ArrayList<>();
    if (e.isJsonPrimitive()) return list(Stream.of(e.getAsString().split(",")).filter(p -> !p.isEmpty()));
    List<String> out = new ArrayList<>();
    for (JsonElement x : e.getAsJsonArray()) out.add(text(x.getAsJsonObject(), idKey));
    return out;
  }

  // ---- notice ----
  List<Notice> notices(String type) {
    if (!NOTICE_TYPES.contains(type)) throw fail("通知类型错误");
    return s.notices.stream().filter(n -> type.equals("own") ? mine(n) : n.type.equals(type) && n.copies.containsKey(me.userId)).sorted(comparingLong((Notice n) -> n.time).reversed()).toList();
  }

  /** Per type, its latest notice with read = the unread count. */
  Object notice_summary() {
    return NOTICE_TYPES.stream().map(this::notices).filter(l -> !l.isEmpty())
        .map(l -> notice(l.get(0), mine(l.get(0)) ? 0 : (int) l.stream().filter(n -> !n.copies.get(me.userId).read).count())).toList();
  }

  Object notice_notices() { return cursor(notices(req("type")), n -> n.time, "notices", this::unotice); }

  Object notice_detail() {
    String id = req("noticeId");
    Notice n = found(s.notices.stream().filter(x -> x.noticeId.equals(id) && (x.copies.containsKey(me.userId) || mine(x))).findFirst().orElse(null), "通知");
    Recv c = n.copies.get(me.userId);
    if (c != null && !c.read) { c.read = true; c.readTime = School.now(); }
    return notice(n, 1);
  }

  /** The members this teacher may address: students and classes taught, other teachers, grades for a registrar. */
  Object notice_nobjects() {
    String type = req("type");
    Function<Object[], Object> m = a -> map("memberId", a[0], "name", a[1], "type", type, "initials", a[2], "no", a[3], "portrait", a[4]);
    List<Clazz> taught = s.taught(me);
    switch (type) {
      case "student": return taught.stream().flatMap(c -> s.studentsOf(c.classId).stream())
          .map(u -> m.apply(new Object[]{u.userId, u.name, u.spell.substring(0, 1).toUpperCase(), u.no, url(u.portrait)})).toList();
      case "teacher": return s.teachers.stream().filter(u -> u != me).map(u -> m.apply(new Object[]{u.userId, u.name, null, u.no, url(u.portrait)})).toList();
      case "class": return taught.stream().map(c -> m.apply(new Object[]{c.classId, c.name, null, null, null})).toList();
      case "grade": return !me.registrar ? List.of() : taught.stream().map(c -> c.gradeId).distinct().map(g -> m.apply(new Object[]{g, s.grades.get(g), null, null, null})).toList();
      case "group": return List.of();
      default: throw fail("对象类型错误");
    }
  }

  /** The notice as JSON in the field `notice`; object: the member ids as a comma list; imgurl: upload keys. */
  Object notice_release() {
    JsonObject o = new JsonParser().parse(req("notice")).getAsJsonObject();
    Notice n = new Notice();
    n.content = Objects.toString(text(o, "content"), "").trim();
    n.to = ids(o.get("object"), "memberId");
    n.images = ids(o.get("imgurl"), "key");
    List<User> to = s.recipients(n.to);
    if (n.content.isEmpty()) throw fail("请输入通知内容");
    if (to.isEmpty()) throw fail("请选择通知对象");
    n.noticeId = s.nextId("n"); n.from = me.userId; n.signature = me.name; n.time = School.now();
    n.object = n.to.stream().map(id -> s.user(id) != null ? s.user(id).name : s.clazz(id) != null ? s.clazz(id).name : s.grades.get(id)).collect(joining("、"));
    n.send = Objects.toString(text(o, "send"), n.send);
    n.mode = Objects.toString(text(o, "mode"), n.mode);
    n.mustReply = Objects.toString(text(o, "mustReply"), n.mustReply);
    n.replyContent = Objects.toString(text(o, "replyContent"), n.replyContent);
    to.stream().filter(u -> u != me).forEach(u -> n.copies.put(u.userId, new Recv()));
    s.notices.add(n);
    return empty();
  }

  // ---- message ----
  Object message_messages() { return cursor(s.messages.stream().filter(m -> m.to.equals(me.userId)).toList(), m -> m.time, "messages", this::message); }

  Msg msg() { String id = req("msgId"); return found(s.messages.stream().filter(m -> m.msgId.equals(id) && m.to.equals(me.userId)).findFirst().orElse(null), "留言"); }

  Object message_message() {
    Msg m = msg();
    m.isread = true;
    m.unread = 0;
    return map("message", message(m), "beginTime", m.time, "endTime", m.replys.isEmpty() ? m.time : m.replys.get(m.replys.size() - 1).createTime);
  }

  Object message_reply() {
    Msg m = msg();
    Reply r = new Reply();
    r.content = req("content").trim(); r.utype = "teacher"; r.createTime = School.now();
    if (r.content.isEmpty()) throw fail("请输入回复内容");
    m.replys.add(r);
    return empty();
  }

  // ---- score ----
  /** One entry per exam and class taught. */
  Object score_cscores() {
    Map<String, Object> m = cursor(list(s.exams.stream().flatMap(e -> s.taught(me).stream().filter(c -> e.classes.contains(c.classId)).map(c -> new Object[]{e, c}))),
        x -> ((Exam) x[0]).update, "cscores", x -> cscore((Exam) x[0], (Clazz) x[1], null));
    m.put("analysis", "");
    return m;
  }

  /** Without subjectId the students' sscores; with it their ssdetails in that subject and its teacher. */
  Object score_cdetail() {
    Exam e = exam(req("examId"));
    Clazz c = clazz(req("classId"));
    String sub = List.of("", "all").contains(f.getOrDefault("subjectId", "")) ? null : f.get("subjectId");
    if (!e.classes.contains(c.classId) || sub != null && !e.subjects.contains(sub)) throw fail("没有这项考试成绩");
    me.unreadExams.remove(e.examId);
    List<User> studs = slice(list((e.entered.contains(c.classId) ? s.studentsOf(c.classId) : List.<User>of()).stream()
        .sorted(Comparator.comparingDouble(x -> -score(e, x.userId, sub)))), from(), num("pageSize", 999));
    String teacher = sub == null ? null : c.teachers.get(sub);
    return map("score", cscore(e, c, sub), "teachers", teacher == null ? null : user(s.user(teacher)),
        "sscores", sub != null ? null : studs.stream().map(x -> sscore(e, x)).toList(), "ssdetails", sub == null ? null : studs.stream().map(x -> ssdetail(e, x, sub)).toList());
  }

  // ---- integral ----
  Object integral_sign() {
    if (me.integrals.stream().anyMatch(i -> i.type.equals("sign") && School.dayStart(i.createTime) == School.daysAgo(0))) throw new Fail("9001", "今天已经签到过了");
    Integral i = new Integral();
    i.amount = "5"; i.type = "sign"; i.operate = "add"; i.createTime = School.now();
    me.integrals.add(i);
    me.integral += 5;
    return empty();
  }

  Object integral_list() {
    Map<String, Object> m = cursor(me.integrals, i -> i.createTime, "integrals", i -> map("amount", i.amount, "type", i.type, "operate", i.operate, "createTime", i.createTime));
    m.putAll(map("url", url("/pages/integral"), "integral", me.integral));
    return m;
  }
}
