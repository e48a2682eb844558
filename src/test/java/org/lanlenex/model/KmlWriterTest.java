/*
 * Checks the text KmlWriter produces for a Document tree, and that invalid links throw before
 * anything is written. The write helper renders one feature into a StringWriter and calls
 * finish(true) before reading the text back. The first test pins the element order, the
 * indentation, booleans written as 1 and 0, and that generated ids stay on the objects. The second
 * shows that a missing href throws KmlException with the buffer still empty.
 */
package org.lanlenex.model;

import static org.junit.Assert.*;

import java.io.StringWriter;

import org.junit.Test;
import org.lanlenex.atom.AtomLink;

public class KmlWriterTest {

	private static String write(Feature feature, boolean generateIds) throws KmlException {
		final StringWriter out = new StringWriter();
		final KmlWriter writer = new KmlWriter(out, generateIds);
		feature.write(writer);
		writer.finish(true);
		return out.toString();
	}

	@Test
	public void writesElementsInOrderWithStableIdsAndBooleansAsDigits() throws Exception {
		final Document document = new Document();
		final Placemark placemark = new Placemark();
		// Longitude comes first, as in KML's coordinates text, which reads -75.0,40.0 below.
		placemark.setPoint(-75.0, 40.0);
		placemark.setDescription("a fix");
		placemark.setOpen(false);
		placemark.setName("Ann");
		// The placemark is added before the document's own name and open are set, yet the output
		// still puts the document's content first and its children after; within a placemark the
		// order is name, open, description, Point.
		document.addChild(placemark);
		document.setOpen(true);
		document.setName("Devices");
		// An empty Placemark still writes its open and close tags, with nothing between them.
		document.addChild(new Placemark());

		// Content before children, children in order, each level indented by the steps
		final String plain = "<Document>\n  <name>Devices</name>\n  <open>1</open>\n"
				+ "  <Placemark>\n    <name>Ann</name>\n    <open>0</open>\n"
				+ "    <description>a fix</description>\n"
				+ "    <Point>\n      <coordinates>-75.0,40.0</coordinates>\n    </Point>\n"
				+ "  </Placemark>\n  <Placemark>\n  </Placemark>\n</Document>\n";
		assertEquals(plain, write(document, false));

		// Generated ids are stored, so a second write gives the same ids
		final String withIds = write(document, true);
		// Each generated id is 36 characters of lowercase hex and dashes, in UUID form; stripping
		// them yields exactly the plain output.
		assertEquals(plain, withIds.replaceAll(" id=\"[-0-9a-f]{36}\"", ""));
		assertEquals(withIds, write(document, true));
		// Ids stored by an earlier write are written even when generateIds is false.
		assertEquals(withIds, write(document, false));

		// An empty Change gets no id attribute even when generateIds is true.
		assertEquals("<Change>\n</Change>\n", write(new Change(), true));
		// enumName drops the leading underscore that _double and _int carry because double and int
		// are Java keywords.
		assertEquals("double", Feature.enumName(FieldType._double));
		assertEquals("int", Feature.enumName(FieldType._int));
		assertEquals("string", Feature.enumName(FieldType.string));
	}

	@Test
	public void missingHrefsFailBeforeAnyOutput() {
		final StringWriter out = new StringWriter();
		final KmlWriter writer = new KmlWriter(out);
		// Update and AtomLink each throw without an href, and the empty buffer shows that the
		// check comes before any output.
		assertThrows(KmlException.class, () -> new Update().write(writer));
		assertThrows(KmlException.class, () -> new AtomLink().writeTo(writer));
		assertEquals("", out.toString());
	}
}
