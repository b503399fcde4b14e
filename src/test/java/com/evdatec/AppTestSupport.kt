package com.evdatec

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.evdatec.modules.StartActivity
import com.evdatec.modules.main.MainActivity
import com.evdatec.server.ShopServer
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The stand-in shop server, started once; the app reaches it through the "evdatec.baseUrl" setting. */
object TestServer {
    val shop: ShopServer by lazy { ShopServer.start(0).also { System.setProperty("evdatec.baseUrl", it.url()) } }
}

/** Runs the main looper until [done] holds, while the app's calls to the server finish on their own threads. */
fun waitFor(what: String = "condition", seconds: Int = 15, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Starts the activity that [from] started last, as the system would. */
fun <T : Activity> next(from: Activity, cls: Class<T>): T {
    val intent: Intent? = shadowOf(from).nextStartedActivity
    assertNotNull("nothing started from ${from.javaClass.simpleName}", intent)
    check(intent!!.component?.className == cls.name) { "started ${intent.component?.className}, not ${cls.name}" }
    return Robolectric.buildActivity(cls, intent).setup().get()
}

fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

/** The app's own start: the launcher, its consent dialog confirmed, then the main screen. */
fun startApp(): MainActivity {
    TestServer.shop
    val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
    ShadowDialog.getLatestDialog().click(R.id.tv_message_confirm)
    return next(start, MainActivity::class.java)
}

fun <T : View> AppCompatActivity.view(id: Int): T = findViewById(id)

/** Switches the main screen's bottom bar to [tab] (0 home … 4 mine), as a tap would. */
fun MainActivity.tab(tab: Int) {
    findViewById<com.ashokvarma.bottomnavigation.BottomNavigationBar>(R.id.navigationBarView).selectTab(tab)
    waitFor("tab $tab") { true }
}

/** A new account on the stand-in server; returns its mobile. */
fun newAccount(password: String = "123456", nickname: String = "测试用户"): String {
    val mobile = "139" + (10000000 + (Math.random() * 89999999).toLong())
    TestServer.shop.createUser(mobile, password, nickname)
    return mobile
}

/**
 * Logs in through the app's own login screen, opened from the Mine tab's "点击登录" as a user would,
 * and comes back to the main screen.
 */
fun MainActivity.login(mobile: String, password: String = "123456") {
    tab(4)
    waitFor("mine page") { findViewById<View>(R.id.nameView)?.isShown == true }
    findViewById<View>(R.id.nameView).performClick()
    val loginActivity = next(this, com.evdatec.modules.user.login.UserLoginActivity::class.java)
    loginActivity.findViewById<android.widget.EditText>(R.id.accountView).setText(mobile)
    loginActivity.findViewById<android.widget.EditText>(R.id.pwdView).setText(password)
    loginActivity.findViewById<View>(R.id.loginView).performClick()
    waitFor("login") { loginActivity.isFinishing }
}

/** List row [position] (headers count), laying the list out first when the small window has not drawn it. */
fun androidx.recyclerview.widget.RecyclerView.row(position: Int): View {
    if (findViewHolderForAdapterPosition(position) == null) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.AT_MOST))
        layout(0, 0, measuredWidth, measuredHeight)
    }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The DialogFragment of [cls] that [activity] shows last, once shown. */
fun <T : androidx.fragment.app.DialogFragment> dialogOf(activity: androidx.fragment.app.FragmentActivity, cls: Class<T>): T {
    waitFor("${cls.simpleName} shown") { activity.supportFragmentManager.fragments.any { cls.isInstance(it) && it.view != null } }
    return cls.cast(activity.supportFragmentManager.fragments.last { cls.isInstance(it) && it.view != null })
}

/** Calls the stand-in server as [mobile]'s app would, for a test's setup or check: GET without [form], else a form POST. */
fun serverCall(mobile: String, path: String, vararg form: Pair<String, Any>): String {
    val c = java.net.URL(TestServer.shop.url() + path).openConnection() as java.net.HttpURLConnection
    c.setRequestProperty("token", TestServer.shop.login(mobile))
    if (form.isNotEmpty()) {
        c.doOutput = true
        c.outputStream.write(form.joinToString("&") { it.first + "=" + java.net.URLEncoder.encode("${it.second}", "UTF-8") }.toByteArray())
    }
    return c.inputStream.readBytes().toString(Charsets.UTF_8)
}

/** Taps the Mine tab's menu row titled [title]. */
fun MainActivity.mineRow(title: String) {
    tab(4)
    val rows = findViewById<android.view.ViewGroup>(R.id.itemContainerView)
    (0 until rows.childCount).map { rows.getChildAt(it) }
        .first { it.findViewById<android.widget.TextView>(R.id.titleView)?.text == title }.performClick()
}

/** Text of the last toast: a plain text toast, or ToastUtils' own view (its android:id/message). */
fun lastToast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()?.let {
    it.view?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString() ?: org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
}

