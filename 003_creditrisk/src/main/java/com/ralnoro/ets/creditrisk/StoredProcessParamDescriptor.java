/*
 * Parses an attribute's configuration XML with SAX to learn how a stored process parameter may be
 * filled in: an ordered map of allowed values to display text, whether values outside that list
 * are accepted, and whether several may be chosen. getParamDescriptor builds a parser, registers a
 * fresh instance as both content and error handler, and parses the string. startElement,
 * characters and endElement then fill that instance's fields in document order. The caller reads
 * the results through the three getters.
 */
package com.ralnoro.ets.creditrisk;

import com.ralnoro.entities.AttributeDescriptorInterface;

import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class StoredProcessParamDescriptor extends DefaultHandler {
    private static Logger log = Logger.getLogger(StoredProcessParamDescriptor.class);

    private StringBuffer _currentData;
    /**
     * Name of the most recent Value element; the content of a following accepted Text is stored
     * under this key.
     */
    private String       _currentValueName;
    private LinkedHashMap _enumVals = null;
    private Locale _loc;
    private boolean _allowOtherValues = false;
    private boolean _allowMultipleSelections = false;

    private StoredProcessParamDescriptor(Locale loc) {
        _loc = loc;
    }

    /**
     * Returns null when the attribute has no configuration XML. Otherwise the returned handler
     * already holds the parsed results, and a parse error reaches the caller as a SAXException.
     */
    public static StoredProcessParamDescriptor getParamDescriptor(AttributeDescriptorInterface att, Locale loc)
        throws Exception
    {
        String xml = att.getConfigurationXML();
        if (xml == null)
            return null;

        if (log.isDebugEnabled()) {
            log.debug("Configuration XML for attribute " + att.getName() + ", " + att.getDescription(loc) + ":");
            log.debug(xml);
            log.debug("Supplemental properties for attribute " + att.getName() + ", " + att.getDescription(loc) + ":");
            Map supps = att.getSupplementalProperties();
            Iterator keys = supps.keySet().iterator();
            while (keys.hasNext()) {
                Object key = keys.next();
                log.debug("Supplemental property " + key + " has value " + supps.get(key));
            }
        }
        // Sets the JVM-wide SAX driver property only when none is set, so XMLReaderFactory creates
        // the Xerces parser; an existing setting is left as it is.
        String saxDriver = System.getProperty("org.xml.sax.driver");
        if (saxDriver == null) {
            saxDriver = "org.apache.xerces.parsers.SAXParser";
            System.setProperty("org.xml.sax.driver", saxDriver);
        }
        XMLReader xr = XMLReaderFactory.createXMLReader();
        xr.setFeature("http://xml.org/sax/features/validation", false);
        // Do not resolve external entities or DTDs
        try {
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            log.debug("Parser does not support disabling external entities", e);
        }

        StoredProcessParamDescriptor handler = new StoredProcessParamDescriptor(loc);
        xr.setContentHandler(handler);
        xr.setErrorHandler(handler);

        StringReader readerForParser =  new StringReader(xml);
        xr.parse(new InputSource(readerForParser));
        return handler;
    }
    
    public Map getEnumValues() {
        return _enumVals;
    }

    public boolean isOtherValuesAllowed() {
        return _allowOtherValues;
    }

    public boolean isMultipleSelectionAllowed() {
        return _allowMultipleSelections;
    }

    // ====== Handlers for SAX

    public void warning(SAXParseException spe)
    throws SAXException {
        // All errors and warnings are fatal; pass the original message up to the caller
        throw new SAXException(spe);
    }

    /**
     * Turns a recoverable parse error into a thrown SAXException, which stops parsing and
     * propagates out of getParamDescriptor.
     */
    public void error(SAXParseException spe)
    throws SAXException {
        throw new SAXException(spe);
    }

    public void startElement(String uri, String name, String qName, Attributes atts) 
    throws SAXException
    {
        // Each test checks both local and qualified name, since which one the parser fills depends
        // on namespace handling. An Enumeration element starts an empty map, and Boolean.valueOf
        // gives true only for a case-insensitive "true", so a missing isOthersAllowed attribute
        // means false.
        if ("Enumeration".equals(name) || "Enumeration".equals(qName)) {
            _enumVals = new LinkedHashMap();
                    
            String othersAllowed = atts.getValue("isOthersAllowed");
            log.debug("isOthersAllowed is " + othersAllowed);
            _allowOtherValues = Boolean.valueOf(othersAllowed).booleanValue();
            return ;
        }
        else if ("Value".equals(name) || "Value".equals(qName)) {
            //use the name of the value as its text until a matching Text element replaces it
            _currentValueName=atts.getValue("name");
            // LinkedHashMap keeps Value entries in document order; a repeated name keeps its first
            // position but takes the later text.
            _enumVals.put(_currentValueName,_currentValueName);                        
            return ;
        }
        else if ("Text".equals(name) || "Text".equals(qName)) {
            // A Text without xml:lang is accepted; one with it is accepted only when it equals the
            // locale's language code, e.g. "en" for an English locale, so a "fr" text is skipped
            // and the value name stays as display text.
            String lang = atts.getValue("xml:lang");
            if (lang != null && !lang.equals(_loc.getLanguage()))
                return;

            _currentData = new StringBuffer();

            // and let characters() accumulate the characters until they hit endElement()
            return ;
        }        
        else if("SelectionRange".equals(name) || "SelectionRange".equals(qName)){
            // The flag is only ever set, never cleared, so one SelectionRange anywhere in the
            // document enables multiple selection.
            _allowMultipleSelections=true;
            log.debug("allowMultipleSelections being set to true");
        }
        
       
    }

    public void endElement(String uri, String name, String qName) 
    throws SAXException
    {
        log.debug("Ending element: uri is " + uri + ", name is " + name + ", qName is " + qName);
        log.debug("String Buffer contains " + _currentData);
        // The buffer is non-null only between an accepted Text start and the next element end, so
        // the collected text replaces the placeholder for the most recent Value and collection
        // then stops.
        if (_currentData != null) {
            _enumVals.put(_currentValueName, _currentData.toString());
            _currentData = null;
        }
    }

    public void characters(char ch[], int start, int length)
    {
        // SAX may deliver one text node in several calls, so characters are appended until
        // endElement; outside an accepted Text the buffer is null and the input is ignored.
        if (_currentData != null) {
            for (int i = start; i < start + length; i++) {
                _currentData.append(ch[i]);
            }
        }
    }
}
