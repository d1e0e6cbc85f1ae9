/*
 * Handles the server-address reply for one batch item. A reply with code 1 and non-null data marks
 * the item as uploading, refreshes its row and passes the reply, item, type and view on to the
 * activity's upload step. A null reply, any other code, or missing data all go to the activity's
 * upload failure handler with the same view and item.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View

import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean

class UploadCallback(
    private val item: FileInForBean,
    private val activity: PiLiangActivity,
    private val type: String,
    private val view: View
) : (ServiceAddressBean?) -> Unit {

    override fun invoke(serviceAddressBean: ServiceAddressBean?) {
        handleResponse(serviceAddressBean)
    }

    private fun handleResponse(serviceAddressBean: ServiceAddressBean?) {
        if (serviceAddressBean != null) {
            when {
                serviceAddressBean.code == 1 -> {
                    if (serviceAddressBean.data != null) {
                        // 标记为上传中并刷新该项
                        item.status = 1
                        // The row is found by item.getMindex(), which must equal its adapter
                        // position; setting status 1 first makes the rebound row show the upload
                        // layout and makes its icon follow the cancel-upload branch.
                        activity.getListAdapter()?.notifyItemChanged(item.getMindex())

                        activity.uploadFile(serviceAddressBean, item, type, view)
                    } else {
                        activity.handleUploadFailure(view, item)
                    }
                }

                else -> {
                    activity.handleUploadFailure(view, item)
                }
            }
        } else {
            activity.handleUploadFailure(view, item)
        }
    }
}
