/*
 * Supplies upload() for tasks that send their batch as a JSON string, tagged with the task's type
 * and the user id, through HessianUtil's R service.
 */
package com.cymetro.wankasportwristlet.common.upload;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.wankahessian.HessianUtil;

import org.json.JSONException;

abstract class WankaTask<T>extends UploadTask<T>{
    WankaTask(int type, int maxRow) {
        super(type, maxRow);
    }

    @Override
	String upload() throws Exception {
		 return HessianUtil.getRService().addLoadData(getType(),  getJsonString(), "10086", App.getUserId_2());
	}

    protected abstract String getJsonString()throws JSONException;
}
