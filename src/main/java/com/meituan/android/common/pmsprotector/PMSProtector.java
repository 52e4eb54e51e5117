/*
 * Reads, by reflection, a field from a static instance of a class whose name is Base64-decoded. If
 * that field holds a dynamic Proxy whose invocation handler's class name contains two decoded
 * substrings, pmsinfo is set to 3.
 */
package com.meituan.android.common.pmsprotector;

import android.util.Base64;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PMSProtector {

    private static int pmsinfo=0;
    public static void lsPMS()
    {
    	try{
		    String pmsaddr = "YW5kcm9pZC5hcHAuQWN0aXZpdHlUaHJlYWQ=";
		    	Class<?> targetClass =Class.forName(new String(Base64.decode(pmsaddr, 0)));
		    final Method currentActivityThreadMethod = targetClass.getDeclaredMethod("currentActivityThread");
		    final Object currentActivityThread = currentActivityThreadMethod.invoke(null);
		    Field targetField = targetClass.getDeclaredField(new String(Base64.decode("c1BhY2thZ2VNYW5hZ2Vy", 0)));
		    // getDeclaredField can return a non-public field, so access checks are lifted before
		    // reading it.
		    targetField.setAccessible(true);
		    Object fieldValue  = targetField.get(currentActivityThread);
		    if(fieldValue instanceof Proxy)
		    {
		    	Object obj = Proxy.getInvocationHandler(fieldValue);
		    	String classname = obj.getClass().getName();

		    	if (classname.length() > 0 && classname.contains(new String(Base64.decode("dmlydHVhbA==", 0))) && classname.contains(new String(Base64.decode("aG9vaw==", 0)))) {
		    		pmsinfo=3;
		    	}
		    }	
    	}catch (Throwable e){
    		// A missing class, method or field ends the check here and leaves pmsinfo as it was.
    		e.printStackTrace();
    	}	
    }

}
