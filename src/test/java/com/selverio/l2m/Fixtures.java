/*
 * Nested types give the discovery tests a spread of reflected shapes. They include a routed class
 * with its implicit no-arg constructor, a class with only a one-argument constructor, a class with
 * two constructors, an interface with none, and a package-private class.
 */
package com.selverio.l2m;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Classes that SelveRioDiscoverTest packs into a jar; the discoverer loads them from the test
 * classpath by their entry names.
 */
public class Fixtures
{
	@RequestMapping("/x")
	public static class Api
	{
		@RequestMapping(value = "/hello", method = {RequestMethod.GET, RequestMethod.POST}, params = "lang=en", produces = "text/plain")
		public String hello(@RequestParam("who") String who)
		{
			return who;
		}

		/**
		 * Only the first parameter names its path variable, so the tests can compare a named with
		 * an unnamed one.
		 */
		public int item(@PathVariable("id") int id, @PathVariable int n)
		{
			return id + n;
		}

		public void clear()
		{
		}

		public Order place(Order o)
		{
			return o;
		}
	}

	@RequestMapping(path = "/customers")
	public static class Customer
	{
		/**
		 * Its only constructor takes an argument, which the tests expect to surface as a
		 * non-default constructor hint on size.
		 */
		public Customer(String name)
		{
		}

		public int size()
		{
			return 0;
		}
	}

	/**
	 * Two constructors, one empty and one taking a Customer and an int, give total its multiple
	 * constructors hint and give place's parameter two signatures.
	 */
	public static class Order
	{
		public Order(Customer c, int qty)
		{
		}

		public Order()
		{
		}

		public int total()
		{
			return 0;
		}
	}

	public interface Shapes
	{
		int count();
		void clear();
		long area(int w);
	}

	/**
	 * Package-private, so the tests expect it to be left out of the output.
	 */
	static class Hidden
	{
	}
}
