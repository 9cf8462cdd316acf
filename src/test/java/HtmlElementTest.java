/*
 * Checks how HtmlElement splits page source into tags and texts, reads attributes and entities,
 * and takes the origin and directory of addresses. GameScreen's resolve builds on those last two.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules by which HtmlElement reads a page's source. */
public class HtmlElementTest {
	private final HtmlElement element = new HtmlElement();

	@Test
	public void tagsAndClosingTagsAreRead() {
		String body = "<a href=x>link</a>";
		// parse returns the index just past what it read: "<a href=x>" is 10 characters long.
		assertEquals(10, element.parse(body, 0));
		assertEquals(HtmlElement.TAG, element.type);
		assertEquals("a", element.tag);
		assertFalse(element.closing);
		assertEquals(14, element.parse(body, 10));
		assertEquals("link", element.text);
		// "</a>" runs from 14 to 18, the end of the body, and sets closing.
		assertEquals(body.length(), element.parse(body, 14));
		assertEquals("a", element.tag);
		assertTrue(element.closing);
	}

	@Test
	public void attributesAreFoundQuotedOrNotInAnyCase() {
		// TYPE is found by "type", an empty quoted value yields "", and a missing attribute yields
		// null.
		element.parse("<input TYPE=text name=\"first name\" value=\"\" checked>", 0);
		assertEquals("text", element.getAttribute("type", true));
		assertEquals("first name", element.getAttribute("name", true));
		assertEquals("", element.getAttribute("value", true));
		assertNull(element.getAttribute("size", true));
	}

	@Test
	public void entitiesAreReplacedAndLoneLessThanKept() {
		element.parse("a &amp; b &lt;&gt; &#65; &copy x < y", 0);
		// "&copy" without a semicolon still turns into ©, and the lone "<" is dropped, which
		// leaves two spaces.
		assertEquals("a & b <> A \u00a9 x  y", element.text);
	}

	@Test
	public void originAndDirectoryOfAddresses() {
		assertEquals("http://host", HtmlElement.getOrigin("http://host/a/b.html"));
		assertEquals("resource://", HtmlElement.getOrigin("resource://dir/page.html"));
		// The slash inside the query is ignored, so only "/b.html?q=c/d" is cut off.
		assertEquals("http://host/a", HtmlElement.getDirectory("http://host/a/b.html?q=c/d"));
		assertEquals("http://host", HtmlElement.getDirectory("http://host"));
		assertEquals("resource://", HtmlElement.getDirectory("resource://index.html"));
	}
}
