/*
 * Reports every CWClass as enabled: predict ignores its argument and returns true.
 */
package com.selverio.ml;

import com.selverio.l2m.CWClass;

public class CWMLPredictEnableClass
{
	public Boolean predict(CWClass cl)
	{
		return true;
	}
}
