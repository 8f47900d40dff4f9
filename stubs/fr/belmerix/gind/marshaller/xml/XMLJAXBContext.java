/* Stand-in for the maker's JAXB marshaller: reads an XML document into the given JAXB type. */
package fr.belmerix.gind.marshaller.xml;

import jakarta.xml.bind.JAXBContext;

import java.net.URL;

import javax.xml.transform.stream.StreamSource;

public class XMLJAXBContext {

	private static final XMLJAXBContext INSTANCE = new XMLJAXBContext();

	public static XMLJAXBContext getInstance() {
		return INSTANCE;
	}

	public <T> T unmarshallDocument(URL document, Class<T> type) throws Exception {
		return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StreamSource(document.toString()), type).getValue();
	}
}
