package com.hongganju.s.mail.util;

import java.util.Properties;

/**
 * 邮件测试用的属性：cloneSystemProp() 复制一份系统属性作为所有邮件任务共用的基础属性，
 * cloneHGJProp() 为每个任务复制这份基础属性
 */
public class PropUtil {
	
	private static Properties hgjProp = new Properties();

	public static Properties cloneSystemProp() {
		// Replaces the shared base. Tasks cloned afterwards see the new snapshot, and until this
		// runs cloneHGJProp returns an empty copy.
		hgjProp = (Properties) System.getProperties().clone();
		return hgjProp;
	}
	
	public static Properties cloneHGJProp() {
		// A shallow copy, so entries added to it do not touch the base.
		return (Properties) hgjProp.clone();
	}
}
