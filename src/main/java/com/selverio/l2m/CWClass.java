package com.selverio.l2m;

import java.util.ArrayList;

/**
 * One public class from the jar. enabled stays false until the class predictor sets it, and
 * an_classroute stays null without a non-empty RequestMapping value or path.
 */
public class CWClass {

	private String classname = null;
	private Boolean enabled = false;
	
	public ArrayList<CWConstructor> ctors	= new ArrayList<CWConstructor>();
	public Boolean isAbstract;
	public ArrayList<CWMethod> methods	= new ArrayList<CWMethod>(); 
	public String[] an_classroute = null;
	
	public CWClass() {
		
		this.enabled = false;
	}
	
	public CWClass(String classname) {
		
		this.classname = classname;
		this.enabled = false;
	}

	public String getName() {
		
		return this.classname;
	}

	public void setName(String classname) {
		
		this.classname = classname;
	}

	public Boolean getEnabled() {
		
		return this.enabled;
	}

	public void setEnabled(Boolean enabled) {
		
		this.enabled = enabled;
	}
	
}
