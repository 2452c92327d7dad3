package com.galvadex.icuberewards;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The device's part: the SAX parser a phone gives SAXParserFactory.newInstance(). Android's parser
 * processes namespaces unless told otherwise, so handlers get each element's local name; the
 * JDK's default does not (local names arrive empty). This factory hands out the JDK's parser with
 * namespaces on. META-INF/services in the test resources names it.
 */
public class DeviceSaxParserFactory extends SAXParserFactory {

    /**
     * A named class is used because the plain newInstance() lookup would find this factory again
     * through META-INF/services.
     */
    private final SAXParserFactory jdk = SAXParserFactory.newInstance(
            "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl", null);

    public DeviceSaxParserFactory() {
        // Namespaces on by default, as on the phone.
        setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        // Copied on every call, so settings changed after construction still apply.
        jdk.setNamespaceAware(isNamespaceAware());
        jdk.setValidating(isValidating());
        return jdk.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        // Features live only on the inner factory, so getFeature reads back what setFeature set.
        jdk.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jdk.getFeature(name);
    }
}
