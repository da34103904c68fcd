/*
 * Describes the teacher app's HTTP endpoints for Retrofit, which builds the implementation. Every
 * method is a POST under /pisc/json and returns an unexecuted Call whose body is parsed into a
 * Response wrapper around the given model, the shape KromiseCall accepts. Methods marked
 * FormUrlEncoded send their Field or FieldMap values as a form body, and upload sends a multipart
 * body. Parameters with default values let Kotlin callers omit them, and the default string is
 * still sent.
 */
package com.zalnevia.teachers.network

import com.zalnevia.teachers.model.ACCount
import com.zalnevia.teachers.model.Attendance
import com.zalnevia.teachers.model.ClassScore
import com.zalnevia.teachers.model.ClassScoreDetail
import com.zalnevia.teachers.model.ClazzAttendance
import com.zalnevia.teachers.model.Exam
import com.zalnevia.teachers.model.HomeData
import com.zalnevia.teachers.model.IntegralDetail
import com.zalnevia.teachers.model.Live
import com.zalnevia.teachers.model.MessageDetail
import com.zalnevia.teachers.model.MessageList
import com.zalnevia.teachers.model.NMember
import com.zalnevia.teachers.model.Notice
import com.zalnevia.teachers.model.NoticeList
import com.zalnevia.teachers.model.Portrait
import com.zalnevia.teachers.model.Response
import com.zalnevia.teachers.model.SScore
import com.zalnevia.teachers.model.STask
import com.zalnevia.teachers.model.SearchResult
import com.zalnevia.teachers.model.StudentAttendance
import com.zalnevia.teachers.model.StudentsScore
import com.zalnevia.teachers.model.SystemClock
import com.zalnevia.teachers.model.Task
import com.zalnevia.teachers.model.TaskList
import com.zalnevia.teachers.model.UploadFile
import com.zalnevia.teachers.model.User
import com.zalnevia.teachers.model.Version

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface TeachersApi {

    /**
     * Logs in by phone and captcha; ascription defaults to teacher, so omitting it still sends
     * that field.
     */
    @FormUrlEncoded
    @POST("/pisc/json/user/login")
    fun login(@Field("tel") tel: String, @Field("captcha") captcha: String, @Field("ascription") ascription: String = "teacher"): Call<Response<User>>

    /**
     * Requests a captcha for tel, with type forwarded unchanged.
     */
    @FormUrlEncoded
    @POST("/pisc/json/common/captcha")
    fun getCode(@Field("tel") tel: String, @Field("type") type: String): Call<Response<Any>>

    /**
     * Sends a POST with no form fields, as do checkToken, logout and sign.
     */
    @POST("/pisc/json/common/teacher")
    fun getHomeData(): Call<Response<HomeData>>

    /**
     * FieldMap methods send every entry of the caller-built map as a form field, so the keys must
     * match what the endpoint expects; this holds for each params map below.
     */
    @FormUrlEncoded
    @POST("/pisc/json/attendance/clazz")
    fun attendanceClazz(@FieldMap params: HashMap<String, String>): Call<Response<ClazzAttendance>>

    @FormUrlEncoded
    @POST("/pisc/json/attendance/classes")
    fun classAttendance(@FieldMap params: HashMap<String, String>): Call<Response<StudentAttendance>>

    @FormUrlEncoded
    @POST("/pisc/json/attendance/students")
    fun studentAttendance(@FieldMap params: HashMap<String, String>): Call<Response<StudentAttendance>>

    /**
     * Returns a SystemClock model even though the request carries no fields.
     */
    @POST("/pisc/json/common/token")
    fun checkToken(): Call<Response<SystemClock>>

    @POST("/pisc/json/user/logout")
    fun logout(): Call<Response<Any>>

    /**
     * Sends only the portrait value and returns the resulting Portrait model.
     */
    @FormUrlEncoded
    @POST("/pisc/json/user/update")
    fun update(@Field("portrait") portrait: String): Call<Response<Portrait>>

    /**
     * The Kotlin parameter old is sent as the form field oldpwd.
     */
    @FormUrlEncoded
    @POST("/pisc/json/user/changePwd")
    fun changePwd(@Field("oldpwd") old: String, @Field("password") password: String): Call<Response<Any>>


    /**
     * Fetches one attendance record by its attendanceId string.
     */
    @FormUrlEncoded
    @POST("/pisc/json/attendance/detail")
    fun attendanceDetail(@Field("attendanceId") attendanceId: String): Call<Response<Attendance>>

    /**
     * Sends the attendanceId with the absence value exactly as given.
     */
    @FormUrlEncoded
    @POST("/pisc/json/attendance/absence")
    fun absence(@Field("attendanceId") attendanceId: String, @Field("absence") absence: String): Call<Response<Any>>

    /**
     * Returns counts in an ACCount model built from the caller's params map.
     */
    @FormUrlEncoded
    @POST("/pisc/json/attendance/ccount")
    fun attendanceCount(@FieldMap params: HashMap<String, String>): Call<Response<ACCount>>


    /**
     * Message list and detail take params maps, while reply sends msgId and content.
     */
    @FormUrlEncoded
    @POST("/pisc/json/message/messages")
    fun messageList(@FieldMap params: HashMap<String, String>): Call<Response<MessageList>>

    @FormUrlEncoded
    @POST("/pisc/json/message/message")
    fun messageDetail(@FieldMap params: HashMap<String, String>): Call<Response<MessageDetail>>

    @FormUrlEncoded
    @POST("/pisc/json/message/reply")
    fun replyMessage(@Field("msgId") msgId: String, @Field("content") content: String): Call<Response<Any>>


    /**
     * The task list uses a params map, while arrange and modify each send the whole task as one
     * string field, so the caller must serialize it first.
     */
    @FormUrlEncoded
    @POST("/pisc/json/task/tasks")
    fun taskList(@FieldMap params: HashMap<String, String>): Call<Response<TaskList>>

    @FormUrlEncoded
    @POST("/pisc/json/task/arrange")
    fun taskArrange(@Field("task") task: String): Call<Response<Any>>

    @FormUrlEncoded
    @POST("/pisc/json/task/modify")
    fun taskEdit(@Field("task") task: String): Call<Response<Any>>

    /**
     * The teacher view of a task needs both taskId and classId, while the student view at sdetail
     * takes taskId only.
     */
    @FormUrlEncoded
    @POST("/pisc/json/task/detail")
    fun taskDetail(@Field("taskId") taskId: String, @Field("classId") classId: String): Call<Response<Task>>

    @FormUrlEncoded
    @POST("/pisc/json/task/sdetail")
    fun taskDetailForStudent(@Field("taskId") taskId: String): Call<Response<STask>>

    /**
     * The Kotlin parameter is named task, but it is sent as the field taskId.
     */
    @FormUrlEncoded
    @POST("/pisc/json/task/delete")
    fun taskDelete(@Field("taskId") task: String): Call<Response<Any>>

    /**
     * All four correction values, including score and status, are sent as strings.
     */
    @FormUrlEncoded
    @POST("/pisc/json/task/correct")
    fun taskCorrect(@Field("taskId") taskId: String,
                    @Field("score") score: String,
                    @Field("opinion") opinion: String,
                    @Field("status") status: String): Call<Response<Any>>


    /**
     * Summary and object lists come back as plain lists of Notice and NMember rather than a
     * wrapping list model.
     */
    @FormUrlEncoded
    @POST("/pisc/json/notice/summary")
    fun noticeSummary(@Field("ascription") ascription: String): Call<Response<List<Notice>>>

    @FormUrlEncoded
    @POST("/pisc/json/notice/nobjects")
    fun noticeObject(@Field("type") type: String): Call<Response<List<NMember>>>

    /**
     * Publishes a notice that the caller has serialized into the single notice field.
     */
    @FormUrlEncoded
    @POST("/pisc/json/notice/release")
    fun noticePublish(@Field("notice") notice: String): Call<Response<Any>>

    /**
     * The paged notice list is driven by a params map, while detail takes only noticeId.
     */
    @FormUrlEncoded
    @POST("/pisc/json/notice/notices")
    fun noticeList(@FieldMap params: HashMap<String, String>): Call<Response<NoticeList>>

    @FormUrlEncoded
    @POST("/pisc/json/notice/detail")
    fun noticeDetail(@Field("noticeId") noticeId: String): Call<Response<Notice>>


    /**
     * Integral history is read from a params map; sign below posts with no fields.
     */
    @FormUrlEncoded
    @POST("/pisc/json/integral/list")
    fun integralDetail(@FieldMap params: HashMap<String, String>): Call<Response<IntegralDetail>>

    @POST("/pisc/json/integral/sign")
    fun sign(): Call<Response<Any>>

    /**
     * Multipart upload: type and mine are text parts built by the caller, and bucket is a Boolean
     * part. The file part carries its own name and filename, so its Part annotation has no name,
     * as Retrofit requires for MultipartBody.Part.
     */
    @Multipart
    @POST("/pisc/json/upload/upload")
    fun upload(@Part("type") type: RequestBody, @Part("mine") mine: RequestBody, @Part("bucket") bucket: Boolean, @Part file: MultipartBody.Part): Call<Response<UploadFile>>

    /**
     * Removes an uploaded file by key; bucket is sent as the text true unless the caller passes
     * false.
     */
    @FormUrlEncoded
    @POST("/pisc/json/upload/deleteFile")
    fun deleteFile(@Field("key") key: String, @Field("bucket") bucket: Boolean = true): Call<Response<Any>>

    /**
     * Search results arrive as a plain list rather than a paging model.
     */
    @FormUrlEncoded
    @POST("/pisc/json/search/student")
    fun studentSearch(@FieldMap params: HashMap<String, String>): Call<Response<List<SearchResult>>>

    /**
     * Fetches a Live model for userId, with ascription defaulting to teacher.
     */
    @FormUrlEncoded
    @POST("/pisc/json/common/getLiveUrl")
    fun getLiveUrl(@Field("userId") userId: String, @Field("ascription") ascription: String = "teacher"): Call<Response<Live>>


    /**
     * Class scores, class detail and students' scores take params maps, while sdetail needs both
     * examId and studentId.
     */
    @FormUrlEncoded
    @POST("/pisc/json/score/cscores")
    fun classScore(@FieldMap params: HashMap<String, String>): Call<Response<ClassScore>>

    @FormUrlEncoded
    @POST("/pisc/json/score/cdetail")
    fun classScoreDetail(@FieldMap params: HashMap<String, String>): Call<Response<ClassScoreDetail>>

    @FormUrlEncoded
    @POST("/pisc/json/score/sscores")
    fun studentsScore(@FieldMap params: HashMap<String, String>): Call<Response<StudentsScore>>

    @FormUrlEncoded
    @POST("/pisc/json/score/sdetail")
    fun scoreDetail(@Field("examId") examId: String, @Field("studentId") studentId: String): Call<Response<SScore>>

    /**
     * Exam details are fetched by examId alone.
     */
    @FormUrlEncoded
    @POST("/pisc/json/score/exam")
    fun examDetail(@Field("examId") examId: String): Call<Response<Exam>>

    /**
     * Notification settings: each of the three switches defaults to the string yes, so a bare call
     * sends all three as yes.
     */
    @FormUrlEncoded
    @POST("/pisc/json/user/set")
    fun set(
            @Field("attendance") attendance: String = "yes",
            @Field("task") task: String = "yes",
            @Field("message") message: String = "yes"): Call<Response<Any>>

    /**
     * Checks tel against a captcha; changeMobile below sends mobile alongside tel and captcha.
     */
    @FormUrlEncoded
    @POST("/pisc/json/user/checkMobile")
    fun checkMobile(
            @Field("tel") tel: String,
            @Field("captcha") captcha: String): Call<Response<Any>>

    @FormUrlEncoded
    @POST("/pisc/json/user/changeMobile")
    fun changeMobile(
            @Field("mobile") mobile: String,
            @Field("tel") tel: String,
            @Field("captcha") captcha: String): Call<Response<Any>>

    /**
     * Resets the password from tel and captcha, without the old password that changePwd takes.
     */
    @FormUrlEncoded
    @POST("/pisc/json/user/forgetPwd")
    fun forgetPwd(
            @Field("tel") tel: String,
            @Field("captcha") captcha: String,
            @Field("password") password: String
    ): Call<Response<Any>>


    /**
     * Sends the given version string with ascription teacher by default and returns a Version
     * model.
     */
    @FormUrlEncoded
    @POST("/pisc/json/common/upgrade")
    fun upgrade(
            @Field("version") version: String,
            @Field("ascription") ascription: String = "teacher"): Call<Response<Version>>

    /**
     * Feedback content goes entirely in the params map.
     */
    @FormUrlEncoded
    @POST("/pisc/json/common/feedback")
    fun feedback(@FieldMap params: HashMap<String, String>): Call<Response<Any>>

    /**
     * Binds an account, sending bundleType, type and account exactly as passed.
     */
    @FormUrlEncoded
    @POST("/pisc/json/user/bundle")
    fun bindAccount(
            @Field("bundleType") bundleType: String,
            @Field("type") type: String,
            @Field("account") account: String): Call<Response<Any>>
}
