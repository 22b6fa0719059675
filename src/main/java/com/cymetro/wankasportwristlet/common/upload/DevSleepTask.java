/*
 * Uploads device sleep records not yet uploaded, at most 9999999 per query, as JSON through
 * WankaTask. On success it stamps those rows with the server's upload time.
 */
package com.cymetro.wankasportwristlet.common.upload;

import com.cymetro.wankasportwristlet.entity.Sleep_Info_Struct;
import com.cymetro.wankasportwristlet.sql.table.SleepDBManager;

import java.util.List;

import org.json.JSONException;

class DevSleepTask extends WankaTask<Sleep_Info_Struct> {

	protected DevSleepTask() {
		super(UploadService.TYPE_DEV_SLEEP,9999999);
	}

	@Override
	protected String getJsonString() throws JSONException {
		return SleepDBManager.getJson(getData()).toString();
	}

	@Override
	List<Sleep_Info_Struct> queryData() {
		return SleepDBManager.getAllNoUploadData(getMaxRow());
	}

	@Override
	void updateFlag(long UpdateTime) {
		// Only this task passes the server-supplied time on to the table update.
		SleepDBManager.updateSleepUploadSign2(getData(),UpdateTime);
	}

}
