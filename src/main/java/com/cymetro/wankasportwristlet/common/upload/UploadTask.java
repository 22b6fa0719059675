/*
 * Base for own-server upload jobs. It holds a type code, a maximum batch size, and the current
 * batch that UploadService sets between queryData, upload and updateFlag.
 */
package com.cymetro.wankasportwristlet.common.upload;

import java.util.List;

public abstract class UploadTask<T> {
    private List<T> mData;
    private int mType;
    private int mMaxRow;

	UploadTask(int type,int maxRow){
        this.mType=type;
        this.mMaxRow=maxRow;
    }

    public int getType() {
        return mType;
    }

    public int getMaxRow() {
        return mMaxRow;
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> list) {
        this.mData=list;
    }


	abstract List<T> queryData();
	abstract String upload() throws Exception;
	abstract void updateFlag(long UpdateTime);
}
