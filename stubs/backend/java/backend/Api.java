/*
 * Endpoints of the stand-in back end (see BackEnd), in the shapes NetDataLayer,
 * CircleNetDataLayer, CheckData and their callers read: new-style /api/NAME answer flag "true"
 * (or flag with message; "401" when the student's session was taken by another token), paged
 * lists as page.records; old-style /api/app/v0/NAME answer code and data. /front/NAME are the
 * web pages the app opens. Every answer is computed from the Store.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

class Api {

    private final BackEnd be;
    private final Store st;
    private final Random random = new Random();

    Api(BackEnd be) {
        this.be = be;
        this.st = be.store;
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("flag", "true").put("code", 200);
    }

    static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("flag", "false").put("code", 400).put("message", message);
    }

    // ================================================================ new-style /api/NAME

    JSONObject call(String name, JSONObject in) throws Exception {
        JSONObject kicked = sessionCheck(name, in);
        if (kicked != null) return kicked;
        switch (name) {
            // ---- start-up
            case "getFilePath":
                return ok().put("path", be.base + "/img");
            case "getAdviseDesc":
                return ok().put("list", st.list("adviseDesc"));
            case "getAPPVersion": {
                JSONObject v = st.seed.optJSONObject("appVersion");
                JSONObject out = ok();
                if (v != null && v.optInt("serial") > in.optInt("serial")) out.put("version", v);
                else out.put("message", "当前版本已是最新");
                return out;
            }
            case "getMessageCount":
                return ok().put("count", unread(in.optString("stuId")));
            // ---- account
            case "sendCode":
                return sendCode(in.optString("phone"));
            case "studentLogin": {
                JSONObject s = st.find("students", "phone", in.optString("userName"));
                if (s == null || in.optString("passwd").isEmpty() || !s.optString("passwd").equals(in.optString("passwd")))
                    return fail("用户名或密码错误");
                return login(s, in);
            }
            case "studentLogin_Code": {
                String phone = in.optString("phone");
                if (!takeCode(phone, in.optString("code"))) return fail("验证码错误或已过期");
                JSONObject s = st.find("students", "phone", phone);
                if (s == null) {
                    s = st.add("students", new JSONObject().put("phone", phone).put("passwd", "").put("name", "")
                            .put("sex", "").put("logo", "").put("address", "").put("idsNumber", "").put("relateId", 0)
                            .put("paidStages", new JSONArray()).put("inviterId", 0).put("openid", ""));
                }
                return login(s, in);
            }
            case "studentPwd": {
                JSONObject s = st.byId("students", in.optString("stuId"));
                if (s == null) s = st.find("students", "phone", in.optString("phone"));
                if (s == null) return fail("用户不存在");
                String pwd = in.optString("passwd");
                if (pwd.length() < 6 || pwd.length() > 16) return fail("密码长度为6-16位");
                if (!takeCode(s.optString("phone"), in.optString("code"))) return fail("验证码错误或已过期");
                s.put("passwd", pwd);
                return ok().put("message", "密码修改成功");
            }
            case "studentRegisterPerfect": {
                JSONObject s = st.byId("students", in.optString("sid"));
                if (s == null) return fail("用户不存在");
                String ids = in.optString("idsNumber");
                if (!ids.isEmpty() && ids.length() != 15 && ids.length() != 18) return fail("身份证号码格式不正确");
                for (String k : new String[]{"name", "idsNumber", "address"}) {
                    if (in.has(k)) s.put(k, in.optString(k));
                }
                return ok().put("message", "修改成功").put("studentRegister", student(s));
            }
            case "studentLogo": {
                JSONObject s = st.byId("students", in.optString("stuId"));
                if (s == null) return fail("用户不存在");
                s.put("logo", in.optString("logo"));
                return ok().put("message", "头像修改成功").put("studentRegister", student(s));
            }
            // ---- home
            case "getPageDSBasic":
                return paged(filter(st.list("schools"), in.optString("words"), "dsName", "address"), in);
            case "getDSAdviseList":
                return ok().put("list", where(st.list("banners"), "relateId", in.optString("relateId")));
            case "getSchool_H5_Url": {
                if (st.school(in.optString("relateId")) == null) return fail("驾校不存在");
                JSONArray list = new JSONArray();
                JSONArray h5 = st.list("h5");
                for (int i = 0; i < h5.length(); i++) {
                    JSONObject o = h5.getJSONObject(i);
                    list.put(new JSONObject().put("type", o.optString("type")).put("pathURL", be.base + o.optString("pathURL")));
                }
                return ok().put("list", list);
            }
            case "getPageDSClass":
                return paged(sortClasses(filter(where(st.list("classes"), "relateId", in.optString("relateId")),
                        in.optString("words"), "className", "classTypeName"), in.optString("type")), in);
            case "getAllCarType":
                return ok().put("carTypeList", st.list("carTypes"));
            case "addStudentEnroll":
                return enroll(in);
            case "getBusLocation":
                return bus(in.optString("deviceID"));
            // ---- coach
            case "getPageCoachInfo":
                return paged(filter(where(st.list("coaches"), "relateId", in.optString("relateId")),
                        in.optString("words"), "name"), in);
            case "getCoachInfo": {
                JSONObject c = st.byId("coaches", in.optString("infoId"));
                if (c == null) return fail("教练不存在");
                JSONObject info = new JSONObject(c.toString());
                JSONArray comments = where(st.list("coachComments"), "coachId", c.optString("sid"));
                double sum = 0;
                for (int i = 0; i < comments.length(); i++) sum += comments.getJSONObject(i).optInt("star");
                info.put("avgStar", comments.length() == 0 ? 0 : Math.round(sum * 10 / comments.length()) / 10.0);
                info.put("commentCount", comments.length());
                return ok().put("coachInfo", info.toString());
            }
            case "getPageCoachComment": {
                List<JSONObject> rows = newestFirst(where(st.list("coachComments"), "coachId", in.optString("coachId")), "pubtime");
                JSONArray out = new JSONArray();
                for (JSONObject c : rows) out.put(coachComment(c));
                return paged(out, in);
            }
            case "getCommentTags":
                return ok().put("list", st.list("commentTags"));
            case "saveCoachComment":
                return saveCoachComment(in);
            case "delCoachComment":
                return st.remove("coachComments", in.optString("infoId")) ? ok().put("message", "删除成功") : fail("评论不存在");
            // ---- study
            case "postCarCharge":
                return stageCharge(in);
            case "getPageSubjectTwo":
            case "getPageSubjectThree": {
                String list = name.endsWith("Two") ? "subjectTwo" : "subjectThree";
                JSONArray all = st.list(list), mine = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    String r = all.getJSONObject(i).optString("relateId");
                    if (r.equals("0") || r.equals(in.optString("relateId"))) mine.put(all.getJSONObject(i));
                }
                return paged(filter(mine, in.optString("words"), "title"), in);
            }
            case "getSubjectTwo":
            case "getSubjectThree": {
                JSONObject v = st.byId(name.endsWith("Two") ? "subjectTwo" : "subjectThree", in.optString("infoId"));
                return v == null ? fail("视频不存在") : ok().put("subject", v);
            }
            // ---- circle
            case "getPageCircleMessage": {
                JSONArray posts = st.list("circlePosts"), out = new JSONArray();
                for (JSONObject p : newestFirst(filter(posts, in.optString("words"), "content"), "pubtime")) {
                    if (in.optString("type").isEmpty() || p.optString("typeId").equals(in.optString("type"))) out.put(post(p));
                }
                return paged(out, in);
            }
            case "getCircleMessage": {
                JSONObject p = st.byId("circlePosts", in.optString("sid"));
                JSONArray data = new JSONArray();
                if (p != null) data.put(post(p));
                return ok().put("data", data);
            }
            case "getPageCircleComment": {
                JSONArray out = new JSONArray();
                for (JSONObject c : newestFirst(where(st.list("circleComments"), "circleId", in.optString("circleId")), "sendtime"))
                    out.put(circleComment(c));
                return paged(out, in);
            }
            case "saveCircleComment":
                return saveCircleComment(in);
            case "delCircleComment":
                return st.remove("circleComments", in.optString("sid")) ? ok().put("message", "删除成功") : fail("评论不存在");
            case "saveCircleMessage": {
                JSONObject s = st.byId("students", in.optString("stuId"));
                if (s == null) return fail("请先登录");
                JSONArray pictures = in.optJSONArray("pictureList");
                if (pictures == null) pictures = new JSONArray();
                if (in.optString("content").trim().isEmpty() && pictures.length() == 0) return fail("内容不能为空");
                JSONObject p = st.add("circlePosts", new JSONObject().put("stuId", s.optInt("sid"))
                        .put("typeId", in.optString("typeId", "1")).put("title", in.optString("title"))
                        .put("content", in.optString("content")).put("pubtime", Store.now()).put("pictureList", pictures));
                return ok().put("message", "发布成功").put("sid", p.optInt("sid"));
            }
            case "delCircleMessage": {
                String sid = in.optString("sid");
                if (!st.remove("circlePosts", sid)) return fail("该主题已删除");
                JSONArray comments = st.list("circleComments");
                for (int i = comments.length() - 1; i >= 0; i--) {
                    if (comments.getJSONObject(i).optString("circleId").equals(sid)) comments.remove(i);
                }
                return ok().put("message", "删除成功");
            }
            // ---- messages and share
            case "getPageMessage": {
                int status = in.optInt("status", -1);
                JSONArray out = new JSONArray();
                for (JSONObject m : newestFirst(where(st.list("messages"), "stuId", in.optString("stuId")), "pubtime")) {
                    if (status != 0 && status != 1 || m.optInt("status") == status) out.put(m);
                }
                return paged(filter(out, in.optString("words"), "title", "content"), in);
            }
            case "readMessage": {
                JSONObject m = st.byId("messages", in.optString("infoId"));
                if (m == null || !m.optString("stuId").equals(in.optString("stuId"))) return fail("消息不存在");
                m.put("status", 1);
                return ok().put("count", unread(in.optString("stuId")));
            }
            case "getShareTag": {
                JSONObject tag = new JSONObject(st.seed.optJSONObject("shareTag").toString());
                tag.put("link", be.base + "/img/" + st.seed.optJSONObject("appVersion").optString("path"));
                return ok().put("shareTag", tag);
            }
            case "getCountRegister": {
                String uid = in.optString("userId");
                if (uid.isEmpty()) return fail("请先登录");
                return ok().put("count", where(st.list("students"), "inviterId", uid).length())
                        .put("total", st.list("students").length());
            }
            default:
                return null;
        }
    }

    /**
     * A student's session belongs to the token he logged in with last; a request for him with
     * another token is answered 401, as when the account was signed in on another device.
     */
    private JSONObject sessionCheck(String name, JSONObject in) throws Exception {
        String id = in.optString("stuId");
        if (name.equals("studentRegisterPerfect")) id = in.optString("sid");
        if (name.equals("getCountRegister")) id = in.optString("userId");
        JSONObject s = st.byId("students", id);
        String token = in.optString("token");
        if (s != null && !s.optString("token").isEmpty() && !token.isEmpty() && !token.equals(s.optString("token"))) {
            return new JSONObject().put("flag", "401").put("code", "401").put("message", "您的账号已在其他设备登录");
        }
        return null;
    }

    private JSONObject login(JSONObject s, JSONObject in) throws Exception {
        if (!in.optString("token").isEmpty()) s.put("token", in.optString("token"));
        st.current = s;
        return ok().put("message", "登录成功").put("studentRegister", student(s));
    }

    /** A student as the app reads him (DataDisposeLayer.updataInf): no password or session. */
    private JSONObject student(JSONObject s) throws Exception {
        JSONObject out = new JSONObject();
        for (String k : new String[]{"sid", "phone", "name", "sex", "logo", "address", "idsNumber", "relateId"})
            out.put(k, s.opt(k));
        JSONObject school = st.school(s.optString("relateId"));
        out.put("relateName", school == null ? "" : school.optString("dsName"));
        if (school == null) out.put("relateId", "");
        return out;
    }

    private JSONObject sendCode(String phone) throws Exception {
        if (!phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        st.codes.put(phone, new long[]{Long.parseLong(code), System.currentTimeMillis()});
        // The code is printed and stored in the system property backend.sms.<phone>, where the
        // running JVM can read it; no SMS goes out, although the answer says the code was sent.
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        System.setProperty("backend.sms." + phone, code);
        return ok().put("message", "验证码已发送");
    }

    /** True when the code is the last one sent to the phone and younger than ten minutes. */
    private boolean checkCode(String phone, String code) {
        long[] c = st.codes.get(phone);
        return c != null && code.matches("\\d{6}") && Long.parseLong(code) == c[0]
                && System.currentTimeMillis() - c[1] < 10 * 60 * 1000;
    }

    /** checkCode, using the code up when it matches. */
    private boolean takeCode(String phone, String code) {
        if (!checkCode(phone, code)) return false;
        st.codes.remove(phone);
        return true;
    }

    private int unread(String stuId) {
        JSONArray m = where(st.list("messages"), "stuId", stuId);
        int n = 0;
        for (int i = 0; i < m.length(); i++) if (m.optJSONObject(i).optInt("status") == 0) n++;
        return n;
    }

    private JSONObject enroll(JSONObject in) throws Exception {
        JSONObject s = st.byId("students", in.optString("stuId"));
        if (s == null) return fail("请先登录");
        if (s.optString("name").isEmpty() || s.optString("idsNumber").isEmpty()) return fail("请先完善名称及身份证号");
        JSONObject school = st.school(in.optString("relateId"));
        JSONObject cls = st.byId("classes", in.optString("classId"));
        if (school == null || cls == null || !cls.optString("relateId").equals(school.optString("relateId")))
            return fail("班型不存在");
        if (st.byId("carTypes", in.optString("trainType")) == null) return fail("车型不存在");
        JSONObject order = order("enroll", s, cls.optInt("price"));
        order.put("relateId", school.optInt("relateId")).put("classId", cls.optInt("sid"))
                .put("trainType", in.optString("trainType")).put("businessType", in.optString("businessType"))
                .put("remark", in.optString("remark"));
        return ok().put("sid", order.optInt("sid")).put("orderNumber", order.optString("orderNumber"))
                .put("wxPayParams", payParams(order));
    }

    private JSONObject stageCharge(JSONObject in) throws Exception {
        JSONObject s = st.byId("students", in.optString("stuId"));
        if (s == null) return fail("请先登录");
        JSONObject stage = st.byId("stages", in.optString("carId"));
        if (stage == null) return fail("该阶段不存在");
        if (stage.optInt("fee") <= 0 || paid(s, stage)) return fail("该阶段无需缴费");
        JSONObject order = order("stage", s, stage.optInt("fee")).put("stageId", stage.optInt("sid"));
        return ok().put("orderNumber", order.optString("orderNumber")).put("wxPayParams", payParams(order));
    }

    private static boolean paid(JSONObject student, JSONObject stage) {
        JSONArray p = student.optJSONArray("paidStages");
        for (int i = 0; p != null && i < p.length(); i++) if (p.optInt(i) == stage.optInt("sid")) return true;
        return false;
    }

    /** A new unpaid order; WeChat Pay can't be had, so nothing marks it paid. */
    private JSONObject order(String kind, JSONObject s, int amount) throws Exception {
        JSONObject o = st.add("orders", new JSONObject().put("kind", kind).put("stuId", s.optInt("sid"))
                .put("amount", amount).put("status", "unpaid").put("time", Store.now()));
        String number = Store.day() + String.format("%06d", o.optInt("sid"));
        // The prepay id is made up here from the order number and a random hex suffix. WeChat Pay
        // issues real prepay ids from its unified-order call, so WeChat does not know this one.
        o.put("orderNumber", number).put("prepayid", "wx" + number + Integer.toHexString(random.nextInt(0xFFFF)));
        return o;
    }

    /** The WeChat pay request fields, DES-encrypted as DESOperator decrypts them. */
    private String payParams(JSONObject order) throws Exception {
        JSONObject pay = st.seed.optJSONObject("pay");
        JSONObject p = new JSONObject().put("appid", pay.optString("appid")).put("partnerid", pay.optString("partnerid"))
                .put("prepayid", order.optString("prepayid")).put("package", pay.optString("package"))
                .put("noncestr", Long.toHexString(random.nextLong())).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign is the uppercase MD5 of these six fields, joined in key order, with no merchant
        // key. WeChat Pay's own signing appends the merchant's API key before hashing, so WeChat
        // would not accept this sign.
        String signed = "appid=" + p.optString("appid") + "&noncestr=" + p.optString("noncestr") + "&package=" + p.optString("package")
                + "&partnerid=" + p.optString("partnerid") + "&prepayid=" + p.optString("prepayid") + "&timestamp=" + p.optString("timestamp");
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))) sign.append(String.format("%02X", b & 0xFF));
        p.put("sign", sign.toString());
        return be.encrypt(p.toString());
    }

    /** Where the bus is now: it runs round its stored route at its speed (m/s) from the start. */
    private JSONObject bus(String deviceID) throws Exception {
        JSONObject b = st.find("buses", "deviceID", deviceID);
        if (b == null || deviceID.isEmpty()) return fail("未找到该设备");
        JSONArray route = b.getJSONArray("route");
        int n = route.length();
        double[] seg = new double[n];
        double total = 0;
        for (int i = 0; i + 1 < n; i++) {
            seg[i] = meters(route.getJSONArray(i), route.getJSONArray(i + 1));
            total += seg[i];
        }
        double lat = route.getJSONArray(0).getDouble(0), lng = route.getJSONArray(0).getDouble(1);
        if (total > 0) {
            double d = (System.currentTimeMillis() - st.startTime) / 1000.0 * b.optDouble("speed", 10) % total;
            for (int i = 0; i + 1 < n; i++) {
                if (d <= seg[i] && seg[i] > 0) {
                    double f = d / seg[i];
                    JSONArray a = route.getJSONArray(i), z = route.getJSONArray(i + 1);
                    lat = a.getDouble(0) + (z.getDouble(0) - a.getDouble(0)) * f;
                    lng = a.getDouble(1) + (z.getDouble(1) - a.getDouble(1)) * f;
                    break;
                }
                d -= seg[i];
            }
        }
        JSONObject school = st.school(b.optString("relateId"));
        JSONObject local = new JSONObject().put("deviceID", deviceID).put("title", b.optString("title"))
                .put("relateId", b.optInt("relateId")).put("relateName", school == null ? "" : school.optString("dsName"))
                .put("lat", Math.round(lat * 1e6) / 1e6).put("lng", Math.round(lng * 1e6) / 1e6).put("time", Store.now());
        return ok().put("local", local);
    }

    private static double meters(JSONArray a, JSONArray b) throws Exception {
        double dLat = Math.toRadians(b.getDouble(0) - a.getDouble(0));
        double dLng = Math.toRadians(b.getDouble(1) - a.getDouble(1)) * Math.cos(Math.toRadians(a.getDouble(0)));
        return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
    }

    private JSONObject saveCoachComment(JSONObject in) throws Exception {
        JSONObject coach = st.byId("coaches", in.optString("coachId"));
        JSONObject s = st.byId("students", in.optString("stuId"));
        if (coach == null) return fail("教练不存在");
        if (s == null) return fail("请先登录");
        if (!s.optString("relateId").equals(coach.optString("relateId"))) return fail("您暂未报名该驾校,不能评论该教练！");
        int star = in.optInt("star");
        if (star < 1 || star > 5) return fail("评分为1-5星");
        StringBuilder tags = new StringBuilder();
        for (String t : in.optString("tagIds").split(",")) {
            if (st.byId("commentTags", t.trim()) != null) tags.append(tags.length() > 0 ? "," : "").append(t.trim());
        }
        if (tags.length() == 0) return fail("请选择评价标签");
        st.add("coachComments", new JSONObject().put("coachId", coach.optInt("sid")).put("stuId", s.optInt("sid"))
                .put("star", star).put("tagIds", tags.toString()).put("pubtime", Store.now()));
        return ok().put("message", "评价成功");
    }

    private JSONObject coachComment(JSONObject c) throws Exception {
        JSONObject out = new JSONObject(c.toString());
        JSONArray tags = new JSONArray();
        for (String t : c.optString("tagIds").split(",")) {
            JSONObject tag = st.byId("commentTags", t.trim());
            if (tag != null) tags.put(tag);
        }
        out.put("tagList", tags);
        JSONObject s = st.byId("students", c.optString("stuId"));
        out.put("stuName", s == null ? "" : s.optString("name"));
        out.put("stuLogo", s == null ? "" : s.optString("logo"));
        return out;
    }

    /** A post as the feed reads it; stuLogo carries a leading "/" (the rows append it to imgIpAdd). */
    private JSONObject post(JSONObject p) throws Exception {
        JSONObject out = new JSONObject(p.toString());
        JSONObject s = st.byId("students", p.optString("stuId"));
        out.put("stuName", s == null ? "" : s.optString("name"));
        out.put("stuLogo", s == null || s.optString("logo").isEmpty() ? "" : "/" + s.optString("logo"));
        out.put("commentCount", where(st.list("circleComments"), "circleId", p.optString("sid")).length());
        return out;
    }

    private JSONObject circleComment(JSONObject c) throws Exception {
        JSONObject out = new JSONObject(c.toString());
        JSONObject s = st.byId("students", c.optString("stuId"));
        out.put("stuName", s == null ? "" : s.optString("name"));
        out.put("stuLogo", s == null || s.optString("logo").isEmpty() ? "" : "/" + s.optString("logo"));
        JSONObject to = st.byId("students", c.optString("commentStuId"));
        out.put("commentStuName", to == null ? "" : to.optString("name"));
        return out;
    }

    private JSONObject saveCircleComment(JSONObject in) throws Exception {
        JSONObject p = st.byId("circlePosts", in.optString("circleId"));
        JSONObject s = st.byId("students", in.optString("stuId"));
        if (p == null) return fail("该主题已删除");
        if (s == null) return fail("请先登录");
        String content = in.optString("content");
        if (content.trim().isEmpty()) return fail("评论内容不能为空");
        String replyTo = in.optString("commentStuId");
        JSONObject c = st.add("circleComments", new JSONObject().put("circleId", p.optInt("sid")).put("stuId", s.optInt("sid"))
                .put("content", content).put("commentId", in.optString("commentId")).put("commentStuId", replyTo)
                .put("sendtime", Store.now()));
        String author = p.optString("stuId"), me = s.optString("sid");
        if (!author.equals(me)) message(author, "新的评论", s.optString("name") + " 评论了您的动态：" + content, p);
        if (!replyTo.isEmpty() && !replyTo.equals(me) && !replyTo.equals(author))
            message(replyTo, "新的回复", s.optString("name") + " 回复了您：" + content, p);
        return ok().put("message", "评论成功").put("sid", c.optInt("sid"));
    }

    private void message(String stuId, String title, String content, JSONObject post) throws Exception {
        st.add("messages", new JSONObject().put("stuId", Integer.parseInt(stuId)).put("title", title).put("content", content)
                .put("pubtime", Store.now()).put("status", 0).put("tid", post.optString("sid")));
    }

    // ================================================================ old-style /api/app/v0/NAME

    JSONObject oldStyle(String name, String method, JSONObject in) throws Exception {
        switch (name) {
            case "check_verify_code": {
                String tel = in.optString("tel");
                if (!tel.matches("1\\d{10}")) return new JSONObject().put("code", 400).put("data", "手机号码格式不正确");
                return new JSONObject().put("code", 200)
                        .put("data", new JSONObject().put("is_match", checkCode(tel, in.optString("verify_code")) ? "1" : "0"));
            }
            case "password": {
                if (!method.equals("PUT")) return null;
                JSONObject s = st.find("students", "phone", in.optString("tel"));
                String pwd = in.optString("password");
                if (s == null) return new JSONObject().put("code", 400).put("message", "该手机号未注册");
                if (pwd.length() < 6 || pwd.length() > 16) return new JSONObject().put("code", 400).put("message", "密码长度为6-16位");
                if (!takeCode(s.optString("phone"), in.optString("verify_code")))
                    return new JSONObject().put("code", 400).put("message", "验证码错误或已过期");
                s.put("passwd", pwd);
                return new JSONObject().put("code", 200).put("message", "修改成功");
            }
            case "login": {
                JSONObject s;
                if (in.optString("type").equals("3")) {
                    s = in.optString("openid").isEmpty() ? null : st.find("students", "openid", in.optString("openid"));
                    if (s == null) return fail("该微信未绑定账号");
                } else {
                    s = st.find("students", "phone", in.optString("tel"));
                    boolean pass = s != null && !in.optString("password").isEmpty() && s.optString("passwd").equals(in.optString("password"));
                    if (s == null || !pass && !takeCode(s.optString("phone"), in.optString("verify_code")))
                        return fail("用户名或密码错误");
                }
                return login(s, in);
            }
            case "wx": {
                if (st.current == null) return fail("请先登录");
                if (in.optString("openid").isEmpty() || in.optString("openid").equals("null")) return fail("微信授权失败");
                JSONObject other = st.find("students", "openid", in.optString("openid"));
                if (other != null && other != st.current) return fail("该微信已绑定其他账号");
                st.current.put("openid", in.optString("openid"));
                return ok().put("message", "绑定成功");
            }
            case "feedback": {
                String content = in.optString("content").trim();
                if (content.isEmpty()) return new JSONObject().put("code", 400).put("flag", "false").put("message", "内容不能为空");
                JSONObject f = st.add("feedback", new JSONObject().put("content", content).put("time", Store.now())
                        .put("stuId", st.current == null ? 0 : st.current.optInt("sid")));
                return ok().put("message", "感谢您的反馈").put("data", new JSONObject().put("id", f.optInt("sid")).put("content", content));
            }
            case "topicList": {
                JSONArray out = new JSONArray();
                for (JSONObject p : newestFirst(st.list("circlePosts"), "pubtime")) {
                    if (!in.optString("curtid").isEmpty() && !p.optString("sid").equals(in.optString("curtid"))) continue;
                    if (!in.optString("authorid").isEmpty() && !p.optString("stuId").equals(in.optString("authorid"))) continue;
                    JSONObject row = post(p);
                    row.put("id", p.optString("sid")).put("tid", p.optString("sid")).put("uid", p.optString("stuId"))
                            .put("nickname", row.optString("stuName"));
                    out.put(row);
                }
                return ok().put("data", slice(out, in.optInt("page", 1), 10));
            }
            case "topicNewsList":
                return ok().put("data", slice(news(), in.optInt("page", 1), in.optInt("limit", 20)));
            case "topicPost": {
                if (st.current == null) return fail("请先登录");
                JSONObject p = st.add("circlePosts", new JSONObject().put("stuId", st.current.optInt("sid")).put("typeId", "1")
                        .put("content", in.optString("text")).put("pubtime", Store.now()).put("pictureList", new JSONArray()));
                return ok().put("data", new JSONObject().put("tid", p.optInt("sid")));
            }
            case "commentPost":
                if (st.current == null) return fail("请先登录");
                return saveCircleComment(new JSONObject().put("circleId", in.optString("tid")).put("stuId", st.current.optString("sid"))
                        .put("content", in.optString("content")).put("commentId", in.optString("parent_id"))
                        .put("commentStuId", in.optString("ratee_user_id")));
            case "agreePost": {
                if (st.current == null) return fail("请先登录");
                JSONObject a = st.add("circlePraises", new JSONObject().put("tid", in.optString("tid")).put("user_id", st.current.optString("sid")));
                return ok().put("data", new JSONObject().put("id", a.optInt("sid")));
            }
            case "topicAgreeList": {
                JSONArray praises = where(st.list("circlePraises"), "tid", in.optString("tid")), out = new JSONArray();
                for (int i = 0; i < praises.length(); i++) {
                    JSONObject s = st.byId("students", praises.getJSONObject(i).optString("user_id"));
                    out.put(new JSONObject(praises.getJSONObject(i).toString()).put("nickname", s == null ? "" : s.optString("name"))
                            .put("avatar", s == null || s.optString("logo").isEmpty() ? "" : be.base + "/img/" + s.optString("logo")));
                }
                return ok().put("data", slice(out, in.optInt("page", 1), 10));
            }
            default:
                return null;
        }
    }

    /** Comments by others on the current student's posts, or replying to him: the reply centre. */
    private JSONArray news() throws Exception {
        JSONArray out = new JSONArray();
        if (st.current == null) return out;
        String me = st.current.optString("sid");
        for (JSONObject c : newestFirst(st.list("circleComments"), "sendtime")) {
            JSONObject p = st.byId("circlePosts", c.optString("circleId"));
            if (p == null || c.optString("stuId").equals(me)) continue;
            if (!p.optString("stuId").equals(me) && !c.optString("commentStuId").equals(me)) continue;
            JSONObject s = st.byId("students", c.optString("stuId"));
            String logo = s == null || s.optString("logo").isEmpty() ? "" : be.base + "/img/" + s.optString("logo");
            JSONArray images = new JSONArray();
            JSONArray pics = p.optJSONArray("pictureList");
            for (int i = 0; pics != null && i < pics.length(); i++) {
                String path = pics.getJSONObject(i).optString("path");
                images.put(new JSONObject().put("path", path).put("url", be.base + "/img/" + path));
            }
            out.put(new JSONObject().put("id", c.optString("sid")).put("topic_id", p.optString("sid"))
                    .put("nickname", s == null ? "" : s.optString("name")).put("avatar", logo).put("stuLogo", logo)
                    .put("isvip", "0").put("type", "comment").put("content", c.optString("content"))
                    .put("showdate", c.optString("sendtime")).put("ext", new JSONObject().put("image", images)));
        }
        return out;
    }

    // ================================================================ pages /front/NAME

    String page(String name, java.util.Map<String, String> q) throws Exception {
        switch (name) {
            case "userAgreement":
                return html("用户协议", st.seed.optString("userAgreement"));
            case "subject":
                return subjectPage(q.get("userId"));
            case "dsInfo": {
                JSONObject school = st.school(q.get("relateId"));
                return school == null ? html("驾校介绍", "<p>驾校不存在</p>")
                        : html(school.optString("dsName"), school.optString("content")
                        + "<p>地址：" + esc(school.optString("address")) + "</p><p>电话：" + esc(school.optString("phone")) + "</p>");
            }
            case "dsClass": {
                JSONObject school = st.school(q.get("relateId"));
                StringBuilder sb = new StringBuilder("<ul>");
                JSONArray classes = where(st.list("classes"), "relateId", q.get("relateId"));
                for (int i = 0; i < classes.length(); i++) {
                    JSONObject c = classes.getJSONObject(i);
                    sb.append("<li>").append(esc(c.optString("className"))).append(" ￥").append(c.optInt("price"))
                            .append(" 约").append(c.optInt("trainDays")).append("天</li>");
                }
                return html(school == null ? "班型" : school.optString("dsName") + " 班型", sb.append("</ul>").toString());
            }
            case "dsBanner": {
                JSONObject b = st.byId("banners", q.get("infoId"));
                return b == null ? html("活动", "<p>活动不存在</p>") : html(b.optString("placeName"), b.optString("content"));
            }
            default:
                return null;
        }
    }

    /** The study page: the student (id DES-encrypted by the app) and the fee of each stage. */
    private String subjectPage(String encryptedId) throws Exception {
        JSONObject s = null;
        try {
            if (encryptedId != null && !encryptedId.isEmpty()) s = st.byId("students", be.decrypt(encryptedId));
        } catch (Exception e) {
            s = null;
        }
        if (s == null) return html("学习进度", "<p>请先登录后查看学习进度。</p>");
        StringBuilder sb = new StringBuilder();
        JSONObject school = st.school(s.optString("relateId"));
        sb.append("<p>学员：").append(esc(s.optString("name").isEmpty() ? s.optString("phone") : s.optString("name")))
                .append("</p><p>驾校：").append(esc(school == null ? "未报名" : school.optString("dsName"))).append("</p><ul>");
        JSONArray stages = st.list("stages");
        for (int i = 0; i < stages.length(); i++) {
            JSONObject g = stages.getJSONObject(i);
            sb.append("<li>").append(esc(g.optString("name"))).append(" ");
            if (g.optInt("fee") <= 0) sb.append("免费");
            else if (paid(s, g)) sb.append("已缴费");
            else sb.append("￥").append(g.optInt("fee")).append(" <button onclick=\"pay('").append(g.optInt("sid"))
                        .append("')\">缴费学习</button>");
            sb.append("</li>");
        }
        sb.append("</ul><script>function pay(id){for(var k in window){try{var o=window[k];")
                .append("if(o&&typeof o.startPay==='function'){o.startPay(id);return;}}catch(e){}}}</script>");
        return html("学习进度", sb.toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ================================================================ lists

    /** Records whose key equals the value (all of them when the value is empty). */
    private static JSONArray where(JSONArray all, String key, String value) {
        if (value == null || value.isEmpty()) return all;
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString(key).equals(value)) out.put(all.optJSONObject(i));
        }
        return out;
    }

    /** Records where one of the keys contains the words (case-insensitive); all when no words. */
    private static JSONArray filter(JSONArray all, String words, String... keys) {
        if (words == null || words.trim().isEmpty() || words.equals("null")) return all;
        String w = words.trim().toLowerCase();
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            for (String k : keys) {
                if (all.optJSONObject(i).optString(k).toLowerCase().contains(w)) {
                    out.put(all.optJSONObject(i));
                    break;
                }
            }
        }
        return out;
    }

    /** "price": cheapest first; "zhouqi": shortest training first; else ("tuijian") most recommended first. */
    private static JSONArray sortClasses(JSONArray classes, final String type) {
        List<JSONObject> list = toList(classes);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int r;
                if ("price".equals(type)) r = Integer.compare(a.optInt("price"), b.optInt("price"));
                else if ("zhouqi".equals(type)) r = Integer.compare(a.optInt("trainDays"), b.optInt("trainDays"));
                else r = Integer.compare(b.optInt("recommend"), a.optInt("recommend"));
                return r != 0 ? r : Integer.compare(a.optInt("sid"), b.optInt("sid"));
            }
        });
        return new JSONArray(list);
    }

    private static List<JSONObject> newestFirst(JSONArray all, final String timeKey) {
        List<JSONObject> list = toList(all);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int r = b.optString(timeKey).compareTo(a.optString(timeKey));
                return r != 0 ? r : Integer.compare(b.optInt("sid"), a.optInt("sid"));
            }
        });
        return list;
    }

    private static List<JSONObject> toList(JSONArray a) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.optJSONObject(i));
        return list;
    }

    private static JSONArray slice(JSONArray all, int page, int size) {
        if (page < 1) page = 1;
        if (size < 1) size = 10;
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < all.length() && i < page * size; i++) out.put(all.opt(i));
        return out;
    }

    /** One page as the lists read it: page.records, with total, size, current and pages. */
    private static JSONObject paged(JSONArray all, JSONObject in) throws Exception {
        int page = Math.max(1, in.optInt("page", 1)), size = in.optInt("size", 10);
        if (size < 1) size = 10;
        JSONObject p = new JSONObject().put("records", slice(all, page, size)).put("total", all.length())
                .put("size", size).put("current", page).put("pages", (all.length() + size - 1) / size);
        return ok().put("page", p);
    }
}
