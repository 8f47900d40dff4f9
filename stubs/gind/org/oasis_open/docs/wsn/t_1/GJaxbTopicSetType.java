/* Stand-in for the JAXB type of the WS-Topics TopicSet: it keeps the topics as DOM elements. */
package gind.org.oasis_open.docs.wsn.t_1;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

@XmlAccessorType(XmlAccessType.FIELD)
public class GJaxbTopicSetType {

	@XmlAnyElement
	protected List<Element> any = new ArrayList<>();
}
