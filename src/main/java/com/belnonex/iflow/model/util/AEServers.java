/*
 * Reads a server list from an XML file into an in-memory map and answers host name, protocol and
 * port lookups by server name. load runs a SAX parse in which Handler builds one
 * AEServerDescription per server element. Handler fills that description from the text of its
 * server-name, host-name, protocol and port children, and stores it in serverMap when the server
 * element closes. The getters only read that map, so they return null until load has run on a file
 * that contains the requested name.
 */
package com.belnonex.iflow.model.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AEServers {

    /**
     * Keyed by server name with AEServerDescription values; only Handler.endElement writes to it.
     */
    HashMap serverMap = new HashMap();


    /**
     * Leaves the map empty; lookups return null until load is called.
     */
    public AEServers() { }


    public AEServers(String fileName) {
        load(fileName);
    }


    /**
     * An unknown server name gives null rather than an exception; getProtocol and getPort follow
     * the same pattern.
     */
    public String getHostName(String serverName) {
        AEServerDescription description = (AEServerDescription)serverMap.get(serverName);
        if (description != null) {
            return description.getHostName();
        } else {
            return null;
        }
    }


    public String getProtocol(String serverName) {
        AEServerDescription description = (AEServerDescription)serverMap.get(serverName);
        if (description != null) {
            return description.getProtocol();
        } else {
            return null;
        }
    }


    public String getPort(String serverName) {
        AEServerDescription description = (AEServerDescription)serverMap.get(serverName);
        if (description != null) {
            return description.getPort();
        } else {
            return null;
        }
    }


    /**
     * Copies the key set into a new list, so callers can change the list without touching the map.
     * When no servers are loaded it returns null rather than an empty list, because the list is
     * only created once the iterator has a first element.
     */
    public List getServerNames() {
        List list = null;
        Set names = serverMap.keySet();
        if (names == null) {
            return list;
        }
    
        Iterator it = names.iterator();
        if (it == null) {
            return list;
        }

        if (it.hasNext()) {
            list = new ArrayList();
        }
        
        while (it.hasNext()) {
            String name = (String) it.next();
            list.add(name);
        }
        
        return list;
    }
    

    /**
     * Any parse error, including a missing file, is printed and swallowed. Servers whose closing
     * tag was reached before the failure stay in the map, and calling load again adds or
     * overwrites entries instead of clearing them.
     */
    public void load(String fileName){
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try{
            // do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = spf.newSAXParser();
            Handler h = new Handler(this);
            saxParser.parse(new File(fileName), h);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    static class Handler extends DefaultHandler {

        private String          currentElement;
        private AEServerDescription    description;
        private String          actionName;
        private final AEServers  servers;

        Handler(AEServers servers) {
            this.servers = servers;
            currentElement = null;
            description = null;
            actionName = null;
        }

        /**
         * Matches on the third argument, which in the SAX signature is the qualified name,
         * ignoring case. Untracked elements leave currentElement as it was, and each server
         * element starts a fresh description.
         */
        public void startElement(String nameURI, String qName,
                                 String name, Attributes atts) {

            if (name.equalsIgnoreCase("server-name")) {
                currentElement = "server-name";
            }

            if (name.equalsIgnoreCase("host-name")) {
                currentElement = "host-name";
            }

            if (name.equalsIgnoreCase("protocol")) {
                currentElement = "protocol";
            }

            if (name.equalsIgnoreCase("port")) {
                currentElement = "port";
            }

            if (name.equalsIgnoreCase("server")) {
                description = new AEServerDescription();
            }
        }

        /**
         * The server name is the key, so a later server with the same name replaces an earlier
         * one.
         */
        public void endElement(String nameURI, String qName, String name) {
            if(name.equalsIgnoreCase("server")) {
                servers.serverMap.put(description.getServerName(), description);
            }
        }

        public void characters (char ch[], int start, int length) {

            // Whitespace-only text, such as indentation between tags, is dropped; other text is
            // trimmed and stored according to currentElement, which closing tags do not reset.
            String value = new String(ch, start, length);

            if (value == null || value.trim().equals("")) {
                return;
            }
            
            if (value.trim().equals("")) {
                return;
            }
            value = value.trim();
        
            if (currentElement.equalsIgnoreCase("server-name")) {
                description.setServerName(value);
            }
            if (currentElement.equalsIgnoreCase("host-name")) {
                description.setHostName(value);
            }
            if (currentElement.equalsIgnoreCase("protocol")) {
                description.setProtocol(value);
            }
            if (currentElement.equalsIgnoreCase("port")) {
                description.setPort(value);
            }
        }
    }


    /**
     * Loads a fixed Servers.xml path and prints the protocol recorded for SampleAE.
     */
    static public void main(String[] args) {
        AEServers servers = new AEServers("F:\\iFlow_Dev\\iFlowJSP_AE\\iFlow\\Servers.xml");
        String protocol = servers.getProtocol("SampleAE");
        System.out.println("protocol = " + protocol);

    }

}
