/*
 * Remote record service; getDataMaxUploadTime receives the comma-separated second timestamps built
 * in HessianThreadHelper.
 */
package com.cymetro.wankasportwristlet.wankahessian;

@SuppressWarnings("unused")
public interface RService {
	
	String getDataMaxUploadTime(int uploadType,String time,String username);
	
	String getData(String json);
	
	String addLoadData(int uploadtype,String recordJson,String messageJson,String purchaseJson);

	

}
