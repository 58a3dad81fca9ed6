/*
 * Keeps, for each traced target address, the hop addresses of the last route seen, and tells the
 * traceroute probe whether a new successful route differs from it. The map is static, so every
 * caller in the process shares it. The first route for a target is stored and reported as
 * unchanged. Later calls compare it hop by hop with the stored route and store the new route
 * whenever they report a change.
 */
package com.pt.nt.probe.traceroute;

import com.hongganju.communication.data.reportData.nt.NTTracerouteItem;

import java.util.HashMap;
import java.util.List;

/*
 * 记录每一个IP其上一次跳的ip情况
 */
public class TracerouteMapper {

	/**
	 * Key is the resolved target address; value is the hop host IPs in hop order, or null when the
	 * stored route was empty.
	 */
	private static HashMap<String, String[]>	map			= new HashMap<String, String[]>();
	private static TracerouteMapper			_instance	= null;

	public static TracerouteMapper getInstance()
	{
		if (TracerouteMapper._instance == null) {
			_instance = new TracerouteMapper();
		}
		return _instance;
	}

	/*
	 * 是否改变
	 */
	public boolean isRouteChanged(String target, List<NTTracerouteItem> route)
	{
		String[] strs = null;
		// Only the lookup and the first insert run under the lock; the comparison below works on
		// the fetched array, and update takes the lock again to store.
		synchronized (map)
		{
			if (!map.containsKey(target)) {
				strs = TracerouteMapper.getArray(route);
				map.put(target, strs);
				return false;
			}
			strs = map.get(target);
		}

		if (strs == null) {
			// 为空
			if (route == null || route.size() == 0) {
				return false;
			}
			// 不为空，说明有变化，更新
			else {
				update(target, route);
				return true;
			}
		}

		// 路径不为空
		if (route == null || route.size() == 0) {
			update(target, route);
			return true;
		}

		// A different hop count is a change on its own, e.g. 8 stored hops against 9 new ones.
		if (route.size() != strs.length) {
			update(target, route);
			return true;
		}

		for (int i = 0; i < strs.length; i++) {
			try {
				// Hops are compared as text, so a hop shown as "*" one time and as an address the
				// next counts as a change.
				if (strs[i].equals(route.get(i).getHostIP())) {
					continue;
				}
				// 有不同，则说明改变了
				else {
					update(target, route);
					return true;
				}
			} catch (Exception e) {
				// A null host IP on either side makes the comparison throw, and that case is also
				// treated as a change and stored.
				update(target, route);
				return true;
			}

		}

		// 没有改变
		return false;
	}

	private static void update(String target, List<NTTracerouteItem> route)
	{
		synchronized (map)
		{
			String[] strs = TracerouteMapper.getArray(route);
			map.put(target, strs);
		}
	}

	/**
	 * Null or empty routes become null rather than an empty array, which is the case the strs ==
	 * null branch handles.
	 */
	private static String[] getArray(List<NTTracerouteItem> route)
	{
		if (route == null || route.size() == 0) {
			return null;
		}
		String[] routes = new String[route.size()];
		for (int i = 0; i < route.size(); i++) {
			routes[i] = route.get(i).getHostIP();
		}
		return routes;
	}
}
