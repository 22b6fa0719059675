/*
 * Uploads every body-fat record not yet marked as uploaded in one batch, wrapped in a JSON object
 * with the user id and family id, through the Hessian U service. On success it marks that same
 * batch as uploaded.
 */
package com.cymetro.wankasportwristlet.common.upload;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.wankahessian.HessianUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class BodyFatTask extends UploadTask<BodyFat> {

	BodyFatTask() {
		// The query ignores the row limit. Integer.MAX_VALUE means a batch can never be full, so
		// UploadService never repeats this task within one run.
		super(UploadService.TYPE_BODY_FAT, Integer.MAX_VALUE);
	}

	@Override
	List<BodyFat> queryData() {
		return BodyFatManager.queryNoUploadBodyFat();
	}

	@Override
	String upload() throws Exception {
		JSONObject obj = new JSONObject();
		obj.put("username", App.getUserId_2());
		obj.put("family_id", FamilyManager.getFamily().getFamilyId());
		JSONArray array =  new JSONArray();
		for (BodyFat bodyFat : getData()) {
			array.put(bodyFat.toJsonObject());
		}
		obj.put("items",array);
		return HessianUtil.getUService().uploadMeasureItems(obj.toString());
	}

	@Override
	void updateFlag(long UpdateTime) {
		BodyFatManager.updateUploadBodyFat(getData());
	}

}
