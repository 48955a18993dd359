/*
 * Binder stub handed out by BmobIMService. Its init call creates the BmobIMClient singleton from
 * the service context only when none exists, so later calls only log.
 */
package cn.bmob.newim.core.service;

import android.content.Context;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.aidl.IConnectStub;
import cn.bmob.newim.util.IMLogger;

/**
 * 
 * @ClassName: ConnectStub
 * @Description:  存根实现，用来启动IM中的一些动作
 */
public class ConnectStub extends IConnectStub {
	
	private Context context;
	
	public ConnectStub(Context context){
		this.context = context;
	}

	@Override
	public void init() {
		if( BmobIMClient.getInstance() == null ){
			IMLogger.info("ConnectStub-->BmobIMClient is null,Initializing");
			BmobIMClient.init(context);
		}else{
			IMLogger.info("ConnectStub-->Initialized");
		}
	}

}
