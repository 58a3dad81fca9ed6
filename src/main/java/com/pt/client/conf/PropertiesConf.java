/*
 * Wraps a Properties table that getInstance loads once from a file in a given or default charset.
 * Every typed getter reads the raw string through getProp and converts it. The list getters first
 * cut the value with split, then convert each piece the same way. A missing key gives null from
 * getProp and the list getters, while the single numeric getters throw on it.
 */
package com.pt.client.conf;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * properties配置文件读取，getProp返回String,getIntProp返回int,
 * 多值项按传入的分隔符拆分，第二个字符为x或X的数值按十六进制解析
 */
public class PropertiesConf {

//======================成员=====================
	Properties ps;
	
//======================方法=====================

	public String getProp(String key){
		return ps.getProperty(key);
	}
	
	/**
	 * 获取针对key的int内容
	 * @param key
	 * @return
	 */
	public int getIntProp(String key){
		String val = this.getProp(key);
		// A null value, from a missing key, throws NullPointerException at length(). Only the
		// second character is checked: "0x1F" becomes substring "1F", which is 31. "-0x10" is
		// parsed as decimal and throws. "0xFFFFFFFF" overflows int and throws
		// NumberFormatException.
		if(val.length() > 1 && (val.charAt(1) == 'x' || val.charAt(1) == 'X')){
			return Integer.valueOf(val.substring(2),16);
		}
		return Integer.valueOf(val);
	}
	
	public long getLongProp(String key){
		String val = this.getProp(key);
		// Same hex rule as getIntProp but with long range, so "0xFFFFFFFF" gives 4294967295 here.
		if(val.length() > 1 && (val.charAt(1) == 'x' || val.charAt(1) == 'X')){
			return Long.valueOf(val.substring(2),16);
		}
		return Long.valueOf(val);
	}
	
	public float getFloatProp(String key){
		return Float.valueOf(this.getProp(key));
	}
	
	/**
	 * 获取针对key的String内容，以ds间隔
	 * @param key
	 * @return
	 */
	public List<String> getProps(String key,char ds){
		String v = getProp(key);
		// A missing key gives null, not an empty list, and the int, long and float list getters
		// pass that null on.
		if(v==null) return null;
		return split(v,ds);
	}
	
	/**
	 * 获取针对key的int内容，以ds间隔
	 * @param key
	 * @return
	 */
	public List<Integer> getIntProps(String key,char ds){
		List<String> ss = getProps(key,ds);
		if(ss == null) return null;
		List<Integer> ret = new LinkedList<Integer>();
		for(String s : ss){
			// Each piece is converted exactly as getIntProp converts a single value. Spaces are
			// not trimmed, so "1, 2" split on ',' yields " 2", which Integer.valueOf rejects.
			if(s.length() > 1 && (s.charAt(1) == 'x' || s.charAt(1) == 'X')){
				ret.add(Integer.valueOf(s.substring(2), 16));
			}else{
				ret.add(Integer.valueOf(s));
			}
		}
		return ret;
	}
	
	public List<Long> getLongProps(String key,char ds){
		List<String> ss = getProps(key,ds);
		if(ss == null) return null;
		List<Long> ret = new LinkedList<Long>();
		for(String s : ss){
			if(s.length() > 1 && (s.charAt(1) == 'x' || s.charAt(1) == 'X')){
				ret.add(Long.valueOf(s.substring(2), 16));
			}else{
				ret.add(Long.valueOf(s));
			}
		}
		return ret;
	}
		
	public List<Float> getFloatProps(String key,char ds){
		List<String> ss = getProps(key,ds);
		if(ss == null) return null;
		List<Float> ret = new LinkedList<Float>();
		for(String s : ss){
			ret.add(Float.valueOf(s));
		}
		return ret;
	}
	
	
	/**
	 * The reader is closed after loading.
	 */
	public static  PropertiesConf getInstance(String filename,String encode) throws Exception{
		Properties ps = new Properties();
		// An unknown charset name throws UnsupportedEncodingException before anything is loaded.
		try(InputStreamReader in = new InputStreamReader(new FileInputStream(filename),encode)){
			ps.load(in);
		}
		PropertiesConf ret = new PropertiesConf();
		ret.ps = ps;
		return ret;
	}
	
	public static  PropertiesConf getInstance(String filename) throws Exception{
		return getInstance(filename,Charset.defaultCharset().name());
 	}
	
	/**
	 * Empty pieces are dropped. "a,,b," with ',' gives [a, b]: after "a", the next scan stops at
	 * once on the second comma and adds nothing, and the loop ends after "b" because c passes the
	 * end. An empty string gives an empty list.
	 */
	public static List<String> split(String str,char delimiter){
		List<String> ret = new ArrayList<String>();
		int c = 0;
		int end = str.length();
		int f;
		while(c < end){
			f = c;
			while(f < end && str.charAt(f) != delimiter){
				f++;
			}
			if(f!=c){
				ret.add(str.substring(c,f));
			}
			c = f+1;
		}
		return ret;		
	}

}
