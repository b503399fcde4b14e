package com.evdatec

/**
 * 这个文件的用来放关键字等常量的
 */

/**
 * 底部导航的 位置
 */
const val VALUE_BOTTOM_POSITION_HOME = 0
/**
 * Bottom navigation positions run 0 to 4 in tab order.
 */
const val VALUE_BOTTOM_POSITION_PINZHUAN=1
const val VALUE_BOTTOM_POSITION_SHOW=2
const val VALUE_BOTTOM_POSITION_CART= 3
const val VALUE_BOTTOM_POSITION_MINE=4


/**
 * These keys are SharedPreferences names; renaming one loses values already saved under the old
 * string.
 */
const val KEY_SP_USER="key_sp_user"//用户的sp的key
const val KEY_USER_PWD="key_user_pwd"//密码
const val KEY_SEARCH_NAME="key_name"//搜索的传值key



/**
 * 用户内容是选植还是轻食
 * 0是植  1是轻食
 */
const val VALUE_SHUCAI=0
const val VALUE_QINGSHI=1

const val KEY_BOTTOM_SELECT_POSITION = "key_bottom_select_position"//用来接收底部导航选中位置

/**
 * Each result code is its request code plus 10 (101 and 111, 201 and 211, and so on). Keep request
 * codes distinct so onActivityResult can tell callers apart.
 */
const val REQUEST_CODE_LOGIN = 101//请求去登陆
const val RESULT_CODE_LOGIN_SUCCEED = 111//登陆成功


/**
 * 设置密码
 */
const val REQUEST_CODE_SET_PWD = 201//请求设置密码
const val RESULT_CODE_SET_PWD = 211//设置成功



/**
 * 展示 中的详情
 *
 */
const val REQUEST_CODE_SHOW_DETAIL = 501//详情
const val RESULT_CODE_SHOW_DETAIL = 511//详情


/**
 * 修改标题
 *
 */
const val REQUEST_CODE_TITLE = 401//标题
const val RESULT_CODE_TITLE = 411//标题
const val KEY_CONTENT="key_content"//用来接收传过来的内容
const val KEY_TITLE="KEY_TITLE"//用来接收传过来的标题

/**
 * 修改昵称
 *
 */
const val REQUEST_CODE_NICK_NAME = 601//昵称
const val RESULT_CODE_NICK_NAME = 611//昵称



/**
 * 修改宣传语
 *
 */
const val REQUEST_CODE_SLOGAN = 701//宣传语
const val RESULT_CODE_SLOGAN = 711//宣传语


/**
 * 修改我的优惠券的关键字
 *
 */
const val REQUEST_CODE_COUPON = 901//优惠券
const val RESULT_CODE_COUPON = 911//优惠券
const val KEY_POSITION="key_position"//接受上一个界面传下来的位置
const val KEY_ID="key_id"

/**
 * 内容
 */
const val REQUEST_CODE_CONTENT = 301//请求内容
const val RESULT_CODE_CONTENT = 311//内容



/**
 * 修改快递地址
 */
const val REQUEST_CODE_SHOW_ADD = 801//请求
const val RESULT_CODE_SHOW_ADD = 811


/**
 * 支付备注
 */
const val REQUEST_CODE_PAY_REMARKS = 1001//请求
const val KEY_TYPE = "key_type"//类型
const val KEY_SHOW_PLAY_VIDEO_WITHOUT_WIFI = "key_show_play_video_without_wifi"//是否播放
