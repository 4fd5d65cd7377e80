/*
 * Builds a jar once, before all tests, from the fixture classes, a text entry and a class file
 * patched to an unsupported version. Each test then runs SelveRioDiscover on that jar and checks
 * the JSON it produces through Gson lookups. The static jarPath set by writeJar is read by every
 * test. The static errors field is written only by printed, so a test must call printed before
 * reading it.
 */
package com.selverio.l2m;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SelveRioDiscoverTest
{
	@TempDir
	static Path dir;
	/**
	 * Set once by writeJar; every test other than the missing-jar case reads the jar from here.
	 */
	static String jarPath;

	//---------------------------------------------------------
	//
	// a jar of the fixture classes, one non-class entry and a class compiled for a newer Java,
	// which is written to the test classpath too
	//
	@BeforeAll
	static void writeJar() throws Exception
	{
		// Offset 7 is the low byte of the class file's major version, after the four-byte magic,
		// the two-byte minor version and the major version's high byte. The tests expect a class
		// with the patched version not to load.
		byte[] newer = Fixtures.class.getResourceAsStream("Fixtures$Hidden.class").readAllBytes();
		// major version 99
		newer[7] = 99;
		String newerName = "com/selverio/l2m/Newer.class";
		// The patched bytes also go into the directory the Fixtures class was loaded from. This
		// means loading the Newer entry by name reaches these bytes there.
		Files.write(Path.of(Fixtures.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve(newerName), newer);

		jarPath = dir.resolve("app.jar").toString();
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(jarPath)))
		{
			// A non-class entry placed first; the test expects its name on the first line of
			// standard error.
			jar.putNextEntry(new JarEntry("notes.txt"));
			jar.write("not a class".getBytes());
			jar.putNextEntry(new JarEntry(newerName));
			jar.write(newer);
			for (Class<?> c : new Class<?>[] {Fixtures.Api.class, Fixtures.Customer.class, Fixtures.Order.class, Fixtures.Shapes.class, Fixtures.Hidden.class})
			{
				String name = c.getName().replace('.', '/') + ".class";
				jar.putNextEntry(new JarEntry(name));
				// Each fixture's compiled bytes are copied from its loader's resources under the
				// same path used as the jar entry name.
				try (InputStream in = c.getClassLoader().getResourceAsStream(name))
				{
					in.transferTo(jar);
				}
			}
		}
	}

	// standard error of the last printed run
	static String errors;

	/**
	 * Swaps both standard streams for buffers and restores them in finally, so an exception from
	 * run still leaves them restored and errors filled. Only the captured standard output is
	 * returned.
	 */
	static String printed(Runnable run)
	{
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ByteArrayOutputStream errBuf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		System.setErr(new PrintStream(errBuf, true));
		try
		{
			run.run();
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
			errors = errBuf.toString();
		}
		return buf.toString();
	}

	/**
	 * Returns the first element whose key matches. An element lacking the key gives a null and a
	 * NullPointerException. With no match, fail throws, and its generic return type lets the call
	 * stand as the return value.
	 */
	static JsonObject find(JsonArray list, String key, String value)
	{
		for (JsonElement e : list)
		{
			if (e.getAsJsonObject().get(key).getAsString().equals(value))
				return e.getAsJsonObject();
		}
		return fail(key + " " + value + " not in " + list);
	}

	static JsonObject fixture(JsonArray classes, String simpleName)
	{
		// Nested classes are reported under their binary names, so Api is looked up as
		// Fixtures$Api.
		return find(classes, "classname", Fixtures.class.getName() + "$" + simpleName);
	}

	static JsonObject method(JsonArray classes, String simpleName, String name)
	{
		return find(fixture(classes, simpleName).getAsJsonArray("methods"), "name", name);
	}

	static JsonObject arg(JsonObject method, int index)
	{
		// Reads only the first constructor signature of the method's argsigns.
		return method.getAsJsonArray("argsigns").get(0).getAsJsonObject().getAsJsonArray("args").get(index).getAsJsonObject();
	}

	static JsonArray classes()
	{
		return JsonParser.parseString(SelveRioDiscover.reflectJarFile(jarPath)).getAsJsonArray();
	}

	//---------------------------------------------------------

	@Test
	void mainPrintsPublicClassesOfTheJar()
	{
		// only the JSON goes to standard output
		JsonArray classes = JsonParser.parseString(printed(() -> SelveRioDiscover.main(jarPath))).getAsJsonArray();
		// The text entry was written first, so its name leads standard error; the JSON alone is on
		// standard output.
		assertTrue(errors.startsWith("notes.txt" + System.lineSeparator()), errors);

		// Hidden is package-private, Newer does not load
		assertEquals(4, classes.size());
		JsonObject api = fixture(classes, "Api");
		assertFalse(api.get("isAbstract").getAsBoolean());
		assertTrue(api.get("enabled").getAsBoolean());
		assertEquals("[\"/x\"]", api.get("an_classroute").toString());
		assertEquals("[\"/customers\"]", fixture(classes, "Customer").get("an_classroute").toString());
		// Api declares no constructor, and its implicit one appears as a single signature with no
		// args.
		assertEquals("[{\"args\":[],\"isStatic\":false,\"isAbstract\":false}]", api.get("ctors").toString());
		JsonArray customerCtors = fixture(classes, "Customer").getAsJsonArray("ctors");
		assertEquals("name", customerCtors.get(0).getAsJsonObject().getAsJsonArray("args").get(0).getAsJsonObject().get("name").getAsString());
		assertTrue(fixture(classes, "Shapes").get("isAbstract").getAsBoolean());
	}

	@Test
	void methodsCarryRouteAndPredictedVerb()
	{
		JsonArray classes = classes();
		JsonObject hello = method(classes, "Api", "hello");
		assertEquals("[\"/hello\"]", hello.get("an_route").toString());
		assertEquals("get", hello.get("an_method").getAsString());
		assertEquals("[\"lang=en\"]", hello.get("an_params").toString());
		assertEquals("[\"text/plain\"]", hello.get("an_produces").toString());

		// String is no primitive wrapper
		assertEquals("post", hello.get("methodtype").getAsString());
		// These assertions pin the verbs: clear, void with no parameters, gives put, while item,
		// taking two ints, gives get with no hints.
		assertEquals("put", method(classes, "Api", "clear").get("methodtype").getAsString());
		assertEquals("get", method(classes, "Api", "item").get("methodtype").getAsString());
		assertEquals("[]", method(classes, "Api", "item").get("hints").toString());
		JsonObject total = method(classes, "Order", "total");
		assertEquals("post", total.get("methodtype").getAsString());
		// Order's two constructors yield a multiple constructors hint, and Customer's lone
		// one-argument constructor yields a non-default constructor hint.
		assertTrue(total.get("hints").toString().contains("multiple constructors"), total.toString());
		JsonObject size = method(classes, "Customer", "size");
		assertEquals("post", size.get("methodtype").getAsString());
		assertTrue(size.get("hints").toString().contains("non-default constructor"), size.toString());
	}

	@Test
	void classWithoutPublicConstructorListsEveryMethod()
	{
		JsonArray classes = classes();
		// Shapes is an interface with no constructor, yet all three methods are listed. The
		// value-returning count and area give get, and the void clear gives put.
		assertEquals(3, fixture(classes, "Shapes").getAsJsonArray("methods").size());
		assertEquals("get", method(classes, "Shapes", "count").get("methodtype").getAsString());
		assertEquals("get", method(classes, "Shapes", "area").get("methodtype").getAsString());
		assertEquals("put", method(classes, "Shapes", "clear").get("methodtype").getAsString());
	}

	@Test
	void parametersCarryTypesAnnotationsAndConstructors()
	{
		JsonArray classes = classes();
		JsonObject who = arg(method(classes, "Api", "hello"), 0);
		assertEquals("java.lang.String", who.get("JavaType").getAsString());
		assertEquals("string", who.get("JavaScriptType").getAsString());
		assertEquals("who", who.get("an_name").getAsString());
		JsonObject item = method(classes, "Api", "item");
		// A primitive int parameter is reported as its wrapper Integer, with integer as its script
		// type.
		assertEquals("java.lang.Integer", arg(item, 0).get("JavaType").getAsString());
		assertEquals("integer", arg(item, 0).get("JavaScriptType").getAsString());
		assertEquals("id", arg(item, 0).get("an_pname").getAsString());
		// The unnamed path variable n is still reported under its parameter name.
		assertEquals("n", arg(item, 1).get("an_pname").getAsString());

		// The Order parameter expands into Order's two constructors; the int parameter of item has
		// no pasigindex.
		JsonObject o = arg(method(classes, "Api", "place"), 0);
		assertEquals(2, o.getAsJsonArray("argsigns").size());
		assertEquals(0, o.get("pasigindex").getAsInt());
		assertFalse(arg(item, 0).has("pasigindex"));
	}

	@Test
	void parameterConstructorListsEachArgumentOnce()
	{
		// Order(Customer c, int qty) is the signature with arguments, beside Order()
		JsonArray args = new JsonArray();
		// Flattens the args of both signatures; Order() adds none, so only c and qty remain.
		for (JsonElement sign : arg(method(classes(), "Api", "place"), 0).getAsJsonArray("argsigns"))
			args.addAll(sign.getAsJsonObject().getAsJsonArray("args"));
		assertEquals(2, args.size(), args.toString());
		assertEquals("c", args.get(0).getAsJsonObject().get("name").getAsString());
		// c, before the stop type int, keeps Customer's constructors
		assertEquals(1, args.get(0).getAsJsonObject().getAsJsonArray("argsigns").size());
		assertEquals("qty", args.get(1).getAsJsonObject().get("name").getAsString());
	}

	@Test
	void unreadableJarGivesEmptyListAndWriteFileKeepsJson() throws IOException
	{
		// A one-element array lets the lambda hand the result back out.
		String[] json = new String[1];
		// A missing jar prints its error to standard output and yields an empty JSON array rather
		// than throwing.
		String out = printed(() -> json[0] = SelveRioDiscover.reflectJarFile(dir.resolve("missing.jar").toString()));
		assertTrue(out.startsWith("IO Exception found"), out);
		assertEquals("[]", json[0]);

		Path file = dir.resolve("out.json");
		String full = SelveRioDiscover.reflectJarFile(jarPath);
		SelveRioDiscover.writeFile(file.toString(), full);
		// The file must hold the JSON exactly as given, with nothing added or reformatted.
		assertEquals(full, Files.readString(file));
	}
}
