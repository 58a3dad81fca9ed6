/*
 * Keeps client state values as string pairs in memory, seeded from a file and written back to it.
 * read sets the file name and loads once with no age check; reload loads again under an optional
 * age limit, setValue and setIntValue change the map, and save rewrites the whole file from the
 * map. The public methods share the map under the object's lock; _initial itself is unsynchronized
 * and is reached only from read, before the object is returned, or from the synchronized reload.
 */
package com.pt.client.conf;

import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 保存各种状态的类
 * 
 */
public class Status
{
	/**
	 * 客户端当前使用的身份，即ID
	 */
	public static final String PROP_USER = "user";
	/**
	 * 客户端状态
	 */
	public static final String PROP_STATUS = "status";
	/**
	 * 登录服务器的时间
	 */
	public static final String PROP_LOGIN_TIME = "logintime";
	/**
	 * 在线时长
	 */
	public static final String PROP_ONLINE_TIME = "onlinetime";
	/**
	 * 请求任务次数
	 */
	public static final String PROP_ASK_TASK_COUNT = "asktask";
	/**
	 * 完成的任务数
	 */
	public static final String PROP_FINISH_TASK_COUNT = "finishtask";
	/**
	 * 已经发送的任务个数
	 */
	public static final String PROP_SENT_TASK_COUNT = "senttask";
	/**
	 * 超时未完成任务
	 */
	public static final String PROP_OVERTIME_TASK_COUNT = "overtimetask";
	/**
	 * 待发送任务
	 */
	public static final String PROP_WAIT_TASK_COUNT = "waittask";
	/**
	 * 发送错误数
	 */
	public static final String PROP_SENT_ERROR_COUNT = "senterror";

	/**
	 * key-value对
	 */
	Map<String, String> kvs = new HashMap<String, String>();
	/**
	 * 文件名
	 */
	String filename;

	/**
	 * 创建该类的一个对象
	 * 
	 * @param fileName
	 */
	public static Status read(String fileName)
	{
		Status ret = new Status();
		ret.filename = fileName;
		// The result of _initial is ignored, so a missing or unreadable file yields an object with
		// an empty map.
		ret._initial(0);
		return ret;
	}

	/**
	 * 初始化属性
	 * 
	 * @param timeout
	 *            文件过期时间(毫秒), 不大于0时不检查
	 */
	boolean _initial(long timeout)
	{
		// Returns false without touching the map when the file is missing or, for a positive
		// timeout, was last modified more than timeout ms ago; a file modified 1000 ms ago with
		// timeout 500 gives false.
		File f = new File(filename);
		if (!f.exists())
		{
			return false;
		}
		if (timeout > 0)
		{
			long time = f.lastModified();
			if ((time + timeout) < System.currentTimeMillis())
			{
				return false;
			}
		}
		try
		{
			// Only the ten PROP_ keys are copied, each only when present, so a reload overwrites
			// those keys but never removes keys set earlier or through setValue.
			PropertiesConf conf = PropertiesConf.getInstance(filename, "gbk");
			String tmp = conf.getProp(Status.PROP_ASK_TASK_COUNT);
			if (tmp != null)
			{
				kvs.put(Status.PROP_ASK_TASK_COUNT, tmp);
			}
			tmp = conf.getProp(Status.PROP_FINISH_TASK_COUNT);
			if (tmp != null)
			{
				kvs.put(Status.PROP_FINISH_TASK_COUNT, tmp);
			}
			tmp = conf.getProp(Status.PROP_LOGIN_TIME);
			if (tmp != null)
			{
				kvs.put(Status.PROP_LOGIN_TIME, tmp);
			}
			tmp = conf.getProp(Status.PROP_ONLINE_TIME);
			if (tmp != null)
			{
				kvs.put(Status.PROP_ONLINE_TIME, tmp);
			}
			tmp = conf.getProp(Status.PROP_OVERTIME_TASK_COUNT);
			if (tmp != null)
			{
				kvs.put(Status.PROP_OVERTIME_TASK_COUNT, tmp);
			}
			tmp = conf.getProp(Status.PROP_SENT_ERROR_COUNT);
			if (tmp != null)
			{
				kvs.put(Status.PROP_SENT_ERROR_COUNT, tmp);
			}
			tmp = conf.getProp(Status.PROP_SENT_TASK_COUNT);
			if (tmp != null)
			{
				kvs.put(Status.PROP_SENT_TASK_COUNT, tmp);
			}
			tmp = conf.getProp(Status.PROP_STATUS);
			if (tmp != null)
			{
				kvs.put(Status.PROP_STATUS, tmp);
			}
			tmp = conf.getProp(Status.PROP_USER);
			if (tmp != null)
			{
				kvs.put(Status.PROP_USER, tmp);
			}
			tmp = conf.getProp(Status.PROP_WAIT_TASK_COUNT);
			if (tmp != null)
			{
				kvs.put(Status.PROP_WAIT_TASK_COUNT, tmp);
			}
		} catch (Exception e)
		{
			// Keys copied before the failure stay in the map.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 清空所有的状态
	 */
	public synchronized void clear()
	{
		kvs.clear();
	}

	/**
	 * 重新装载状态文件中的属性
	 * 
	 * @throws Exception
	 */
	public synchronized boolean reload(long timeout) throws Exception
	{
		return _initial(timeout);
	}

	/**
	 * 根据PROP_..., 取得状态值
	 * 
	 * @param prop
	 *            PROP_...
	 * @return 状态值
	 * @throws Exception
	 */
	public synchronized String getValue(String prop) throws Exception
	{
		return kvs.get(prop);
	}

	/**
	 * 根据PROP_..., 取得状态值
	 * 
	 * @param prop
	 *            PROP_...
	 * @return 状态值
	 * @throws Exception
	 */
	public synchronized int getIntValue(String prop) throws Exception
	{
		// An absent key gives -1; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		String ret = kvs.get(prop);
		if (ret == null)
		{
			return -1;
		}
		return Integer.valueOf(ret);
	}

	/**
	 * 设置状态值
	 * 
	 * @param prop
	 *            PROP_...
	 * @param value
	 *            要存储的值
	 */
	public synchronized void setValue(String prop, String value)
	{
		kvs.put(prop, value);
	}

	/**
	 * 设置状态值
	 * 
	 * @param prop
	 *            PROP_...
	 * @param value
	 *            要存储的值
	 */
	public synchronized void setIntValue(String prop, int value)
	{
		kvs.put(prop, String.valueOf(value));
	}

	/**
	 * 保存状态
	 * 
	 * @throws Exception
	 */
	public synchronized void save() throws Exception
	{
		// Truncates and rewrites the file in GBK, one key=value line per entry ending in CRLF, in
		// HashMap iteration order; keys present in the file but never loaded into the map are
		// lost.
		PrintStream out = new PrintStream(filename, "gbk");
		Iterator<Map.Entry<String, String>> iter = kvs.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, String> en = iter.next();
			out.print(en.getKey() + "=" + en.getValue() + "\r\n");
		}
		out.close();
	}
}
