/*
 * Picks an HTTP verb for a Java method: a void return gives put, and any parameter that is neither
 * primitive nor a wrapper gives post. More than one constructor in ctors, or a single one taking
 * arguments, also gives post; otherwise the result is get. Post verdicts based on constructors
 * also append a hint to the caller's list.
 */
package com.selverio.ml;

import com.selverio.l2m.CWConstructor;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class CWMLPredictRESTmethod
{
	public CWMLPredictRESTmethod()
	{
		
	}
	
	public static boolean isPrimitiveWrapper(Class<?> objClass)
	{
		// Primitive types such as int pass too, so int and Integer are treated alike.
		if(objClass.isPrimitive())
			return true;
			
		if ((objClass == Byte.class) ||
			(objClass == Short.class) ||
			(objClass == Integer.class) ||
			(objClass == Long.class) ||
			(objClass == Float.class) ||
			(objClass == Double.class) ||
			(objClass == Boolean.class) ||
			(objClass == Character.class))
			return true;
		else
			return false;
	}


	public String predictroutetype(Method m, ArrayList<CWConstructor> ctors, ArrayList<String> hints)
	{
		// This check runs first, so a void method whose parameters are objects still gets put, not
		// post.
		if(m.getReturnType().getName().contains("void"))
		{
			return "put";
		}
		
		Class<?>[] pType  = m.getParameterTypes();
		
		//Must be primitives, otherwise post----------------------
		for (int i = 0; i < pType.length; i++)
		{
			if (!isPrimitiveWrapper(pType[i]))
				return "post";
		}
		//---------------------------------------------------------
		
		//constructors, if not default, then post-----------------
		if(ctors.size() > 1)
		{
			// Hints are only appended here, so the list must be non-null and gathers entries
			// across calls.
			hints.add("Java class has multiple constructors. Use default constructor for stateless classes");
			return "post";
		}
		// No public constructor (interface, enum, static helpers) leaves none to judge.
		if(ctors.size() == 1 && ctors.get(0).args.size() > 0)
		{
			hints.add("Java class has non-default constructor. Use default constructors for stateless classes");
			return "post";
		}
		//---------------------------------------------------------
		
		return "get";
	}

	public Boolean predictmethodenabled(Method m)
	{
		
		return true;
	}
	
}
