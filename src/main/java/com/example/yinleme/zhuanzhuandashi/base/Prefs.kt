/*
 * Wraps the private SharedPreferences file config with typed getters and setters. Writes use
 * apply, so they return before the data reaches disk.
 */
package com.example.yinleme.zhuanzhuandashi.base

import android.content.Context

class Prefs(context: Context) {
    private val sp = context.getSharedPreferences("config", Context.MODE_PRIVATE)
    fun getInt(key: String, def: Int) = sp.getInt(key, def)
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()
    fun getBoolean(key: String, def: Boolean) = sp.getBoolean(key, def)
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
}
