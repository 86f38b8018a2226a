/*
 * Turns a WSDL URL into WsdlInterface objects with the javax.wsdl reader. importWsdl parses the
 * document set once, reads each binding's extensibility elements for SOAP version and style, and
 * asks getEndpoint to scan the ports of every service for an address. getInstance hands out one
 * shared importer, which keeps no state between calls.
 */
package com.belnonex.wsui.impl.wsdl.support;

import com.belnonex.wsui.impl.wsdl.WsdlInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

/**
 * Reads a WSDL (with its imports) and makes one WsdlInterface for each SOAP 1.1 or 1.2 binding.
 * The interface's endpoint is the address of the first service port that uses the binding.
 */
public class WsdlImporter {

	private static WsdlImporter instance;

	/**
	 * The instance is created lazily under the class lock, so concurrent first callers still share
	 * one instance.
	 */
	public static synchronized WsdlImporter getInstance() {
		if (instance == null) {
			instance = new WsdlImporter();
		}
		return instance;
	}

	public WsdlInterface[] importWsdl(String url) throws Exception {
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		reader.setFeature("javax.wsdl.verbose", false);
		// With imports on, getAllBindings and getAllServices also cover the bindings and services
		// of imported documents.
		reader.setFeature("javax.wsdl.importDocuments", true);
		Definition definition = reader.readWSDL(url);

		List interfaces = new ArrayList();
		Iterator bindings = definition.getAllBindings().values().iterator();
		while (bindings.hasNext()) {
			Binding binding = (Binding) bindings.next();
			String soapVersion = null;
			// This stays the style when no SOAP binding element names one, for example a
			// soap:binding with no style attribute.
			String style = "document";
			Iterator ext = binding.getExtensibilityElements().iterator();
			// If a binding carries both kinds of element, the later one decides the version and
			// style.
			while (ext.hasNext()) {
				Object elem = ext.next();
				if (elem instanceof SOAPBinding) {
					soapVersion = "1.1";
					if (((SOAPBinding) elem).getStyle() != null) {
						style = ((SOAPBinding) elem).getStyle();
					}
				} else if (elem instanceof SOAP12Binding) {
					soapVersion = "1.2";
					if (((SOAP12Binding) elem).getStyle() != null) {
						style = ((SOAP12Binding) elem).getStyle();
					}
				}
			}
			// A binding with neither SOAP element, or with no port type, yields no interface.
			if (soapVersion == null || binding.getPortType() == null) {
				continue;
			}
			interfaces.add(new WsdlInterface(definition, binding, soapVersion, style, getEndpoint(definition, binding)));
		}
		return (WsdlInterface[]) interfaces.toArray(new WsdlInterface[interfaces.size()]);
	}

	private String getEndpoint(Definition definition, Binding binding) {
		Iterator services = definition.getAllServices().values().iterator();
		while (services.hasNext()) {
			Map ports = ((Service) services.next()).getPorts();
			Iterator portItr = ports.values().iterator();
			while (portItr.hasNext()) {
				Port port = (Port) portItr.next();
				// Ports match the binding by qualified name, and ports without a binding are
				// skipped.
				if (port.getBinding() == null || !binding.getQName().equals(port.getBinding().getQName())) {
					continue;
				}
				Iterator ext = port.getExtensibilityElements().iterator();
				while (ext.hasNext()) {
					Object elem = ext.next();
					// A matching port with no SOAP address lets the search go on to the next port.
					if (elem instanceof SOAPAddress) {
						return ((SOAPAddress) elem).getLocationURI();
					}
					if (elem instanceof SOAP12Address) {
						return ((SOAP12Address) elem).getLocationURI();
					}
				}
			}
		}
		// When no port of this binding has an address, the interface gets a null endpoint.
		return null;
	}
}
