/*
 * Uploads device sport records not yet uploaded, in batches of at most 100, as JSON through
 * WankaTask. A full batch makes UploadService run this task again, so a larger backlog drains over
 * several requests.
 */
package com.cymetro.wankasportwristlet.common.upload;

import com.cymetro.wankasportwristlet.entity.Sport_Info_Struct;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;

import java.util.List;

import org.json.JSONException;

class DevSportTask extends WankaTask<Sport_Info_Struct> {

	protected DevSportTask() {
		super(UploadService.TYPE_DEV_SPORT,100);
	}

	@Override
	protected String getJsonString() throws JSONException {
		return SportDBManager.getJson(getData()).toString();
	}

	@Override
	List<Sport_Info_Struct> queryData() {
		return SportDBManager.getAllNoUploadData(getMaxRow());
	}

	@Override
	void updateFlag(long UpdateTime) {
		SportDBManager.updateSportUploadSign2(getData());
	}

}
