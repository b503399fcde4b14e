/*
 * Hosts five bottom tabs and switches between reused fragment instances by hiding the current one
 * and then showing or adding the next, setting the status bar style per tab. On creation it asks
 * MainViewModel for version info. A version other than the built-in one opens UpdateDiaolg, whose
 * confirm button requests storage permission, downloads the APK through DownloadUtil into external
 * storage and tracks progress in a ProgressDialog. At 100 percent, install launches the package
 * installer; on API 26+ it may first send the user to the unknown-sources setting and resume in
 * onActivityResult under request code 10001. ToGoodCar events jump to the cart tab.
 */
package com.evdatec.modules.main

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.evdatec.R
import com.evdatec.VALUE_BOTTOM_POSITION_CART
import com.evdatec.VALUE_BOTTOM_POSITION_HOME
import com.evdatec.base.BaseFragment
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.VersionBean
import com.evdatec.ext.setOpaqueTheme
import com.evdatec.ext.setTranslucentTheme
import com.evdatec.modules.main.fragment.PinZhuanFragment
import com.evdatec.modules.main.home.HomeFragment
import com.evdatec.modules.shoppingCart.ShoppingCartFragment
import com.evdatec.modules.show.ShowListFragment
import com.evdatec.modules.user.mine.UserMineFragment
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import java.io.File

class MainActivity : BaseViewModelActivity<MainViewModel>(MainViewModel::class.java) {

    /**
     * Order matches the bottom bar items added in onCreate, so a tab position indexes straight
     * into this list; each tab keeps one instance for the activity's lifetime.
     */
    private val mFragments = arrayListOf<BaseFragment>(
        HomeFragment(), PinZhuanFragment(), ShowListFragment(), ShoppingCartFragment(), UserMineFragment()
    )
    /**
     * Fragment now visible, which replaceFragment hides before showing the next; null until the
     * first replaceFragment call.
     */
    private var mCurrentFragment: BaseFragment? = null
    /**
     * Tab position taken from the launching intent, defaulting to VALUE_BOTTOM_POSITION_HOME; used
     * both as the bar's first selection and as an index into mFragments, so it must be 0 to 4.
     */
    private var mSelectedBottomBarItemPosition = 0

    //总进度条
    private var progressDialog: ProgressDialog?=null

    /**
     * Rebuilt each time showUpdate runs; the click listener reads it to dismiss.
     */
    private var updateDiaolg: UpdateDiaolg? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        intent?.let {
            mSelectedBottomBarItemPosition = it.getIntExtra("key_bottom_select_position", VALUE_BOTTOM_POSITION_HOME)
        }
        // Built up front but only shown once the first download progress arrives.
        initProgessDialog()

