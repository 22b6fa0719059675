/*
 * Uploads GPS sport-section data not yet uploaded, ten sections per batch, as JSON through
 * WankaTask. The small limit means UploadService repeats query, upload and mark until fewer than
 * ten remain.
 */
package com.cymetro.wankasportwristlet.common.upload;

import com.cymetro.wankasportwristlet.entity.SportSections;
import com.cymetro.wankasportwristlet.sql.table.SportSectionsDao;

import java.util.List;

import org.json.JSONException;

class GpsDataTask extends WankaTask<SportSections> {

    protected GpsDataTask() {
        super(UploadService.TYPE_GPS, 10);
    }

    @Override
    protected String getJsonString() throws JSONException {
        return SportSectionsDao.getGpsJson(getData()).toString();
    }

    @Override
    List<SportSections> queryData() {
        return SportSectionsDao.getAllNoUploadGpsData(getMaxRow());
    }

    @Override
    void updateFlag(long UpdateTime) {
        SportSectionsDao.updateUploadState(getData());
    }

}
