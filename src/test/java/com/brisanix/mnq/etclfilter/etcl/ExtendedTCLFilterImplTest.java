/*
 * Builds one structured event and checks ExtendedTCLFilterImpl constraints against it: some match,
 * some do not, one names an absent property, and one is malformed. The event has domain "UCS
 * domain", type "UCStest", event name "ev1", a filterable property level=5 and a string body.
 */
package com.brisanix.mnq.etclfilter.etcl;

import static org.junit.Assert.*;

import org.jacorb.notification.filter.ParseException;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CosNotification.EventHeader;
import org.omg.CosNotification.EventType;
import org.omg.CosNotification.FixedEventHeader;
import org.omg.CosNotification.Property;
import org.omg.CosNotification.StructuredEvent;

public class ExtendedTCLFilterImplTest
{
	/**
	 * One ORB shared by every test, used here only to create the Any values.
	 */
	static final ORB orb = ORB.init(new String[0], null);

	static StructuredEvent event()
	{
		Any level = orb.create_any();
		level.insert_long(5);
		Any body = orb.create_any();
		body.insert_string("body1");
		EventHeader header = new EventHeader(new FixedEventHeader(new EventType("UCS domain", "UCStest"), "ev1"), new Property[0]);
		return new StructuredEvent(header, new Property[] { new Property("level", level) }, body);
	}

	static boolean matches(String constraint) throws Exception
	{
		// A new filter is built for each call, so each constraint is parsed on its own before
		// trueOrfalse evaluates it on a fresh event.
		return new ExtendedTCLFilterImpl(constraint).trueOrfalse(event());
	}

	@Test
	public void constraintsMatchOrNot() throws Exception
	{
		assertTrue(matches("$level > 3 and $domain_name == 'UCS domain'"));
		assertTrue(matches("$.header.fixed_header.event_name == 'ev1'"));
		// level is 5, so "> 7" fails while "> 3" above passes.
		assertFalse(matches("$level > 7"));
		assertFalse(matches("$type_name == 'other'"));
	}

	@Test
	public void missingPropertyDoesNotMatch() throws Exception
	{
		assertFalse(matches("$missing == 1"));
	}

	@Test(expected = ParseException.class)
	public void badConstraintThrows() throws Exception
	{
		// The ParseException comes from the constructor alone; no event is ever evaluated.
		new ExtendedTCLFilterImpl("$level > ");
	}
}
