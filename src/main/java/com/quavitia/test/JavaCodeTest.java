/*
 * Standalone main that prints the results of a few Gson, HashMap and substring calls to standard
 * output.
 */
package com.quavitia.test;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaCodeTest {
	public static void main(String[] args) throws Exception{
		System.out.println("*************************************************测试JSON解析**********************************************************");
		// List<Integer>类型转JSON
		List<Integer> list = new ArrayList<Integer>();
		list.add(1);
		list.add(2);
		list.add(3);
		Gson gson = new Gson();
		String json = gson.toJson(list);// [1,2,3]
		System.out.println("json字符串:"+json);
		//JSON字符串转List<Integer>类型
		List<Integer> list2 = gson.fromJson(json, new  TypeToken<List<Integer>>(){}.getType());
		System.out.println("json字符串元素:"+list2.get(1));
		Map<String,String> testMap = new HashMap<String,String>();
		testMap.put("ha1","1");
		testMap.put("ha2","1");
		String b = testMap.get("ha1");
		System.out.println("map输出:"+b);
		// A missing key returns null, which prints as "map输出:null".
		String c = testMap.get("ha3");
		System.out.println("map输出:"+c);
				
		String str = "1417402167	m.jipiao.homepage	107	{}";
		// The string starts with ten digits and a separator. Ending at 9 prints the first nine
		// digits, at 10 all ten, and at 11 the ten digits plus the separator.
		String haha = str.substring(0, 9);
		System.out.println(haha);
		
		String haha1 = str.substring(0, 10);
		System.out.println(haha1);
		String haha2 = str.substring(0, 11);
		System.out.println(haha2);
		
		
		System.out.println("*************************************************测试JSON解析**********************************************************");
		System.out.println("*************************************************测试**********************************************************");
		System.out.println("*************************************************测试**********************************************************");
		System.out.println("*************************************************测试正则表达式**********************************************************");
	}
}
