/*
 * Loads every public class from a jar through reflection and returns a pretty-printed JSON
 * description built from the CW model classes. reflectJarFile first fills the two static type
 * maps, then loads the classes. For each class it reads the RequestMapping route, the public
 * constructors (getClassConstructors) and the public declared methods (getClassMethods, then
 * getMethod). Each parameter passes through getParameter, which for object types recurses through
 * getParameterConstructors and getParameterConstructor into the constructors of the parameter's
 * type. Predictors from the ml package set the method type, the method and class enabled flags and
 * a preferred constructor index, and caught failures skip only the class or member involved.
 */
package com.selverio.l2m;

import com.selverio.ml.CWMLPredictEnableClass;
import com.selverio.ml.CWMLPredictPreferredArgumentComponent;
import com.selverio.ml.CWMLPredictRESTmethod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

public class SelveRioDiscover {

    /**
     * Maps a reflected type name to a Java name. Only reflectJarFile fills it, so a lookup made
     * before that call returns the name unchanged.
     */
    private static HashMap<String, String> mapJava = new HashMap<String, String>();
    /**
     * Maps a type name to a JavaScript type. reflectJarFile fills it, and any miss gives "object".
     */
    private static HashMap<String, String> mapJavaScript = new HashMap<String, String>();

    <E extends RuntimeException> void genericThrow() throws E {}

