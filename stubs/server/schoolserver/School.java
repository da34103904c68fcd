// A small stand-in of the school server that the app talks to, for tests and the start command.
// This file: its in-memory state, read from seed.json by Gson (fields named as in the seed) and
// completed by init(). Times are epoch ms in the JVM's time zone.
package schoolserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.*;
import java.util.*;

final class School {
  static final ZoneId ZONE = ZoneId.systemDefault();
  static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

  static final class User {
    String userId, name, type = "teacher", tel, password, pwHash, portrait, classId, no, spell, parentId, studentId, relationship;
    boolean registrar, telChecked;
    int integral;
    Map<String, String> set = new LinkedHashMap<>(), binding = new HashMap<>();
    List<String> subjects = new ArrayList<>();
    Set<String> unreadExams = new HashSet<>();
    List<Integral> integrals = new ArrayList<>();
  }
  static final class Integral { String amount, type, operate; int daysAgo; long createTime; }
  static final class Clazz { String classId, name, gradeId, director, roster; Map<String, String> teachers; List<String> students = new ArrayList<>(); }
  static final class Att {
    String id, classId, studentId, period, punch, status, read;
    long date, updateTime, punchTime;
    Map<String, Object> absence;
    String category() { return status == null ? "punch" : status; }
  }
  static final class AttSeed { int days, unreadDays; String pattern; List<String> periods, times; }
  static final class Content { String content, type; int duration; }
  static final class Task {
    String taskId, teacher, subjectId, name = "", correct = "score", online = "yes", statuses = "";
    int score;
    long time, deadline, hoursAgo, deadlineHours;
    List<String> classes = new ArrayList<>();
    List<Content> contents = new ArrayList<>();
  }
  static final class Copy {
    String id, taskId, studentId, classId, status = "unsubmit", score = "", opinion, read = "no";
    long submitTime, reviseTime, modifyTime;
    List<Content> contents = new ArrayList<>();
  }
  static final class Recv { boolean read; long readTime; }
  static final class Notice {
    String noticeId, type = "teacher", from, content, object, send = "app", mode = "normal", mustReply = "no", replyContent = "", signature, timing = "no";
    long time, hoursAgo;
    boolean page;
    List<String> to = new ArrayList<>(), readBy = new ArrayList<>(), images = new ArrayList<>();
    Map<String, Recv> copies = new LinkedHashMap<>();
  }
  static final class Reply { String content, utype; long createTime, hoursAgo; }
  static final class Msg { String msgId, from, to, object, content; long time, hoursAgo; boolean isread; int unread; List<Reply> replys = new ArrayList<>(); }
  static final class Exam { String examId, name, type, semester, period; int daysAgo; long begin, end, update; List<String> subjects, classes; Set<String> entered; }
  static final class Code { String code; long expires; }
  static final class Version { String version, content, size, type; int versionCode, daysAgo; }

  // from the seed
  String school, secretKey;
  boolean live;
  Map<String, String> set, grades, subjects;
  List<User> teachers;
  List<Clazz> classes;
  AttSeed attendance;
  List<Task> tasks;
  List<Notice> notices;
  List<Msg> messages;
  List<Exam> exams;
  List<Map<String, String>> banners;
  Version version;
  // built and changed at run time
  Map<String, User> users = new LinkedHashMap<>();
  List<Att> atts = new ArrayList<>();
  List<Copy> copies = new ArrayList<>();
  List<Map<String, Object>> feedback = new ArrayList<>();
  Map<String, String> tokens = new HashMap<>(), sentCodes = new HashMap<>();
  Map<String, Code> codes = new HashMap<>();
  Map<String, byte[]> files = new HashMap<>();
  int seq = 100;