/** Opens the goods detail of the home page's featured row [position] (3 is 黑猪五花肉, specs 500g ¥29.9 and 1kg ¥56.8). */
fun MainActivity.openGoods(position: Int): com.evdatec.modules.commodity.detail.FoodDetailActivity {
    tab(0)
    val floor = supportFragmentManager.fragments.first { it is com.evdatec.modules.main.home.HomeFragment }
        .requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.floorRecyclerView)
    waitFor("featured goods") { floor.adapter!!.itemCount > position }
    floor.row(position).performClick()
    val detail = next(this, com.evdatec.modules.commodity.detail.FoodDetailActivity::class.java)
    waitFor("goods detail") { detail.findViewById<android.widget.TextView>(R.id.nameView).text.isNotEmpty() }
    return detail
}

/** The "data" of the stand-in server's answer to [serverCall]. */
fun serverData(mobile: String, path: String, vararg form: Pair<String, Any>): com.google.gson.JsonElement =
    com.google.gson.JsonParser().parse(serverCall(mobile, path, *form)).asJsonObject["data"]

/** Opens the login screen from the Mine tab's "点击登录" (logged out), as a user would. */
fun MainActivity.openLogin(): com.evdatec.modules.user.login.UserLoginActivity {
    tab(4)
    waitFor("mine page") { findViewById<View>(R.id.nameView)?.isShown == true }
    findViewById<View>(R.id.nameView).performClick()
    return next(this, com.evdatec.modules.user.login.UserLoginActivity::class.java)
}

/** Runs the screen of [cls] once [from] has started it for a result, lets [work] use it, then hands its result back to [from]. */
fun <T : Activity> forResult(from: Activity, cls: Class<T>, work: (T) -> Unit) {
    waitFor("${cls.simpleName} started") { shadowOf(from).peekNextStartedActivityForResult()?.intent?.component?.className == cls.name }
    val req = shadowOf(from).nextStartedActivityForResult
    val screen = Robolectric.buildActivity(cls, req.intent).setup().get()
    work(screen)
    waitFor("${cls.simpleName} finished") { screen.isFinishing }
    shadowOf(from).receiveResult(req.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
}

/** Brings this screen to the front again, as when a screen it started has finished: paused, then resumed. */
fun Activity.resumeAgain() {
    val controller = org.robolectric.shadows.ShadowActivity::class.java.getDeclaredField("controller")
        .apply { isAccessible = true }.get(shadowOf(this)) as org.robolectric.android.controller.ActivityController<*>
    controller.pause().resume()
}

/** Drags this refresh layout's list up at its end, as a user asking for the next page does. */
fun com.scwang.smartrefresh.layout.SmartRefreshLayout.pullUp() {
    (getChildAt(0) as? androidx.recyclerview.widget.RecyclerView)?.let { it.row(it.adapter!!.itemCount - 1) }
    val t = android.os.SystemClock.uptimeMillis()
    dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10f, 2000f, 0))
    dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10f, 10f, 0))
}

/** Taps the home page's category [name] in its grid, once the grid is filled. */
fun MainActivity.openCategory(name: String) {
    val grid = supportFragmentManager.fragments.first { it is com.evdatec.modules.main.home.HomeFragment }
        .requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.categoryRecyclerView)
    waitFor("categories") { grid.adapter!!.itemCount > 0 }
    (0 until grid.adapter!!.itemCount).map { grid.row(it) }
        .first { it.findViewById<android.widget.TextView>(R.id.textView).text == name }.performClick()
}

/** An unpaid order of one 黑猪五花肉 (¥29.90 + express) for [mobile], placed as checkout does; [silver] pays with all its silver. */
fun unpaidOrder(mobile: String, silver: Boolean = false): String {
    val address = serverData(mobile, "/api/personal/addAddress", "name" to "张三", "phone" to "13911112222",
        "city" to "北京市 东城区", "info" to "一号院", "status" to 1, "number" to "110101").asJsonObject["id"].asLong
    return serverData(mobile, "/api/orderpay/create_order", "silver_status" to (if (silver) 1 else 0), "address_id" to address,
        "delivery_type" to 1, "goods" to """[{"gid":1001,"number":1}]""", "remarks" to "", "deliveryTime" to "").asJsonObject["order_number"].asString
}

/** Runs [block] with the server out of reach (a closed loopback port), as when the network is down; the app's own client answers 连接失败. */
fun <T> offline(block: () -> T): T {
    val online = com.evdatec.data.source.api.Client.retrofit
    val closed = java.net.ServerSocket(0).use { it.localPort }
    com.evdatec.data.source.api.Client.retrofit = online.newBuilder().baseUrl("http://127.0.0.1:$closed").build()
    try { return block() } finally { com.evdatec.data.source.api.Client.retrofit = online }
}

/** Pulls this list up while the server is out of reach, until the failed page is toasted; the next [pullUp] reaches it again. */
fun com.scwang.smartrefresh.layout.SmartRefreshLayout.pullUpOffline() = offline {
    org.robolectric.shadows.ShadowToast.reset()
    pullUp()
    waitFor("failed page") { lastToast() == "连接失败" }
}
