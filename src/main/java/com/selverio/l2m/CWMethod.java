/*
 * Holds one public method as read by reflection: its return type, its modifiers, the attributes
 * copied from a Spring RequestMapping, a predicted route type and enabled flag, and its argument
 * signatures.
 */
package com.selverio.l2m;

import java.util.ArrayList;

public class CWMethod {

	private String name;
	private Boolean enabled;
	public String methodtype;
	public String returntype;
	public Boolean isStatic;
	public Boolean isAbstract;
	/**
	 * Each an_ array stays null unless the matching annotation attribute is non-empty.
	 */
	public String[] an_route = null;
	/**
	 * Lower-case name of the first request method listed in the annotation, such as "post".
	 */
	public String an_method = null;
	public String[] an_headers = null;
	public String[] an_params = null;
	public String[] an_consumes = null;
	public String[] an_produces = null;
	public String[] an_path = null;
	/**
	 * For methods built by getMethod, this holds a single entry that wraps the method's
	 * parameters.
	 */
	public ArrayList<CWConstructor> argsigns;
	public ArrayList<String> hints;
	
	public String getName() {
		
		return this.name;
	}
	
	public CWMethod(String name) {
		
		this.name = name;
		this.argsigns = new ArrayList<CWConstructor>();
		this.hints = new ArrayList<String>();
	}
	
	public CWMethod() {
		
		this.argsigns = new ArrayList<CWConstructor>();
	}

	public void setName(String name) {
		
		this.name = name;
	}

	public Boolean getEnabled() {
		
		return this.enabled;
	}

	public void setEnabled(Boolean enabled) {
		
		this.enabled = enabled;
	}
	
}