  static long now() { return System.currentTimeMillis(); }
  static long dayStart(long ms) { return Instant.ofEpochMilli(ms).atZone(ZONE).toLocalDate().atStartOfDay(ZONE).toInstant().toEpochMilli(); }
  static long daysAgo(int n) { return LocalDate.now(ZONE).minusDays(n).atStartOfDay(ZONE).toInstant().toEpochMilli(); }
  static long at(long day, String hhmm) { return day + LocalTime.parse(hhmm).toSecondOfDay() * 1000L; }

  static String md5(String s) {
    try { return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))); }
    catch (Exception e) { throw new IllegalStateException(e); }
  }

  /** Drawn score of one student in one subject of one exam, 55..100. */
  static double score(Exam e, String student, String subject) { return 55 + new Random((e.examId + student + subject).hashCode()).nextInt(46); }

  String nextId(String prefix) { return prefix + (++seq); }
  User user(String id) { return users.get(id); }
  Clazz clazz(String id) { return classes.stream().filter(c -> c.classId.equals(id)).findFirst().orElse(null); }
  Task task(String id) { return tasks.stream().filter(t -> t.taskId.equals(id)).findFirst().orElse(null); }
  Exam exam(String id) { return exams.stream().filter(e -> e.examId.equals(id)).findFirst().orElse(null); }
  Copy copy(String id) { return copies.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null); }
  List<User> studentsOf(String classId) { return clazz(classId).students.stream().map(this::user).toList(); }
  User byTel(String tel) { return teachers.stream().filter(u -> tel.equals(u.tel)).findFirst().orElse(null); }
  /** Classes where t teaches a subject or is the director. */
  List<Clazz> taught(User t) { return classes.stream().filter(c -> t.userId.equals(c.director) || c.teachers.containsValue(t.userId)).toList(); }
  List<Clazz> directed(User t) { return classes.stream().filter(c -> t.userId.equals(c.director)).toList(); }

  void addCopies(Task t, String classId) {
    for (String st : clazz(classId).students) {
      Copy c = new Copy();
      c.id = t.taskId + "-" + st; c.taskId = t.taskId; c.studentId = st; c.classId = classId;
      copies.add(c);
    }
  }

  /** Users addressed by user ids, class ids (their students) or grade ids (students of the grade's classes). */
  List<User> recipients(Collection<String> ids) {
    LinkedHashSet<User> out = new LinkedHashSet<>();
    for (String id : ids) {
      if (users.containsKey(id)) out.add(user(id));
      else if (clazz(id) != null) out.addAll(studentsOf(id));
      else if (grades.containsKey(id)) classes.stream().filter(c -> c.gradeId.equals(id)).forEach(c -> out.addAll(studentsOf(c.classId)));
      else throw Api.fail("未知的通知对象: " + id);
    }
    return new ArrayList<>(out);
  }

  static School load(String path) throws IOException {
    School s = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), School.class);
    s.init();
    return s;
  }

  private User person(User u) {
    u.portrait = "seed-portrait-" + u.userId + ".png";
    u.set = new LinkedHashMap<>(set);
    users.put(u.userId, u);
    return u;
  }

  private void init() {
    long now = now();
    for (User t : teachers) {
      person(t).pwHash = md5(t.tel + t.password);
      t.integrals.forEach(i -> i.createTime = daysAgo(i.daysAgo) + 9 * HOUR);
    }
    int pn = 0;
    for (Clazz c : classes) {
      String[] roster = c.roster.trim().split("\\s+");
      for (int n = 1; n <= roster.length; n++) {
        String[] ns = roster[n - 1].split("/");
        User st = new User(), p = new User();
        st.userId = c.classId + "s" + n; st.name = ns[0]; st.type = "student"; st.classId = c.classId; st.spell = ns[1];
        st.no = String.format("2024%s%02d", c.classId.substring(1), n); st.parentId = "p" + st.userId;
        p.userId = st.parentId; p.name = ns[0] + (n % 2 == 1 ? "爸爸" : "妈妈"); p.type = "parents"; p.studentId = st.userId;
        p.relationship = n % 2 == 1 ? "父亲" : "母亲"; p.tel = String.format("139%08d", ++pn);
        c.students.add(person(st).userId);
        person(p);
      }
    }
    String[] names = {"normal", "late", "early", "sick", "leave", "absenteeism", "other", null};
    AttSeed a = attendance;
    for (Clazz c : classes) for (int d = 0; d < a.days; d++) for (int i = 0; i < c.students.size(); i++) for (int p = 0; p < a.periods.size(); p++) {
      Att t = new Att();
      t.id = "att-" + c.students.get(i) + "-" + d + "-" + p;
      t.classId = c.classId; t.studentId = c.students.get(i); t.date = daysAgo(d); t.period = a.periods.get(p);
      t.status = names["nlesvaop".indexOf(a.pattern.charAt((d * 5 + i * 3 + p * 7) % a.pattern.length()))];
      t.read = d < a.unreadDays ? "no" : "yes";
      long time = at(t.date, a.times.get(p));
      boolean punched = List.of("normal", "late", "early").contains(String.valueOf(t.status));
      t.punch = punched ? "punched" : "punch";
      t.punchTime = punched ? time + ("late".equals(t.status) ? 15 : "early".equals(t.status) ? -20 : -5) * MIN : 0;
      t.updateTime = punched ? t.punchTime : time;
      if ("sick".equals(t.status) || "leave".equals(t.status))
        t.absence = Api.map("attendance", t.status, "beginTime", t.date + 8 * HOUR, "endTime", t.date + 12 * HOUR, "hour", 240, "descri", "家长已请假");
      atts.add(t);
    }
    for (Task t : tasks) {
      t.time = now - t.hoursAgo * HOUR;
      t.deadline = now + t.deadlineHours * HOUR;
      for (String cid : t.statuses.isEmpty() ? List.<String>of() : t.classes) {
        addCopies(t, cid);
        List<Copy> l = copies.subList(copies.size() - clazz(cid).students.size(), copies.size());
        for (int i = 0; i < l.size(); i++) {
          Copy c = l.get(i);
          c.status = new String[]{"unsubmit", "modify", "revise", "complete"}["umrc".indexOf(t.statuses.charAt(i % t.statuses.length()))];
          if (c.status.equals("unsubmit")) continue;
          c.read = "yes";
          c.submitTime = t.time + HOUR + i * 10 * MIN;
          c.contents.add(content(user(c.studentId).name + "的作业答案。", "text", 0));
          c.contents.add(content("seed-answer-" + c.studentId + ".png", "image", 0));
          if (c.status.equals("modify")) continue;
          c.modifyTime = c.submitTime + 2 * HOUR;
          boolean done = c.status.equals("complete");
          c.opinion = done ? "完成得很好。" : "有错误，请订正。";
          c.score = !done ? "0" : t.correct.equals("score") ? String.valueOf(80 + i * 3) : t.correct.equals("grade") ? "A" : "优秀";
        }
      }
    }
    for (Notice n : notices) {
      n.time = now - n.hoursAgo * HOUR;
      n.signature = n.from != null ? user(n.from).name : school;
      recipients(n.to).forEach(u -> n.copies.put(u.userId, new Recv()));
      for (String r : n.readBy) { n.copies.get(r).read = true; n.copies.get(r).readTime = n.time + HOUR; }
    }
    for (Msg m : messages) {
      m.time = now - m.hoursAgo * HOUR;
      m.from = user(m.from).parentId;
      m.replys.forEach(r -> r.createTime = now - r.hoursAgo * HOUR);
    }
    for (Exam e : exams) {
      e.begin = daysAgo(e.daysAgo) + 8 * HOUR; e.end = daysAgo(e.daysAgo - 1) + 17 * HOUR; e.update = daysAgo(e.daysAgo - 3) + 10 * HOUR;
    }
  }

  static Content content(String content, String type, int duration) { Content c = new Content(); c.content = content; c.type = type; c.duration = duration; return c; }
}
