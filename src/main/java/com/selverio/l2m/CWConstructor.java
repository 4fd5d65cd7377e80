/*
 * One call signature: the ordered parameter list of a constructor or method, with its modifier
 * flags.
 */
package com.selverio.l2m;

import java.util.ArrayList;

public class CWConstructor {

	public ArrayList<CWParameter> args;
	public Boolean isStatic;
	public Boolean isAbstract;
	
	public CWConstructor() {
		
		this.args = new ArrayList<CWParameter>();
	}
	
}