        val navigationBar = findViewById<BottomNavigationBar>(R.id.navigationBarView)
        navigationBar
            .addItem(BottomNavigationItem(R.drawable.ic_main_tab_home_normal, "首页"))
            .addItem(BottomNavigationItem(R.drawable.ic_main_tab_taste_normal, "品馔"))
            .addItem(BottomNavigationItem(R.drawable.ic_main_tab_show_pressed, "秀啦"))
            .addItem(BottomNavigationItem(R.drawable.ic_main_tab_shopping_cart_pressed, "购物车"))
            .addItem(BottomNavigationItem(R.drawable.ic_main_tab_user_center_pressed, "我的"))
            .setFirstSelectedPosition(mSelectedBottomBarItemPosition)
            .setActiveColor(R.color.color_ff3660)
            .setInActiveColor(R.color.color_666666)
            .setMode(BottomNavigationBar.MODE_FIXED)
            .setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener {
                override fun onTabSelected(position: Int) {
                    // Position is the item index, which lines up with mFragments.
                    replaceFragment(mFragments.get(position))
                }

                override fun onTabUnselected(position: Int) {
                }

                override fun onTabReselected(position: Int) {
                }
            })
            .initialise()

        // Only on a fresh start is the initial fragment placed; after recreation this call is
        // skipped, so mCurrentFragment stays null until a tab is selected.
        if (savedInstanceState == null) {
            replaceFragment(mFragments.get(mSelectedBottomBarItemPosition))
        }

        mViewModel.getVersion()
        // Observing after the request still gets the result, since LiveData hands its latest value
        // to a newly active observer.
        mViewModel.versionBean.observe(this, Observer<VersionBean> {
                    //是否有新版本
                    var newVersion = it?.newversion
                    // With a non-null bean, newversion "1.3.6" or a null newversion shows the
                    // dialog; only exactly "1.3.5" skips it.
                    if (!newVersion.equals("1.3.5")&&it!=null) {
                        showUpdate(it)
                    }
            })


        ToGoodCar.instance.observe(this, Observer {
            // The cart tab is selected only when contentIfNotHandled yields content.
            it?.contentIfNotHandled?.let { findViewById<BottomNavigationBar>(R.id.navigationBarView).selectTab(VALUE_BOTTOM_POSITION_CART) }
        })
    }

    private fun initProgessDialog() {
        // Max is 100, so the percent from onProgress maps straight onto the bar; no back-key
        // cancel while downloading.
        progressDialog = ProgressDialog(this)
        progressDialog?.setTitle("正在下载")
        // 设置ProgressDialog 为水平进度条
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        // 设置ProgressDialog 最大进度
        progressDialog?.max = 100
        // 设置ProgressDialog 是否可以按退回按键取消
        progressDialog?.setCancelable(false)
    }



    private fun showUpdate(data: VersionBean) {
        updateDiaolg = UpdateDiaolg(this)
        updateDiaolg?.setDetail(data.content)
        updateDiaolg?.show()
        // One listener serves both buttons and branches on the clicked view id.
        updateDiaolg?.setOnclickListener(View.OnClickListener { v ->
            when (v?.id) {
                //取消
                R.id.tv_message_cancel -> updateDiaolg!!.dismiss()
                //确认
                R.id.tv_message_confirm -> {
                    // The download starts from hasPermission; noPermission only shows a toast and
                    // leaves the update dialog open.
                    XXPermissions.with(this@MainActivity)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: List<String?>, isAll: Boolean) {
                                updateDiaolg?.dismiss()
                                val url = data.downloadurl //apk下载地址
                                // Writes to the activity's path property; install later reads that
                                // same property, not the path handed to onFinish.
                                DownloadUtil.download(url, path, object : DownloadListener {
                                    override fun onStart() {

                                    }

                                    override fun onProgress(progress: Int) {
                                        // runOnUiThread moves the dialog updates onto the main
                                        // thread, where views must be touched; the dialog first
                                        // appears on the first progress tick, not in onStart.
                                        runOnUiThread { //更新 ui
                                            progressDialog?.show()
                                            progressDialog?.progress = progress
                                            //当下载进度progress = 100时，下载完成
                                            if (progress == 100) {
                                                // Completion is detected here at exactly 100 rather
                                                // than in onFinish, which is empty; install runs
                                                // right after the dialog closes.
                                                progressDialog?.setTitle("更新完成")
                                                progressDialog?.dismiss()
                                                //安装apk
                                                install(path)
                                            }
                                        }
                                    }

                                    override fun onFinish(path: String) {

                                    }

                                    override fun onFail(errorInfo: String) {
                                        // Dismiss is called whether or not a progress tick ever
                                        // showed the dialog.
                                        progressDialog?.dismiss()
                                        ToastUtils.showShort("下载失败")
                                    }
                                })

                            }

                            override fun noPermission(denied: List<String?>, quick: Boolean) {
                                ToastUtils.showShort("无存储权限")
                            }
                        })

                }
            }
        })
    }

    //更新apk的本地路径
    private val path =
        Environment.getExternalStorageDirectory().absolutePath + "/吃获品馔.apk"


    /*安装
     * */
    private fun install(apkPath: String?) {
        // Three paths: API 26+ needs the unknown-sources grant first, API 24 and 25 install
        // straight from a FileProvider content URI, and older versions pass a file URI.
        if (Build.VERSION.SDK_INT >= 24) {//安卓7.0以上，对7.0进行了适配
            if (Build.VERSION.SDK_INT >= 26) {//8.0适配
                // When the grant is missing, the user is sent to this app's unknown-sources
                // settings page and installation continues in onActivityResult under request code
                // 10001.
                val canInstall: Boolean = getPackageManager().canRequestPackageInstalls()
                if (Build.VERSION.SDK_INT >= 26 && !canInstall) {
                    //先获取是否有安装未知来源应用的权限
                    val mPackageURI: Uri = Uri.parse("package:" + getPackageName())
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, mPackageURI)
                    startActivityForResult(intent, 10001)
                } else {
                    val mFile = File(apkPath)
                    // The authority must equal the FileProvider authority declared for the app and
                    // the file must lie under one of its configured paths, or getUriForFile
                    // throws.
                    val contentUri = FileProvider.getUriForFile(
                        this@MainActivity,
                        "com.evdatec.fileprovider",
                        mFile
                    )
//7.0以上需要添加临时读取权限
                    val install = Intent(Intent.ACTION_VIEW)
                    install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // Gives the installer temporary read access to the content URI; without it the
                    // installer cannot open the file.
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive")
                    startActivity(install)
                }
            } else {
                val mFile = File(apkPath)
                val contentUri = FileProvider.getUriForFile(
                    this@MainActivity,
                    "com.evdatec.fileprovider",
                    mFile
                )
//7.0以上需要添加临时读取权限
                val install = Intent(Intent.ACTION_VIEW)
                install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(contentUri, "application/vnd.android.package-archive")
                startActivity(install)
            }

        } else {//7.0以下
            val install = Intent(Intent.ACTION_VIEW)
            // Before API 24 a plain file URI is accepted, so no FileProvider or grant flag is
            // needed.
            install.setDataAndType(Uri.fromFile(File(apkPath)), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install)
        }

    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            // When the running activity is reused, the extra picks the tab, falling back to home
            // when absent.
            mSelectedBottomBarItemPosition = it.getIntExtra("key_bottom_select_position", VALUE_BOTTOM_POSITION_HOME)
            // No replaceFragment call here; the fragment switch relies on selectTab.
            findViewById<BottomNavigationBar>(R.id.navigationBarView).selectTab(mSelectedBottomBarItemPosition)
        }
    }

    private fun replaceFragment(f: BaseFragment) {
        // Hiding rather than removing keeps each fragment's view and state alive between tab
        // switches.
        mCurrentFragment?.let { supportFragmentManager.beginTransaction().hide(it).commitAllowingStateLoss() }
        mCurrentFragment = f
        // A fragment is added to the container only once; later selections just show it.
        if (f.isAdded) {
            supportFragmentManager.beginTransaction().show(f).commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainerView, f).commitAllowingStateLoss()
        }

        // The mine tab uses a translucent status bar with light mode off; every other tab uses an
        // opaque bar with light mode on.
        if (f is UserMineFragment) {
            setTranslucentTheme()
            BarUtils.setStatusBarLightMode(this, false)
        } else {
            setOpaqueTheme()
            BarUtils.setStatusBarLightMode(this, true)
        }
    }

    override fun onBackPressed() {
        if (mCurrentFragment is HomeFragment) {
            // Back is consumed when backFromWindowFull returns true; otherwise normal back
            // handling runs.
            if ((mCurrentFragment as HomeFragment).backFromWindowFull()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 10001 from install is handled: on RESULT_OK the install intent is rebuilt
        // from path, otherwise a toast asks the user to turn on unknown-sources installs and
        // retry.
        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                val mFile = File(path)
                val contentUri = FileProvider.getUriForFile(
                    this@MainActivity,
                    "com.evdatec.fileprovider",
                    mFile
                )
                //7.0以上需要添加临时读取权限
                val install = Intent(Intent.ACTION_VIEW)
                install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(contentUri, "application/vnd.android.package-archive")
                startActivity(install)
            } else {
                ToastUtils.showShort("未打开'安装未知来源'开关,无法安装,请打开后重试")
            }
        }
    }
}
