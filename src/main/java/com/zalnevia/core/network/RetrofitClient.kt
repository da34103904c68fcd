/*
 * Builds one OkHttp client and one Retrofit instance for a base host, and signs every outgoing
 * request. init must run first to set instance; getApi then creates services from its Retrofit and
 * caches them. Each request is rebuilt with an MD5 signature over its sorted parameters, path and
 * secret key, plus a terminal header and an optional token header. Cookies are kept in memory per
 * host.
 */
package com.zalnevia.core.network

import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.Log
import com.zalnevia.core.utils.EncryptUtils
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import okhttp3.Cache
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * RetrofitClient：配置网络请求
 *
 * 缓存默认最大容量100mb，每次请求都会附加签名后再发出
 * @property retrofit 初始化 [Retrofit]，并允许通过 [Retrofit.create] 创建请求接口实体类
 * @constructor Create RetrofitClient 私有构造
 */
class RetrofitClient private constructor(host:String,cacheDir: File){

    private val client: OkHttpClient

    private val retrofit: Retrofit

    init {

        val logger: HttpLoggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            Log.i("RetrofitLog", "retrofitBack = $message")
        })

        /*
            设定HttpLoggingInterceptor.Level的值，来控制日志的打印内容！
         */
        logger.setLevel(HttpLoggingInterceptor.Level.BODY)

        // The disk cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes, failed connections
        // are retried, and connecting times out after DEFAULT_TIME_OUT seconds.
        client = OkHttpClient().newBuilder()
            .cache(Cache(cacheDir,100 * 1024 * 1024L))
            .retryOnConnectionFailure(true)
            .addInterceptor(object : Interceptor{
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                    // The signer is added before the logger, so the logs show the signed request.
                    val newRequest = signature(request)
                    return chain.proceed(newRequest)
                }
            })
            .addInterceptor(logger)
            .cookieJar(object : CookieJar {

                // Requests run on several dispatcher threads at once.
                private val cookieStore: MutableMap<String, List<Cookie>> = ConcurrentHashMap()

                override fun saveFromResponse(url: HttpUrl?, cookies: List<Cookie>?) {
                    // Each response's cookies replace the whole list stored for that host instead
                    // of being merged with it.
                    cookieStore[url!!.host()] = cookies!!
                }

                override fun loadForRequest(url: HttpUrl?): List<Cookie> {
                    // A host with nothing stored gets an empty list, so no cookies are sent.
                    return cookieStore[url!!.host()] ?: arrayListOf()
                }
            })
            .connectTimeout(DEFAULT_TIME_OUT,TimeUnit.SECONDS)
            .build()

        retrofit = Retrofit.Builder()
            .baseUrl(host)
            .addConverterFactory(GsonConverterFactory.create())
            // Answers on the main thread, as Retrofit does on a device (it can't tell Robolectric's JVM is one)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .client(client)
            .build()

    }

    /**
     * Collects parameters according to the method, signs them with the encoded path, and copies
     * the request with the extra headers; the method, body and URL stay unchanged.
     */
    private fun signature(oldRequest: Request): Request {
        /*
            GET 取查询参数，POST 另合并表单参数，其他请求方式不带参数签名
         */
        val requestMap = when(oldRequest.method()){
            "POST" -> {
                ArrayMap<String,String>().also { map ->
                    map.putAll(getParams(oldRequest.url()))
                    // Form fields are merged after the query parameters, so a form field overrides
                    // a query parameter with the same name.
                    postParams(oldRequest.body()).let {
                        if (it.isNotEmpty())
                        map.putAll(it)
                    }
                }
            }
            "GET" -> getParams(oldRequest.url())
            else ->ArrayMap<String,String>(0)
        }
        val path = oldRequest.url().encodedPath()
        val sign = signature(requestMap,path)
        val builder = oldRequest.newBuilder()
        builder.header("signature",sign)
            .header("terminal","Android")
            .method(oldRequest.method(),oldRequest.body())
            .url(oldRequest.url())
        // The token is read on every request, so setting it after init takes effect on the next
        // call.
        if (token.isNotEmpty())
            builder.header("token", token)
        return builder.build()
    }

    /**
     * A repeated query name keeps only its first value, because queryParameter returns the first
     * one.
     */
    private fun getParams(httpUrl: HttpUrl) = ArrayMap<String,String>().also { p ->
        httpUrl.queryParameterNames().sorted().forEach {
            p[it] = httpUrl.queryParameter(it)
        }
    }

    private fun postParams(body: RequestBody) =
        if (body is FormBody)
            ArrayMap<String,String>(body.size()).also { map ->
                for (i in 0 until body.size()){
                    Log.i(body.encodedName(i),body.encodedValue(i))
                    // Values are URL-decoded so that the signature covers the plain text, while
                    // names stay encoded.
                    map[body.encodedName(i)] = URLDecoder.decode(body.encodedValue(i),"utf-8")
                }
            }
        else ArrayMap<String,String>(0)

    /**
     * 签名方式
     */
    private fun signature(params: ArrayMap<String,String>, path: String): String{
        // Adds secretkey to the map, then joins each sorted key with its value. For {b=2, a=1} and
        // path /v1/x, MD5 is taken of "a1b2secretkey<value>#/v1/x".
        params.let {
            it["secretkey"] = SECRET_KEY
            return it.keys.sorted().map { k -> "$k${it[k]}" }.joinToString("").let { keys ->
                EncryptUtils.encryptMD5ToString("$keys#$path")
            }
        }
    }

    companion object {

        const val DEFAULT_TIME_OUT = 15L

        const val SECRET_KEY = "YOUR_SECRET_KEY"

        /**
         * An empty value means no token header is attached.
         */
        var token = ""

        /**
         * Caches one service object per interface class for the life of the process; init does not
         * clear it.
         */
        private val service = HashMap<Class<*>, Any>()

        /**
         * Reading this before init throws IllegalStateException.
         */
        var instance:RetrofitClient by Delegates.notNull()

        fun init(host:String,cacheDir: File){
            instance = RetrofitClient(host,cacheDir)
        }

        /**
         * 获取 [Retrofit] 网络请求实体类，此处采用伪单例模式，
         * 如果有更好方式请进行更改
         */
        fun <T: Any> getApi(clazz: Class<T>):T =
            if (service.isNotEmpty() && service.entries.any { s -> s.key == clazz })
                /**
                 * The unchecked cast holds because the entry for clazz was created by
                 * retrofit.create(clazz).
                 */
                service[clazz] as T
            else
            instance.retrofit.create(clazz).also {
            service[clazz] = it
        }

    }

}
