/*
 * Holds one reflected parameter: its type names, its flags and its Spring parameter names. For
 * object types it also holds the public constructors of its type and a predicted preferred one.
 */
package com.selverio.l2m;

import java.util.ArrayList;

public class CWParameter {

	public String name;
	public String type;
	public String JavaType;
	public String JavaScriptType;
	public int mods;
	public Boolean isImplicit;
	public Boolean isNamePresent;
	public Boolean isSynthetic;
	public ArrayList<CWConstructor> argsigns;
	public String an_name;
	public String an_pname;
	public String an_defaultvalue;
	/**
	 * Set only when argsigns is non-empty, and otherwise null.
	 */
	public Integer pasigindex;
	
	public CWParameter(String param) {
		
		this.name = param;
		this.argsigns = new ArrayList<CWConstructor>();
	}

	public CWParameter() {

		this.argsigns = new ArrayList<CWConstructor>();
	}


}