    /**
     * Replaces the file's content with str, written through FileWriter in the platform default
     * charset.
     */
    public static void writeFile(String fileName, String str) throws IOException {

        BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));

        writer.write(str);
        writer.close();

    }   
    /**
     * Lists the public constructors of a parameter's type in the nested form built by
     * getParameterConstructor, so recursion stops at primitive, java.lang and self-typed
     * parameters. Any Throwable, an Error included, ends the scan and returns what was collected
     * so far.
     */
    public static ArrayList<CWConstructor> getParameterConstructors(Class c) {
    	
        ArrayList<CWConstructor> ctors	= new ArrayList<CWConstructor>();

        try {
        	
            Constructor<?>[] allConstructors = c.getDeclaredConstructors();

            for (Constructor<?> constructor: allConstructors) {

                if (!Modifier.isPublic(constructor.getModifiers())) {

                    continue;

                }
                
                ctors.add(getParameterConstructor(constructor, c));
            }
            
        } catch(Throwable e) {
        }
        
        return ctors;
    }
    
    /**
     * Builds the CWParameter for one reflected parameter: its generic type name, the mapped Java
     * and JavaScript names, its modifiers and flags, its Spring names, and for object types the
     * constructors of its type. For example, java.util.List<java.lang.String> is kept whole as
     * type, JavaType maps to the same string, and JavaScriptType falls back to "object".
     */
    public static CWParameter getParameter(Parameter p) {

        CWParameter p1 = new CWParameter(p.getName());

        p1.type = p.getParameterizedType().getTypeName();
        p1.name = p.getName();
        p1.JavaType = checkJavaTypeModifier(p1.type);
        p1.JavaScriptType = checkJavaScriptTypeModifier(p1.type);
        p1.mods = p.getModifiers();
        p1.isImplicit = p.isImplicit();
        p1.isNamePresent = p.isNamePresent();
        p1.isSynthetic = p.isSynthetic();

        if (p.isAnnotationPresent(RequestParam.class)) {

            RequestParam an_info = p.getAnnotation(RequestParam.class);

            try {

	            // An empty value leaves an_name null, so only an explicit RequestParam name is
	            // kept.
	            if (an_info.value().length() > 0) {
	
	                p1.an_name = an_info.value();
	
	            }

            } catch (Exception e) {
            }

        }
        
        if (p.isAnnotationPresent(PathVariable.class)) {

        	PathVariable an_pinfo = p.getAnnotation(PathVariable.class);

            try {
            	
	            if (an_pinfo.value().length() > 0) {
	
	            	p1.an_pname = an_pinfo.value();
	
	            } else {
	            	
	            	// Without an explicit PathVariable name the reflected name is used, which is a
	            	// synthesized name such as arg0 when the class file holds no parameter names
	            	// (isNamePresent is then false).
	            	p1.an_pname = p1.name;
	            }

            } catch (Exception e) {
            }

        }
        
    	String typeName = p.getType().getName();
        //
        // collect constructors only for non-primitive, non java.lang parameter types
        //
        if (!(typeName.equals("int") 
     		   || typeName.equals("[B")
     		   || typeName.equals("[C")
     		   || typeName.equals("[I")
     		   || typeName.contains("java.lang")
     		  )) {
        
        	// Replaces the empty list made by the CWParameter constructor. Only int among the
        	// primitives is excluded here, so a long parameter does reach
        	// getParameterConstructors, but a primitive class declares no constructors and the
        	// list comes back empty.
        	p1.argsigns = getParameterConstructors(p.getType());
        	
        }

        //
        // use only if parameter constructor available
        //
        if (p1.argsigns.size() > 0)
        {
            // The predictor gets the fully built parameter, argsigns included. When the type has
            // no public constructors, pasigindex remains null.
            p1.pasigindex = CWMLPredictPreferredArgumentComponent.predictPreferredIndex(p1);
        }
        
        return p1;
    }
    
    /**
     * Builds one constructor signature for parameter type c, taking parameters in order. Each
     * non-stop parameter goes through getParameter and may recurse into its own type. For example,
     * with (Foo f, int n, Bar b), f recurses, n is a stop type, and n and b are then appended flat
     * without Bar being explored. Unlike getConstructor, isStatic and isAbstract are left null.
     */
    public static CWConstructor getParameterConstructor(Constructor constructor, Class c) {

        CWConstructor ctor = new CWConstructor();

        Parameter[] params = constructor.getParameters();

        for (int i = 0; i < params.length; i++) {

            String typeName = params[i].getType().getName();
            // Comparing with c's name keeps a constructor that takes its own class, such as a copy
            // constructor, from recursing into itself.
            String className = c.getName();
            
            //
            // primitive, java.lang or self-referencing parameter type stops recursion
            //

        	if (typeName.equals("int") 
      		   || typeName.equals("[B")
      		   || typeName.equals("[C")
      		   || typeName.equals(className)
      		   || typeName.equals("[I")
      		   || typeName.contains("java.lang")
      		  ) {
        		
        		//
        		// skip more processing, primitive type found
        		//
        		for (int j = i; j < params.length; j++) {
        		
		            // On the first stop type, it and the parameters after it are appended without
		            // recursion, and the method returns at once.
		            CWParameter p1 = new CWParameter(params[j].getParameterizedType().getTypeName());
		
		            // The constructor above received the type name, so name is reset to the
		            // parameter's own name here.
		            p1.name = params[j].getName();
		            p1.type = params[j].getParameterizedType().getTypeName();
		            p1.JavaType = checkJavaTypeModifier(p1.type);
		            p1.JavaScriptType = checkJavaScriptTypeModifier(p1.type);
		            p1.mods = params[j].getModifiers();
		            p1.isImplicit = params[j].isImplicit();
		            p1.isNamePresent = params[j].isNamePresent();
		            p1.isSynthetic = params[j].isSynthetic();
		            
		            ctor.args.add(p1);
        		}
        		
        		return ctor;
        	}
        	
        	// A non-stop parameter goes through getParameter, which fills its argsigns from its
        	// type's constructors by calling back into this method.
        	ctor.args.add(getParameter(params[i]));
        }

        return ctor;
    }

    /**
     * Top-level counterpart for a jar class: every public constructor goes through getConstructor,
     * with no stop-type check at this level. On any Throwable the constructors gathered so far are
     * returned.
     */
    public static ArrayList<CWConstructor> getClassConstructors(Class c) {
    	
        ArrayList<CWConstructor> ctors	= new ArrayList<CWConstructor>();

        try {
        	
            Constructor<?>[] allConstructors = c.getDeclaredConstructors();

            for (Constructor<?> constructor: allConstructors) {

                if (!Modifier.isPublic(constructor.getModifiers())) {

                    continue;

                }
                
                ctors.add(getConstructor(constructor));
            }
            
        } catch(Throwable e) {
        }
        
        return ctors;
    }

    /**
     * Every parameter goes through getParameter. The static and abstract modifiers are recorded,
     * but Java never allows either on a constructor, so both come out false.
     */
    public static CWConstructor getConstructor(Constructor constructor) {

        CWConstructor ctor = new CWConstructor();

        ctor.isStatic = Modifier.isStatic(constructor.getModifiers());
        ctor.isAbstract = Modifier.isAbstract(constructor.getModifiers());

        Parameter[] params = constructor.getParameters();

        for (int i = 0; i < params.length; i++) {

            ctor.args.add(getParameter(params[i]));

        }

        return ctor;
    }
    /**
     * Describes each public method declared by c itself; getDeclaredMethods leaves out inherited
     * ones. The same class constructor list goes to every getMethod call for the route predictor.
     * A Throwable stops the scan and keeps the methods collected so far.
     */
    public static ArrayList<CWMethod> getClassMethods(Class c, ArrayList<CWConstructor> ctors) {
    	
        ArrayList<CWMethod> methods	= new ArrayList<CWMethod>(); 

        try {
        	
            Method[] allMethods = c.getDeclaredMethods();

            for (Method m: allMethods) {

            	if (Modifier.isPublic(m.getModifiers())) {
            		
            		methods.add(getMethod(m, ctors));
            	}
            }
            
        } catch(Throwable e) {
        }
        
        return methods;
    }
    /**
     * Builds a CWMethod in four steps: reflected modifiers and return type, then the
     * RequestMapping attributes, then the ML predictions, then one argument signature. A failure
     * while reading the annotation leaves the remaining an_ fields null, but the method is still
     * returned.
     */
    public static CWMethod getMethod(Method m, ArrayList<CWConstructor> ctors) {

        CWMethod method = new CWMethod(m.getName());

        // getTypeName gives source-style names, such as int[] for an int array, unlike getName's
        // [I.
        method.returntype = m.getReturnType().getTypeName();
        method.isStatic = Modifier.isStatic(m.getModifiers());
        method.isAbstract = Modifier.isAbstract(m.getModifiers());
        
        /////////////////////////////////////////////////////////
        //
        // get Spring annotation path parameters
        // 
        if (m.isAnnotationPresent(RequestMapping.class)) {
        	
            RequestMapping an_info = m.getAnnotation(RequestMapping.class);

            try {
	            // Each attribute is copied only when non-empty, so absent ones stay null and Gson
	            // leaves them out of the JSON.
	            if (an_info.value().length > 0) {
	            	
	            	method.an_route = an_info.value();
	            }
	
	            if (an_info.params().length > 0) {
	            	
	            	method.an_params = an_info.params();
	            }
	            
	            // Only the first request method is recorded: for method = {POST, GET}, an_method
	            // is "post", and an empty list leaves it null.
	            RequestMethod[] requestMethods = an_info.method();
	            
	            if (requestMethods.length > 0) {
	            switch (requestMethods[0]) {
	            
	            case GET: {
	            	method.an_method = "get";
	            	break;
	            }
	            case POST: {
	            	method.an_method = "post";
	            	break;
	            }
	            case PUT: {
	            	method.an_method = "put";
	            	break;
	            }
	            case HEAD: {
	            	method.an_method = "head";
	            	break;
	            }
	            case PATCH: {
	            	method.an_method = "patch";
	            	break;
	            }
	            case DELETE: {
	            	method.an_method = "delete";
	            	break;
	            }
	            case OPTIONS: {
	            	method.an_method = "options";
	            	break;
	            }
	            case TRACE: {
	            	method.an_method = "trace";
	            	break;
	            }
	           }
	            }
	
	           if (an_info.headers().length > 0) {
	            	
	            	method.an_headers = an_info.headers();
	           }
	
	           if (an_info.produces().length > 0) {
	            	
	            	method.an_produces = an_info.produces();
	           }
	
	           if (an_info.consumes().length > 0) {
	            	
	            	method.an_consumes = an_info.consumes();
	           }
	           
	           // Unlike the class route in reflectJarFile, value and path are both kept here, in
	           // an_route and an_path.
	           if (an_info.path().length > 0) {
	            	
	            	method.an_path = an_info.path();
	           }
	           
            } catch(Exception e) {
            }
        }
        
        //////////////////////////////////////////////////////////
        //
        // get method type and enabled flag using ML
        //      
        CWMLPredictRESTmethod prm = new CWMLPredictRESTmethod();
        // Predictions receive the reflected Method, the class's constructor list and the hints
        // list, which CWMethod(String) creates empty; the an_ fields gathered above are not
        // passed.
        method.methodtype = prm.predictroutetype(m, ctors, method.hints);
        method.setEnabled(prm.predictmethodenabled(m));

        //
        // prepare method arguement signatures
        //
        CWConstructor ctorT = new CWConstructor();
        // The method's parameters are wrapped in a CWConstructor so that methods and constructors
        // share one signature shape. Its isStatic and isAbstract stay null.
        ArrayList<CWParameter> argsT = new ArrayList<CWParameter>();
        
        Parameter[] params = m.getParameters();

        for (int i = 0; i < params.length; i++) {

            argsT.add(getParameter(params[i]));
        }
        
        ctorT.args = argsT;
        method.argsigns.add(ctorT);
        
        return method;
    }

    /**
     * Maps a type name through mapJava and returns it unchanged on a miss: "int" gives
     * java.lang.Integer, while "long" stays "long". The lookup is exact, so a generic name such as
     * java.util.List<java.lang.String> never matches.
     */
    public static String checkJavaTypeModifier(String param) {

        String retValue = "";

        if (mapJava.containsKey(param)) {

            retValue = mapJava.get(param);

        } else {

            retValue = param;

        }

        return retValue;

    }
    
    /**
     * Maps a type name through mapJavaScript: "int" gives integer, "java.lang.String" gives
     * string, and every other name, primitives such as long included, gives object.
     */
    public static String checkJavaScriptTypeModifier(String param) {

        String retValue = "";

        if (mapJavaScript.containsKey(param)) {

            retValue = mapJavaScript.get(param);

        } else {

            retValue = "object"; // default

        }

        return retValue;

    }

    /**
     * Loads the jar's public classes, describes each one and returns them as pretty-printed JSON.
     * The maps are filled first because every parameter lookup reads them.
     */
    public static String reflectJarFile(String inputfilename) {

        ArrayList <CWClass> allCWClasses = new ArrayList <CWClass>();

        // These puts run on every call, and repeating them only rewrites the same entries in the
        // shared static maps.
        mapJava.put("int", "java.lang.Integer");
        mapJavaScript.put("int", "integer");
        mapJava.put("string", "java.lang.String");
        mapJavaScript.put("string", "string");
        mapJavaScript.put("java.lang.String", "string");

        // Gson writes private fields too, so classname and enabled appear in the output, and by
        // default it leaves out null fields.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        Collection<Class<?>> classes = new ArrayList<Class<?>>();
        JarFile jar;

        try {

            // If opening or reading the jar fails, the message goes to standard output and the
            // classes collected so far are still described.
            jar = new JarFile(inputfilename);

            Enumeration<JarEntry> entries = jar.entries();

            while (entries.hasMoreElements()) {

                try {

	                JarEntry entry = entries.nextElement();
	                String file = entry.getName();
	                if (!file.endsWith(".class")) {
	                    // Prints to standard error, apart from the JSON that main writes.
	                    System.err.println(file);
	                    continue;
	                }

	                // Turns an entry path into a binary class name by swapping slashes for dots
	                // and cutting the 6-character .class suffix. For example, com/a/B.class (13
	                // characters) becomes com.a.B, and com/a/B$C.class becomes com.a.B$C.
	                String classname = file.replace('/', '.').substring(0, file.length() - 6);
	
	                Class<?> c;
	                try {
	                    // Class.forName loads and initializes the class through this class's own
	                    // loader, so the jar's classes resolve only if that loader can see them. A
	                    // failing static initializer throws ExceptionInInitializerError, a
	                    // LinkageError, which the catch below prints.
	                    c = Class.forName(classname);
	
	                    // Non-public classes are skipped without a message.
	                    if (!Modifier.isPublic(c.getModifiers())) {
	
	                        continue;
	                    }
	
	                    classes.add(c);
	                } catch(LinkageError | ClassNotFoundException e1) {
	
	                	//
	                	// do not process class
	                	//
	                	System.err.println(e1);
	                }
                } catch(Exception e) {
                	
            		//
            		// do not process class
            		//
            		System.err.println(e);
                }
            }

            jar.close();
        } catch (IOException err) {
            System.out.println("IO Exception found -------- ");
            System.out.println(err);
        }
        
        CWMLPredictEnableClass pec;

        for (Class c : classes) {

        	try {

	            // Each class is built in its own try block, so an exception drops just that class
	            // and the loop goes on.
	            CWClass c1 = new CWClass(c.getName());
	            
	            //
	            // get class route if any
	            // 
	            if (c.isAnnotationPresent(RequestMapping.class)) {
	            	
	                try {
	
		                // value() and path() name the same route; path() is read when value() is empty.
		                RequestMapping an_info = (RequestMapping) c.getAnnotation(RequestMapping.class);
	
		                if (an_info.value().length > 0) {
	
		                    c1.an_classroute = an_info.value();
		
		                } else if (an_info.path().length > 0) {

		                    c1.an_classroute = an_info.path();
		                }
	                } catch(Exception e) {
	                }
	            }
	
	            //
	            // get normal class stats
	            // 
	            c1.isAbstract = Modifier.isAbstract(c.getModifiers());
	
	            // Constructors are read before methods because getClassMethods hands this list to
	            // the method-type predictor.
	            c1.ctors = getClassConstructors(c);
	            c1.methods = getClassMethods(c, c1.ctors);
	
	            //
	            // get class super enabled flag using ML
	            // 
	        	pec = new CWMLPredictEnableClass();
	        	// The class predictor runs last so it sees the filled constructors, methods and
	        	// route.
	        	c1.setEnabled(pec.predict(c1));
	        	
	        	allCWClasses.add(c1);
            	
        	} catch(Exception e) {
        		
        		//
        		// do not process class
        		//
        		System.err.println(e);
        	}
        }
        
        // Serializes the described classes as a JSON array, which is "[]" when no public class
        // loaded.
        return(gson.toJson(allCWClasses));
    }

    public static void main(String... args) {

        // Prints the JSON for the jar named by the first argument; without an argument, args[0]
        // throws ArrayIndexOutOfBoundsException.
        System.out.println(reflectJarFile(args[0]));
    }
}
