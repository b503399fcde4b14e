package com.evdatec.modules.foodie

/**
 * 更新美食厨神学院浏览量的事件
 */
class FoodieCollegeDetailLookNumberEvent(var foodieCollegeId: Long, var lookNumber: String)
