/*
 * Returns 0 as the preferred index for any parameter passed.
 */
package com.selverio.ml;

import com.selverio.l2m.CWParameter;

public class CWMLPredictPreferredArgumentComponent
{
	public static Integer predictPreferredIndex(CWParameter arg)
	{
		return 0;
	}
}
