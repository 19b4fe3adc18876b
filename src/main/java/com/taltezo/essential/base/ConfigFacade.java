/*
 * Static front for the CloudConfigInfo registered by EssentialImpl.registerInfo. Each query
 * forwards to it and returns false or null while none is set.
 */
package com.taltezo.essential.base;

import com.taltezo.essential.api.CloudConfigInfo;

public final class ConfigFacade {

	protected static CloudConfigInfo delegate;

	public static void setDelegate(CloudConfigInfo delegate) {
		ConfigFacade.delegate = delegate;
	}

	public static boolean isEnabled() {
		return (delegate == null) ? false
				: delegate.isEnabled();
	}

	/**
	 * Returns the delegate's getAppId result.
	 */
	public static String getProcessName() {
		return (delegate == null) ? null
				: delegate.getAppId();
	}

	public static String getProduct() {
		return (delegate == null) ? null
				: delegate.getExtra();
	}

	public static String getChannel() {
		return (delegate == null) ? null
				: delegate.getToken();
	}


	public static boolean isServiceEnabled() {
		return (delegate == null) ? false
				: delegate.isReady();
	}
}
